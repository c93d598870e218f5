/*
 * Mirror of the Activity callbacks the game forwards to the plugin SDK. Each one takes the game's
 * Activity, so the plugin can act on the screen that raised the event.
 */
package com.dorrevik.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 游戏Activity的生命周期，转给插件SDK
 */
public interface LifecycleListener {
	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onConfigurationChanged(Activity activity, Configuration newConfig);

	void onNewIntent(Activity activity, Intent intent);

	/**
	 * Carries the same request code, result code and data the game received.
	 */
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
