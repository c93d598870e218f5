// Stand-in for the QuickSDK host framework: the host's check of a channel login.
package com.quicksdk.net;

import android.app.Activity;
import android.text.TextUtils;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

public class Connect {

	private static final Connect INSTANCE = new Connect();

	public static Connect getInstance() {
		return INSTANCE;
	}

	public void login(Activity activity, UserInfo user, LoginNotifier notifier) {
		if (user == null) {
			notifier.onFailed("-1", "no user info");
		} else if (TextUtils.isEmpty(user.getUID())) {
			notifier.onFailed("-1", "no uid");
		} else if (TextUtils.isEmpty(user.getToken())) {
			notifier.onFailed("-1", "no token");
		} else {
			notifier.onSuccess(user);
		}
	}
}
