// Stand-in for the QuickSDK host framework: collects adapter errors.
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {

	public static void reportError(Throwable throwable, int node) {
		Log.e("QuickSDK", "reportError node=" + node + " " + throwable);
	}
}
