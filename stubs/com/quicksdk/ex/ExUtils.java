// Stand-in for the QuickSDK host framework: prints adapter errors.
package com.quicksdk.ex;

import android.util.Log;

public class ExUtils {

	public static void printThrowableInfo(Throwable throwable) {
		Log.e("QuickSDK", Log.getStackTraceString(throwable));
	}
}
