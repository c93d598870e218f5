package com.dorrevik;

import android.widget.Toast;

/**
 * Posted to the main thread after a failed load: tells the user why the sdk could not start.
 */
class LoadFailedToast implements Runnable {
	final SdkLoadCallback loadCallback;
	final String errorMsg;

	LoadFailedToast(SdkLoadCallback loadCallback, String errorMsg) {
		this.loadCallback = loadCallback;
		this.errorMsg = errorMsg;
	}

	@Override
	public void run() {
		// Uses Dorrevik's appContext, not an activity. The tests expect "SDK加载失败：" followed by the
		// error text.
		Toast.makeText(this.loadCallback.dorrevik.appContext, "SDK加载失败：" + this.errorMsg, Toast.LENGTH_LONG).show();
	}
}
