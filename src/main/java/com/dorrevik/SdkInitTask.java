package com.dorrevik;

import com.dorrevik.plugin.InitListenerHolder;

import java.util.Map;

/**
 * Runs after a load: hands the four ids to the loaded sdk's init, then tells the init listener on
 * the main thread.
 */
class SdkInitTask implements Runnable {
	final SdkLoadCallback loadCallback;
	final Map<String, String> ids;

	SdkInitTask(SdkLoadCallback loadCallback, Map<String, String> ids) {
		this.loadCallback = loadCallback;
		this.ids = ids;
	}

	@Override
	public void run() {
		// Runs on the thread SdkLoadCallback started. Only the listener call below moves to the
		// main thread.
		Dorrevik.sdk.init(this.loadCallback.dorrevik.appContext, this.ids);
		this.loadCallback.dorrevik.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The holder is read when the post runs, so a listener set during init is the one
				// told.
				if (InitListenerHolder.initListener != null) {
					InitListenerHolder.initListener.onInitComplete();
				}
			}
		});
	}
}
