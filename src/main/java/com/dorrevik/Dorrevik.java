/*
 * Wraps an IDorrevikSdk that is loaded at run time behind one process-wide instance. getInstance
 * must run first, on the main thread: it stores the ids in static fields and asks SdkLoader to
 * load the sdk, and SdkLoadCallback later fills the static sdk field. Login, payment, logout,
 * exit, user info, role reporting and lifecycle calls are passed on to sdk. Their Callback results
 * become listener codes 2000 for success, 2001 for failure and 2002 for cancel. Listeners are also
 * kept in InitListenerHolder's static fields, and most UI calls are throttled by
 * PackageUtil.isRapidRepeat or isRapidCall.
 */
package com.dorrevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.base.Callback;
import com.dorrevik.base.IDorrevikSdk;
import com.dorrevik.base.PayParams;
import com.dorrevik.base.RoleInfo;
import com.dorrevik.plugin.InitListenerHolder;
import com.dorrevik.plugin.PackageUtil;
import com.dorrevik.plugin.SdkLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Dorrevik wrapper类，每个游戏进程只有有一个Downjoy的实例。
 * 
 */
public class Dorrevik {

	/**
	 * Passed unchanged as the type argument of submitGameRoleData, which hands it to
	 * sdk.submitRoleInfo.
	 */
	public static final int TYPE_ENTER_GAME = 1;
	public static final int TYPE_CREATE_NEW_ROLE = 2;
	/** 角色升级 */
	public static final int TYPE_LEVEL_UP = 3;
	// 广播,登录成功
	public static final String ACTION_LOGIN_SUCCESS = "ACTION_LOGIN_SUCCESS";

	/**
	 * Set by SdkLoadCallback.onSdkLoaded (null when loading failed) and cleared by clearInstance
	 * and destroy; the forwarding methods dereference it, so they need a finished, successful
	 * load.
	 */
	static IDorrevikSdk sdk;

	/**
	 * Location codes run from 0 to 5; setInitLocation passes the int to the sdk without a range
	 * check, and the default is LOCATION_RIGHT_BOTTOM (5).
	 */
	public static final int LOCATION_LEFT_TOP = 0;
	public static final int LOCATION_LEFT_CENTER_VERTICAL = 1;
	public static final int LOCATION_LEFT_BOTTOM = 2;
	public static final int LOCATION_RIGHT_TOP = 3;
	public static final int LOCATION_RIGHT_CENTER_VERTICAL = 4;
	public static final int LOCATION_RIGHT_BOTTOM = 5;

	/** shell框架的版本信息 */
	public static final String FRAME_VERSION_CODE = "103";
	public static final String FRAME_VERSION_NAME = "1.0.3";

	@Deprecated
	public static final String VERSION_CODE = "485";
	@Deprecated
	public static final String VERSION_NAME = "4.8.5";

	/** sdk前缀 */
	public static final String DJ_PREFIX_STR = "dj_";
	/** 单例对象 */
	private static Dorrevik instance;
	/** 防止快速点击，上次调用的时间 */
	private static long lastCallTime;
	private static final Object lock = new Object();

	/**
	 * Mirrors the last value given to setInitLocation, so getInitLocation answers without asking
	 * the sdk.
	 */
	private int initLocation = LOCATION_RIGHT_BOTTOM;
	private boolean showIconAfterLogin = true;
	private boolean floatViewShown = true;

	/**
	 * Bound to the main looper: runOnUiThread posts here, and SdkLoadCallback posts its
	 * load-failure toast here.
	 */
	Handler mainHandler;
	// context
	Context appContext;
	// activity
	public Activity mActivity;
	/**
	 * These ids are static, so every instance and the static getters share them; each getter maps
	 * null or empty to "".
	 */
	private static String appId = null;
	private static String merchantId = null;
	private static String serverSeqNum = null;
	private static String appKey = null;

	private String extraOne = "null";
	private String extraTwo = "null";
	private String extraThree = "null";
	private String extraFour = "null";

	private boolean loginPending = false;
	public boolean isCacheFloatFragment = true;
	public boolean isWebLayerSoftware = false;
	public String rFilePath = "";

