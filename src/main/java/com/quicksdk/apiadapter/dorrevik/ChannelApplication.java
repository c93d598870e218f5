/*
 * Application subclass that keeps DorrevikApplication's attachBaseContext behaviour and adds a
 * debug log after the superclass call.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.content.Context;
import android.util.Log;

import com.dorrevik.DorrevikApplication;

public class ChannelApplication extends DorrevikApplication {
	private static final String CHANNEL_TAG = "channel.dorrevik";
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Log.d(CHANNEL_TAG, "attachBaseContext()=====");
	}

}
