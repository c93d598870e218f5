// Stand-in for the SDK plugin that SdkLoader creates from dorrevik.apk (sign-in, payment, user
// centre, float icon). Sign-in and exit are plain dialogs; billing answers unpaid unless a test
// calls setPaid; the float icon is a plain view on the game's screen.
package com.dorrevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.base.Callback;
import com.dorrevik.base.IDorrevikSdk;
import com.dorrevik.base.LifecycleListener;
import com.dorrevik.base.PayParams;
import com.dorrevik.base.RoleInfo;
import com.dorrevik.plugin.PackageUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkImpl implements IDorrevikSdk, LifecycleListener {
	private static final String TAG = "SdkImpl";
	private static final int[] VERTICAL = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
	private static boolean paid = false;

	private Map<String, String> ids = new HashMap<String, String>();
	private LoginInfo user;
	private Callback<Void> logoutListener;
	private boolean floatViewAfterLogin = true;
	private int floatViewLocation;
	private TextView floatView;

	/** Billing stand-in: unpaid unless a test's own call sets it paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	public void init(Context context, Map<String, String> ids) {
		this.ids = ids;
		Log.d(TAG, "init " + ids);
	}

	@Override
	public LifecycleListener getLifecycleListener() {
		return this;
	}

	@Override
	public void login(final Activity activity, final Callback<LoginInfo> callback) {
		final EditText account = new EditText(activity);
		account.setHint("账号");
		new AlertDialog.Builder(activity).setTitle("登录").setView(account).setCancelable(false)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = account.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							callback.onFailed("账号不能为空");
							return;
						}
						String umid = PackageUtil.md5(ids.get("APP_ID") + "|" + name).substring(0, 16);
						user = new LoginInfo(umid, name, PackageUtil.md5(umid + "|" + System.nanoTime()));
						callback.onSuccess(user);
						if (floatViewAfterLogin) {
							showFloatView(activity);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel();
					}
				}).show();
	}

	@Override
	public void logout(Activity activity, Callback<Void> callback) {
		if (user == null) {
			callback.onFailed("未登录");
			return;
		}
		user = null;
		hideFloatView(activity);
		callback.onSuccess(null);
		if (logoutListener != null) {
			logoutListener.onSuccess(null);
		}
	}

	@Override
	public void setLogoutListener(Callback<Void> callback) {
		logoutListener = callback;
	}

	@Override
	public void pay(Activity activity, PayParams params, Callback<String> callback) {
		if (paid) {
			callback.onSuccess(params.getTransNo());
		} else {
			callback.onFailed("未支付：" + params.getProductName() + " " + params.getMoney() + "元，订单" + params.getTransNo());
		}
	}

	@Override
	public void serverPay(Activity activity, Map<String, String> params, Callback<String> callback) {
		if (paid) {
			callback.onSuccess(params.get("orderNo"));
		} else {
			callback.onFailed("未支付：订单" + params.get("orderNo"));
		}
	}

	@Override
	public void exit(Activity activity, final Callback<Void> callback) {
		new AlertDialog.Builder(activity).setTitle("退出游戏？").setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSuccess(null);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel();
					}
				}).show();
	}

	@Override
	public void getUserInfo(Activity activity, Callback<UserInfo> callback) {
		if (user == null) {
			callback.onFailed("未登录");
		} else {
			callback.onSuccess(new UserInfo(user.getUmid(), user.getUserName()));
		}
	}

	@Override
	public void openUserCenter(Activity activity) {
		String name = user == null ? "未登录" : user.getUserName();
		Toast.makeText(activity, "用户中心：" + name, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void submitRoleInfo(Activity activity, RoleInfo roleInfo, int type, Callback<String> callback) {
		if (TextUtils.isEmpty(roleInfo.getServerID()) || TextUtils.isEmpty(roleInfo.getRoleID())
				|| type < Dorrevik.TYPE_ENTER_GAME || type > Dorrevik.TYPE_LEVEL_UP) {
			callback.onFailed("角色信息不完整：type=" + type);
		} else {
			callback.onSuccess(roleInfo.getRoleID());
		}
	}

	@Override
	public void showFloatView(Activity activity) {
		if (floatView == null || floatView.getContext() != activity) {
			floatView = new TextView(activity);
			floatView.setText("D");
			floatView.setTextColor(0xFFFFFFFF);
			floatView.setBackgroundColor(0xFFFF7800);
			floatView.setTag("dorrevik_float");
			activity.addContentView(floatView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity()));
		}
		floatView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideFloatView(Activity activity) {
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showFloatViewAfterLogin(boolean show) {
		floatViewAfterLogin = show;
	}

	@Override
	public void setFloatViewInitLocation(int location) {
		floatViewLocation = location;
		if (floatView != null) {
			((FrameLayout.LayoutParams) floatView.getLayoutParams()).gravity = gravity();
			floatView.requestLayout();
		}
	}

	/** locations 0-2 are on the left, 3-5 on the right: top, centre, bottom */
	private int gravity() {
		return (floatViewLocation < 3 ? Gravity.LEFT : Gravity.RIGHT) | VERTICAL[floatViewLocation % 3];
	}

	@Override
	public void onCreate(Activity activity) {
		Log.d(TAG, "onCreate " + activity);
	}

	@Override
	public void onStart(Activity activity) {
		Log.d(TAG, "onStart " + activity);
	}

	@Override
	public void onRestart(Activity activity) {
		Log.d(TAG, "onRestart " + activity);
	}

	@Override
	public void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity);
	}

	@Override
	public void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity);
	}

	@Override
	public void onStop(Activity activity) {
		Log.d(TAG, "onStop " + activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy " + activity);
		hideFloatView(activity);
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged " + newConfig.orientation);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		Log.d(TAG, "onNewIntent " + intent);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}
