/*
 * Passes the application to RePlugin right after its base context is attached, before any other
 * lifecycle step.
 */
package com.dorrevik;

import android.app.Application;
import android.content.Context;

import com.qihoo360.replugin.RePlugin;

/**
 * 游戏的Application，启动时为插件框架准备好Context
 */
public class DorrevikApplication extends Application {
	@Override
	protected void attachBaseContext(Context base) {
		// The base context must exist before RePlugin is handed the application.
		super.attachBaseContext(base);
		RePlugin.App.attachBaseContext(this);
	}
}
