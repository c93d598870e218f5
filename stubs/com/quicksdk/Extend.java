// Stand-in for the QuickSDK host framework: hands extend calls to the host's plugins.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class Extend {

	private static final Extend INSTANCE = new Extend();

	public static Extend getInstance() {
		return INSTANCE;
	}

	public void callPlugin(Activity activity, int functionId, Object... params) {
		// no plugins in this host: only log the call
		Log.d("QuickSDK", "callPlugin functionId=" + functionId + " params=" + Arrays.toString(params));
	}
}
