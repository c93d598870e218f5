/*
 * Process-wide static slots where the game's listeners wait until the asynchronous SDK paths call
 * them.
 */
package com.dorrevik.plugin;

import com.dorrevik.CallbackListener;
import com.dorrevik.InitListener;
import com.dorrevik.LoginInfo;
import com.dorrevik.LogoutListener;

/**
 * 持有游戏设置的各个回调
 */
public final class InitListenerHolder {
	/** 当前加载的初始化回调 */
	public static InitListener initListener;
	/** initDorrevik传入的游戏回调，由SdkLoadActivity初始化完成后调用 */
	public static InitListener pendingInitListener;
	/**
	 * Each slot holds one listener, and setting it again replaces the previous one.
	 */
	public static CallbackListener<LoginInfo> loginListener;
	public static LogoutListener logoutListener;
	public static CallbackListener<String> payListener;
	public static CallbackListener<String> exitListener;

	private InitListenerHolder() {
	}
}
