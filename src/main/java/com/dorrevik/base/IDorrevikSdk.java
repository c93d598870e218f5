/*
 * Contract a loaded plugin implements. The shell calls init with the four ids first, forwards
 * Activity events through getLifecycleListener, and routes each user action through a Callback
 * that ends in success, failure or cancel.
 */
package com.dorrevik.base;

import android.app.Activity;
import android.content.Context;

import com.dorrevik.LoginInfo;
import com.dorrevik.UserInfo;

import java.util.Map;

/**
 * 插件SDK，由SdkLoader从插件的com.dorrevik.SdkImpl创建
 */
public interface IDorrevikSdk {
	/** ids: MERCHANT_ID, APP_ID, SERVER_SEQ_NUM, APP_KEY */
	void init(Context context, Map<String, String> ids);

	/**
	 * Activity events the game forwards reach the plugin through this object.
	 */
	LifecycleListener getLifecycleListener();

	void login(Activity activity, Callback<LoginInfo> callback);

	void logout(Activity activity, Callback<Void> callback);

	void setLogoutListener(Callback<Void> callback);

	void pay(Activity activity, PayParams params, Callback<String> callback);

	void serverPay(Activity activity, Map<String, String> params, Callback<String> callback);

	void exit(Activity activity, Callback<Void> callback);

	void getUserInfo(Activity activity, Callback<UserInfo> callback);

	void openUserCenter(Activity activity);

	void submitRoleInfo(Activity activity, RoleInfo roleInfo, int type, Callback<String> callback);

	void showFloatView(Activity activity);

	void hideFloatView(Activity activity);

	/**
	 * Login shows the float icon by default; passing false before login keeps it hidden.
	 */
	void showFloatViewAfterLogin(boolean show);

	void setFloatViewInitLocation(int location);
}
