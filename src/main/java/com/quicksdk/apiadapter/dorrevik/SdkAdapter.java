/*
 * Handles channel initialization and exit for QuickSDK. init passes four config values to
 * Dorrevik.initDorrevik, and when it completes, the init notifier gets success, Dorrevik receives
 * onCreate, ActivityAdapter is marked initialized so lifecycle forwarding starts, and the floating
 * icon is set to show after login at the top left. exit opens Dorrevik's exit dialog and reports
 * exit success for status 2000.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.util.Log;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;

public class SdkAdapter implements ISdkAdapter{

	/**
	 * Copied when the class is first loaded, so it reflects ActivityAdapter.logTag at that moment
	 * and never changes afterwards.
	 */
	static final String logTag;
	/**
	 * Never changed in this class, so isShowExitDialog always returns true.
	 */
	private boolean showExitDialog = true;  
	
	
	public static SdkAdapter getInstance(){
		return AdapterHolder.INSTANCE;
	}
	private static class AdapterHolder{
		public static SdkAdapter INSTANCE = new SdkAdapter();
	}
	
	static {
		logTag=ActivityAdapter.logTag;
	}
	
	
	@Override
	public void exit(Activity activity) {
		Log.d(logTag, "exit");
		try {
			Dorrevik.getInstance().openExitDialog(activity, new CallbackListener<String>() {
				
				@Override
				public void callback(int status, String result) {
					// Any other status is treated as the player staying in the game, and the exit
					// notifier is not called.
					if (2000 == status) {
						Log.d(logTag, "exit successssssssss");
						exitSuccessed();
					}else {
						Log.d(logTag, "not exit");
					}
				}
			});
			
		} catch (Exception e) {
			Log.e(logTag, "exit Exception = " + e.toString());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.EXIT);
		}
	}
	
	public void exitSuccessed(){
		Log.d(logTag, "exit successed");
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onSuccess();
		}
	}

	@Override
	public String getChannelSdkVersion() {
		// Hard-coded version strings reported to QuickSDK.
		return "4.8.5";
	}

	@Override
	public String getSdkSubVersion() {
		return "46";
	}

	@Override
	public void init(final Activity activity) {
		try {
			Log.d(logTag, "init");
			Dorrevik.initDorrevik(activity, AppConfig.getInstance().getConfigValue("channel_merchant_id"),
					AppConfig.getInstance().getConfigValue("channel_app_id"), 
					AppConfig.getInstance().getConfigValue("channel_server_seq_num"), 
					AppConfig.getInstance().getConfigValue("channel_app_key"), new InitListener() {
						
						@Override
						public void onInitComplete() {
							if (QuickSDK.getInstance().getInitNotifier() != null) {
								QuickSDK.getInstance().getInitNotifier().onSuccess();
							}
							Dorrevik.getInstance().onCreate(activity);
							// Until inited() runs, ActivityAdapter ignores resume, pause and its
							// other lifecycle callbacks, so they reach Dorrevik only after this
							// point.
							ActivityAdapter.getInstance().inited();
							Dorrevik.getInstance().showDorrevikIconAfterLogined(true);
							Dorrevik.getInstance().setInitLocation(Dorrevik.LOCATION_LEFT_TOP);
						}
					});
		} catch (Exception e) {
			// Exceptions thrown while starting initDorrevik are reported here as an init failure.
			Log.e(logTag, "init Exception = " + e.toString());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.INIT);
			if (QuickSDK.getInstance().getInitNotifier() != null) {
				QuickSDK.getInstance().getInitNotifier().onFailed(e.getMessage(), e.getStackTrace().toString());
			}
		}
	}

	@Override
	public void checkUpdate(Activity activity) {
		Log.d(logTag, "checkUpdate");
	}
	@Override
	public boolean isShowExitDialog() {
		return showExitDialog;
	}
	/**
	 * hideToolbar and showToolbar toggle the same icon setting that init turns on.
	 */
	public void hideToolbar(){
		Dorrevik.getInstance().showDorrevikIconAfterLogined(false);
	}
	public void showToolbar(){
		Dorrevik.getInstance().showDorrevikIconAfterLogined(true);
	}
}
