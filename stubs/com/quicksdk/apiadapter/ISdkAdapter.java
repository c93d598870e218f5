// Stand-in for the QuickSDK host framework: the channel's sdk adapter.
package com.quicksdk.apiadapter;

import android.app.Activity;

public interface ISdkAdapter {
	void exit(Activity activity);

	String getChannelSdkVersion();

	String getSdkSubVersion();

	void init(Activity activity);

	void checkUpdate(Activity activity);

	boolean isShowExitDialog();
}
