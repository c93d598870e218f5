/*
 * Logout outcome: success with no data, or an error message.
 */
package com.dorrevik;

/**
 * 登出结果的回调
 */
public interface LogoutListener {
	void onLogoutSuccess();

	void onLogoutError(String msg);
}
