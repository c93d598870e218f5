/*
 * Receives SdkLoader's result for one load. On success it publishes the sdk through Dorrevik's
 * static field and starts SdkInitTask on a new thread with the ids captured at construction. On
 * failure it posts LoadFailedToast to the main handler, logs the error and passes the message to a
 * ShellLoadListener.
 */
package com.dorrevik;

import android.util.Log;

import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.base.IDorrevikSdk;
import com.dorrevik.plugin.InitListenerHolder;
import com.dorrevik.plugin.SdkLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Loader callback that hands the loaded sdk to Dorrevik and starts initialisation with the ids
 * captured when loading began.
 */
class SdkLoadCallback implements SdkLoader.OnSdkLoadedListener {
	final Dorrevik dorrevik;
	final String merchantId;
	final String appId;
	final String serverSeqNum;
	final String appKey;

	SdkLoadCallback(Dorrevik dorrevik, String merchantId, String appId, String serverSeqNum, String appKey) {
		this.dorrevik = dorrevik;
		this.merchantId = merchantId;
		this.appId = appId;
		this.serverSeqNum = serverSeqNum;
		this.appKey = appKey;
	}

	@Override
	public void onSdkLoaded(IDorrevikSdk loaded, String errorMsg) {
		// Assigned before the null check, so a failed load also clears any sdk from an earlier
		// load.
		Dorrevik.sdk = loaded;
		if (Dorrevik.sdk != null) {
			// Keys match those that initDorrevik puts in its bundle.
			Map<String, String> map = new HashMap<String, String>();
			map.put("MERCHANT_ID", this.merchantId);
			map.put("APP_ID", this.appId);
			map.put("SERVER_SEQ_NUM", this.serverSeqNum);
			map.put("APP_KEY", this.appKey);
			new Thread(new SdkInitTask(this, map)).start();
		} else {
			this.dorrevik.mainHandler.post(new LoadFailedToast(this, errorMsg));
			Log.e("shell", "sdk load failed " + errorMsg);
			// Only a ShellLoadListener gets the error text; any other init listener hears nothing
			// here.
			if ((InitListenerHolder.initListener instanceof SdkLoadActivity.ShellLoadListener)) {
				InitListener listener = InitListenerHolder.initListener;
				if (listener != null)
					((SdkLoadActivity.ShellLoadListener) listener).onMessage(errorMsg);
			}
		}
	}
}