	/**
	 * Stores the ids and the listener, then creates mainHandler before loadSdk, because the load
	 * callback's failure path posts to that handler.
	 */
	private Dorrevik(Activity activity, String mid, String aid_fix, String sid,
			String kid, InitListener listener) {
		// Only the application context is kept here; the activity reaches mActivity through the
		// lifecycle methods.
		this.appContext = activity.getApplicationContext();

		Dorrevik.merchantId = mid;
		Dorrevik.appId = aid_fix;
		Dorrevik.serverSeqNum = sid;
		Dorrevik.appKey = kid;

		// 持有初始化的callback引用
		InitListenerHolder.initListener = listener;
		mainHandler = new Handler(Looper.getMainLooper());

		// The callback gets its own copy of the ids, so the sdk's init uses the values passed to
		// this constructor.
		SdkLoader.loadSdk(appContext, new SdkLoadCallback(this, mid, aid_fix, sid, kid));
	}

	/**
	 * 取得Downjoy的单例对象，不存在时创建
	 * 
	 * @param act
	 *            activity
	 * @param mid
	 *            商户ID
	 * @param aid_fix
	 *            应用ID
	 */
	@Deprecated
	public static synchronized Dorrevik getInstance(Activity act,
			String mid, String aid_fix, String sid, String kid,
			InitListener listener) {
		// sid must be non-empty and digits only: "12" passes, while "" or "a1" throws. This check
		// runs before the thread check, so bad ids throw on any thread.
		if (TextUtils.isEmpty(sid) || !TextUtils.isDigitsOnly(sid)) {
			throw new IllegalArgumentException("serverSeqNum只能为数字");
		}
		// Throws IllegalStateException when called off the main thread, so the constructor's
		// Handler and loader start there.
		checkMainThread("Dorrevik getInstance");
		// Set before the branch so the latest listener is the registered one whether or not an
		// instance already exists.
		InitListenerHolder.initListener = listener;
		if (instance == null) {
			instance = new Dorrevik(act, mid, aid_fix, sid, kid, listener);
		} else {
			// When the instance already exists no reload happens and the new ids passed here are
			// ignored; once the sdk is in the new listener is told at once that init is complete,
			// while it still loads the loader tells it when done.
			if (listener != null && sdk != null) {
				listener.onInitComplete();
			}
		}
		return instance;
	}

	/**
	 * Creates no instance itself: it packs the ids under "CPINFO" and starts SdkLoadActivity,
	 * parking the listener as pendingInitListener.
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	public static synchronized void initDorrevik(Context context, String merchantId,
			String appId, String serverSeqNum, String appKey,
			InitListener listener) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtra("CPINFO", bundle);
		bundle.putString("MERCHANT_ID", merchantId);
		bundle.putString("APP_ID", appId);
		bundle.putString("SERVER_SEQ_NUM", serverSeqNum);
		bundle.putString("APP_KEY", appKey);
		InitListenerHolder.pendingInitListener = listener;
		intent.setClass(context, SdkLoadActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from a
		// non-Activity Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 取得Downjoy的单例对象
	 */
	public static Dorrevik getInstance() {
		// Null before the first getInstance(Activity, ...) and after clearInstance.
		return instance;
	}

	/**
	 * 
	 * 释放单例Downjoy对象的引用
	 */
	public static void clearInstance() {
		// Nulling both makes isInstanceAlive false, so runnables already posted by runOnUiThread
		// become no-ops; the static ids are kept.
		sdk = null;
		instance = null;
	}

	/**
	 * 取得商户ID
	 */
	public static String getMerchantId() {
		return TextUtils.isEmpty(merchantId) ? "" : merchantId;
	}

	/**
	 * 取得应用ID
	 */
	public static String getAppId() {
		return TextUtils.isEmpty(appId) ? "" : appId;
	}

	/**
	 * 取得应用密钥
	 */
	public static String getAppKey() {
		return TextUtils.isEmpty(appKey) ? "" : appKey;
	}

