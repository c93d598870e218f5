// Stand-in for the QuickSDK host framework: the host's splash activity.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

public class QuickSdkSplashActivity extends Activity {

	public void startSplash() {
		// splash done, the game goes on
		Log.d("QuickSDK", "startSplash");
		finish();
	}
}