	public static String getServerSeqNum() {
		return TextUtils.isEmpty(serverSeqNum) ? "" : serverSeqNum;
	}

	/**
	 * The order matters: the lifecycle listener is told onDestroy while sdk is still set, and only
	 * then are sdk, the loader's copy and the instance dropped.
	 */
	public void destroy() {
		sdk.getLifecycleListener().onDestroy(mActivity);
		sdk = null;
		SdkLoader.clearSdk();
		clearInstance();
	}

	/**
	 * Uses mActivity, the activity last recorded by resume, onCreate, onRestart or onStart.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		sdk.getLifecycleListener().onConfigurationChanged(mActivity, newConfig);
	}

	/**
	 * 生命周期onResume事件调用
	 * 
	 * @param activity
	 *            Activity
	 */
	public void resume(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException(
					"activity  should not be null in resume Method");
		}
		// Recorded so pause, the float view calls, getInfo and submitGameRoleData act on this
		// activity.
		mActivity = activity;
		Log.d("dorrevik", "onResume " + mActivity);
		sdk.getLifecycleListener().onResume(mActivity);
	}

	/**
	 * 生命周期onPause事件调用
	 */
	public void pause() {
		Log.d("dorrevik", "onPause " + mActivity);
		sdk.getLifecycleListener().onPause(mActivity);
	}

	/**
	 * 显示dj_log图标
	 */
	public void showFloatView() {
		floatViewShown = true;
		sdk.showFloatView(mActivity);
	}

	/**
	 * 隐藏dj_log图标
	 */
	public void hideFloatView() {
		floatViewShown = false;
		sdk.hideFloatView(mActivity);
	}

	/**
	 * 终止游戏的Activity
	 */
	public void finishGameActivity() {
		// Unlike destroy, this neither tells the lifecycle listener onDestroy nor calls
		// SdkLoader.clearSdk.
		if (mActivity != null) {
			mActivity.finish();
		}
		clearInstance();
	}

	/**
	 * @deprecated 取得统计信息
	 */
	@Deprecated
	public String getAnaltics() {
		return "";
	}

	@SuppressWarnings("unused")
	private void initSdk(String merchantId, String appId, String serverSeqNum,
			String appKey) {
		// just load sdk
		SdkLoader.loadSdk(appContext, new SdkLoadCallback(this, merchantId, appId, serverSeqNum, appKey));
	}

	/**
	 * 打开登录界面
	 * 
	 * @param activity
	 *            Activity
	 * @param listener
	 *            CallbackListener<LoginInfo>
	 */
	public void openLoginDialog(final Activity activity,
			final CallbackListener<LoginInfo> listener) {
		// A throttled call returns silently and the listener is never called.
		if (PackageUtil.isRapidRepeat())
			return;
		InitListenerHolder.loginListener = listener;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again inside the runnable because clearInstance may run between posting
				// and running.
				if (!isInstanceAlive()) {
					return;
				}
				sdk.login(activity, new Callback<LoginInfo>() {

					@Override
					public void onSuccess(LoginInfo result) {
						// A failure wraps the message in a LoginInfo, and a cancel passes null as
						// the result.
						listener.callback(2000, result);
					}

					@Override
					public void onFailed(String errorMsg) {
						listener.callback(2001,
								new LoginInfo(errorMsg));
					}

					@Override
					public void onCancel() {
						listener.callback(2002, null);
					}
				});

			}
		});
	}

	/**
	 * 打开用户中心界面
	 * 
	 * @param activity
	 *            Activity
	 */
	public void openMemberCenterDialog(Activity activity) {
		if (PackageUtil.isRapidRepeat()) {
			return;
		}
		sdk.openUserCenter(activity);
	}

	/**
	 * UI互动跳转限制
	 * 
	 * @return 是否需要限制快速点击 true=需要限制快速点击，false=不需要限制快速点击
	 */
	private static boolean isRapidCall() {
		// Example: with lastCallTime at 1000 and now at 1300, the gap of 300 is inside (0, 500),
		// so the call is rapid and lastCallTime stays 1000. At 1600 the gap is 600, so the call
		// goes through and lastCallTime becomes 1600. A gap of zero or less also counts as not
		// rapid.
		boolean rs = true;
		long currentTime = System.currentTimeMillis();
		long validDuration = currentTime - lastCallTime;

		if (0 < validDuration && validDuration < 500) {
			// continuous click
			rs = true;
		} else {
			rs = false;
			lastCallTime = currentTime;
		}
		return rs;
	}

	/**
	 * 登出, 如果登出成功，调用{@link LogoutListener#onLogoutSuccess()}， 如果出错，
	 * 调用{@link LogoutListener#onLogoutError(String)}，以前设置的登录成功、登录失败的listener不会实时更新，需要手动设置
	 * 
	 * @param context
	 *            Context
	 */
	public void logout(Context context) {
		// With a null listener, only a failure is reported, through
		// InitListenerHolder.logoutListener.
		logout(context, null);
	}

	/**
	 * 登出, 如果登出成功，调用{@link LogoutListener#onLogoutSuccess()}， 如果出错，
	 * 调用{@link LogoutListener#onLogoutError(String)}， 以前设置的登录成功、登录失败的listener不会实时更新，需要手动设置
	 * 
	 * @param context
	 *            Context
	 * @param logoutListener
	 *            登出监听事件
	 */
	public void logout(Context context, final LogoutListener logoutListener) {
		// context is cast to Activity below, so passing any other Context throws
		// ClassCastException.
		if (isRapidCall() || context == null) {
			return;
		}
		sdk.logout((Activity) context, new Callback<Void>() {

			@Override
			public void onSuccess(Void result) {
				// Success goes only to the per-call listener. Failure goes first to the holder's
				// listener and then to the per-call one, and a cancel is ignored.
				if (logoutListener != null) {
					logoutListener.onLogoutSuccess();
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				if (InitListenerHolder.logoutListener != null) {
					InitListenerHolder.logoutListener.onLogoutError(errorMsg);
				}
				if (logoutListener != null) {
					logoutListener.onLogoutError(errorMsg);
				}
			}

			@Override
			public void onCancel() {
			}

		});

	}

	/**
	 * 打开服务端支付回调界面
	 * 
	 * @param orderNo
	 *            订单号
	 * @param activity
	 *            Activity
	 * @param listener
	 *            CallbackListener
	 */
	public void openServerPaymentDialog(Activity activity, String orderNo,
			final CallbackListener<String> listener) {
		if (PackageUtil.isRapidRepeat())
			return;
		// The order number is the only parameter sent for a server payment.
		Map<String, String> param = new HashMap<String, String>();
		param.put("orderNo", orderNo);
		sdk.serverPay(activity, param, new Callback<String>() {

			@Override
			public void onSuccess(String result) {
				listener.callback(2000, result);
			}

			@Override
			public void onFailed(String errorMsg) {
				listener.callback(2001, errorMsg);
			}

			@Override
			public void onCancel() {
				listener.callback(2002, "取消支付");
			}

		});
	}

	/**
	 * 打开支付界面
	 * 
	 * @param activity
	 *            Activity
	 * @param listener
	 *            CallbackListener<String>
	 */
	public String openPaymentDialog(Activity activity, float money, String productId, 
			String productName,String body,  String transNo,
			String ext, String zoneId, String zoneName, String roleId,
			String roleName, String cpSign,
			final CallbackListener<String> listener) {

		if (PackageUtil.isRapidRepeat()) {
			return null;
		}

		// Kept in the holder before the sdk call, alongside the callback adapter below.
		InitListenerHolder.payListener = listener;

		final PayParams param = new PayParams();
		param.setMoney(money);
		param.setProductId(productId);
		param.setProductName(productName);
		param.setBody(body);
		param.setTransNo(transNo);
		param.setExt(ext);
		param.setZoneId(zoneId);
		param.setZoneName(zoneName);
		param.setRoleId(roleId);
		param.setRoleName(roleName);
		param.setCpSign(cpSign);

		sdk.pay(activity, param, new Callback<String>() {

			@Override
			public void onSuccess(String result) {
				listener.callback(2000, result);
			}

			@Override
			public void onFailed(String errorMsg) {
				listener.callback(2001, errorMsg);
			
			}

			@Override
			public void onCancel() {
				listener.callback(2002, "支付取消");
			}



		});

		// Returns the caller's transNo unchanged; a throttled call returns null before anything is
		// sent.
		return transNo;
	}

	/**
	 * 打开退出游戏界面
	 * 
	 * @param activity
	 *            Activity
	 * @param listener
	 *            CallbackListener<String>
	 */
	public void openExitDialog(Activity activity,
			final CallbackListener<String> listener) {
		// A null activity or listener drops the call silently.
		if (PackageUtil.isRapidRepeat() || activity == null || listener == null) {
			return;
		}
		InitListenerHolder.exitListener = listener;
		sdk.exit(activity, new Callback<Void>() {

			@Override
			public void onSuccess(Void result) {
				listener.callback(2000, "exit game");
			}

			@Override
			public void onFailed(String errorMsg) {
				// The sdk's error message is dropped; the listener always gets "" with 2001.
				listener.callback(2001, "");
			}

			@Override
			public void onCancel() {
				listener.callback(2002, "cancel exit");
			}

		});

	}

	/**
	 * 取得用户信息
	 * 
	 * @param context
	 *            Context
	 * @param listener
	 *            CallbackListener<UserInfo>
	 * @deprecated 不要使用此方法
	 */
	@Deprecated
	public void getInfo(Context context,
			final CallbackListener<UserInfo> listener) {
		// context is only null-checked here; the sdk receives mActivity.
		if (PackageUtil.isRapidRepeat()) {
			return;
		}
		if (context == null) {
			return;
		}
		if (listener == null) {
			return;
		}
		sdk.getUserInfo(mActivity, new Callback<UserInfo>() {

			@Override
			public void onSuccess(UserInfo result) {
				listener.callback(2000, result);
			}

			@Override
			public void onFailed(String errorMsg) {
				listener.callback(2001,
						new UserInfo(errorMsg));
			}

			@Override
			public void onCancel() {
				listener.callback(2002,
						new UserInfo("cancel"));
			}

		});
	}

	/**
	 * 内部使用，游戏开发者不要使用此函数
	 */
	public void runOnUiThread(Runnable runnable) {
		// Drops the runnable when the instance or sdk is gone. Otherwise it always posts, even
		// from the main thread, so the runnable runs later and never inline.
		if (!isInstanceAlive()) {
			return;
		}
		mainHandler.post(runnable);
	}

	/**
	 * 检查单例对象和sdk是否仍然有效
	 */
	private static boolean isInstanceAlive() {
		if (instance == null || sdk == null) {
			Log.w("Dorrevik", "Downjoy实例已经被销毁");
			return false;
		}
		return true;
	}

	/**
	 * 设置dj_log图标是否在登录后显示
	 * 
	 * @param show
	 *            true 在登录后显示， false 在登录后不显示
	 */
	public void showDorrevikIconAfterLogined(boolean show) {
		showIconAfterLogin = show;
		sdk.showFloatViewAfterLogin(show);
	}

	/**
	 * 取得图片显示位置
	 */
	public int getInitLocation() {
		return initLocation;
	}

	/**
	 * 设置图片显示位置
	 */
	public void setInitLocation(int initLocation) {
		this.initLocation = initLocation;
		sdk.setFloatViewInitLocation(initLocation);
	}

	/**
	 * @deprecated 不要使用此方法
	 */
	@Deprecated
	public void setReqNetworkMothd(boolean b) {
	}

	/**
	 * @deprecated 不要使用此方法，在初始化Downjoy时，会自动设置
	 */
	@Deprecated
	public void setServerSeqNum(String mSeqNum) {
		// Only the static field read by getServerSeqNum changes; the id map already handed to
		// SdkInitTask keeps its old value.
		serverSeqNum = mSeqNum;
	}

	@SuppressWarnings("unused")
	private void recreateHandler() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 设置登出成功或者登出失败的监听事件
	 */
	public void setLogoutListener(LogoutListener logoutListener) {
		// The sdk callback reads the holder field each time it fires, so the most recent listener
		// set here gets the events; logout's failure path reads the same field.
		InitListenerHolder.logoutListener = logoutListener;
		sdk.setLogoutListener(new Callback<Void>() {
			@Override
			public void onSuccess(Void result) {
				if (InitListenerHolder.logoutListener != null) {
					InitListenerHolder.logoutListener.onLogoutSuccess();
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				if (InitListenerHolder.logoutListener != null) {
					InitListenerHolder.logoutListener.onLogoutError(errorMsg);
				}
			}

			@Override
			public void onCancel() {

			}

		});
	}

	private static void checkMainThread(String tag) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException(tag
					+ " must be invoked from the main thread.");
		}
	}

	/**
	 * 上报角色信息
	 * 
	 * @param serverID
	 *            大区ID
	 * @param serverName
	 *            大区名称
	 * @param roleID
	 *            角色ID
	 * @param roleName
	 *            角色名称
	 * @param roleCreateTime
	 *            long 角色创建时间
	 * @param labelUpTime
	 *            long 角色升级时间
	 * @param roleLevel
	 *            string 角色等级
	 * @param type
	 *            {@link #TYPE_ENTER_GAME}, {@link #TYPE_CREATE_NEW_ROLE} 或 {@link #TYPE_LEVEL_UP}
	 * @param resultListener
	 *            ResultListener
	 */
	public void submitGameRoleData(String serverID, String serverName, String roleID,
			String roleName, long roleCreateTime, long labelUpTime,
			String roleLevel, int type, final ResultListener resultListener) {
		// Packs the role fields into a RoleInfo; type goes to the sdk separately.
		RoleInfo roleInfo = new RoleInfo();
		roleInfo.setServerID(serverID);
		roleInfo.setServerName(serverName);
		roleInfo.setRoleID(roleID);
		roleInfo.setRoleName(roleName);
		roleInfo.setRoleCreateTime(roleCreateTime);
		roleInfo.setRoleLevelUpTime(labelUpTime);
		roleInfo.setRoleLevel(roleLevel);

		sdk.submitRoleInfo(mActivity, roleInfo, type, new Callback<String>() {

			@Override
			public void onSuccess(String result) {
				// The listener receives only the strings "true" or "false"; a failure's message is
				// just logged.
				resultListener.onResult("true");
			}

			@Override
			public void onFailed(String result) {
				resultListener.onResult("false");
				Log.d("dorrevik", "submitGameRoleData failed, " + result);
			}

			@Override
			public void onCancel() {
				resultListener.onResult("false");
			}

		});
	}

	@Deprecated
	public static Context getContext() {
		return instance == null ? null : instance.appContext;
	}

	/**
	 * onCreate, onRestart and onStart record the activity as mActivity, while onStop, onNewIntent
	 * and onActivityResult pass their activity without recording it.
	 */
	public void onCreate(Activity activity) {
		Log.d("dorrevik", "onCreate " + activity);
		this.mActivity = activity;
		sdk.getLifecycleListener().onCreate(mActivity);
	}

	public void onRestart(Activity activity) {
		Log.d("dorrevik", "onRestart " + activity);
		this.mActivity = activity;
		sdk.getLifecycleListener().onRestart(mActivity);
	}

	public void onStart(Activity activity) {
		Log.d("dorrevik", "onStart " + activity);
		this.mActivity = activity;
		sdk.getLifecycleListener().onStart(mActivity);
	}

	public void onStop(Activity activity) {
		Log.d("dorrevik", "onStop " + activity);
		sdk.getLifecycleListener().onStop(activity);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		Log.d("dorrevik", "onNewIntent " + activity + ", intent=" + intent);
		sdk.getLifecycleListener().onNewIntent(activity, intent);
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Log.d("dorrevik", "onActivityResult " + activity + ", requestCode="
				+ requestCode + ", resultCode=" + resultCode + ", data=" + data);
		sdk.getLifecycleListener().onActivityResult(activity, requestCode,
				resultCode, data);
	}

}
