/*
 * Bridges the Dorrevik channel SDK to QuickSDK's user interface by turning Dorrevik login, logout
 * and role-reporting callbacks into calls on QuickSDK's notifiers. login registers this object
 * both as the logout listener and as the login callback, then opens Dorrevik's dialog. A success
 * status sends the channel account through Connect's login, whose result sets the age and
 * real-name flags on ExtendAdapter before reaching the game's LoginNotifier. The static userInfo
 * holds the current user and is cleared on logout success. The activity saved by login is later
 * used to post the logout notification, so login must run before any logout callback.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.LoginInfo;
import com.dorrevik.LogoutListener;
import com.dorrevik.ResultListener;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared instance serves as the Dorrevik login callback, the logout listener and QuickSDK's
 * user adapter.
 */
public class UserAdapter implements CallbackListener<LoginInfo>,LogoutListener,IUserAdapter{

	final String tag=ActivityAdapter.logTag;
	/**
	 * Static and shared by every caller; getUserInfo returns it whatever activity is passed, and
	 * it stays null until a successful login.
	 */
	static UserInfo userInfo=null;
	private String uid;
	Activity activity;
	public static UserAdapter getInstance() {
		
		return AdapterHolder.instance;
	}

	/**
	 * The holder class loads only on the first getInstance call, so the singleton is created
	 * lazily and exactly once by class initialization.
	 */
	static class AdapterHolder {
		static final UserAdapter instance = new UserAdapter();
	}
	@Override
	public void callback(int status, LoginInfo result) {
		Log.d(tag, "login callback status = "+status);
		// 2000 means success, 2001 failure and 2002 cancel, which Dorrevik reports with a null
		// result. Any other status, or a null result on success or failure, produces no notification.
		if(status==2000&&result!=null){
			//登录成功
			Log.d(tag, "login callback success");
			// A fresh UserInfo is built on each success, so fields set on an earlier one are
			// dropped; the channel umid serves as both the UID here and the uid field.
			userInfo=new UserInfo();
			userInfo.setUID(result.getUmid());
			userInfo.setUserName(result.getUserName());
			userInfo.setToken(result.getToken());
			uid=result.getUmid();
			Log.e("channel.callback.uid", userInfo.getUID()+"");
			// The notifier below receives the user returned by Connect, which is separate from the
			// local userInfo that gets only the age and real-name values.
			Connect.getInstance().login(activity, userInfo, new LoginNotifier() {
				
				@Override
				public void onSuccess(UserInfo user) {
					Log.d(tag, "user.getUID()=======" + user.getUID());
					Log.d(tag, "user.getUserName()=======" + user.getUserName());
					Log.d(tag, "user.getToken()=======" + (TextUtils.isEmpty(user.getToken()) ? "" : "***"));
					Log.d(tag, "user.getChannelToken()=======" + (TextUtils.isEmpty(user.getChannelToken()) ? "" : "***"));
					Log.d(tag, "user.getRealName()=======" + user.getRealName());
					Log.d(tag, "user.getAge()=======" + user.getAge());
					Log.d(tag, "user.getExtra()=======" + user.getExtra());
					boolean  realNameChannel  = false;
					int age = 0;
					if (!TextUtils.isEmpty(user.getRealName())) {
						if (user.getRealName().equals("1")) {
							realNameChannel = true;
						}
					}
					// Age is read only when extra is non-empty and getAge is "1"; it defaults to
					// 18 and is then replaced by extra parsed as an integer. For example, extra
					// "15" gives 15, while extra "abc" fails to parse and keeps 18.
					if (!TextUtils.isEmpty(user.getExtra())) {
						if (user.getAge().equals("1")) {
							age = 18;
							try {
								age = Integer.valueOf(user.getExtra());

							} catch (Exception e) {

							}
						}
					}
					// Collapses the age into "18" or "0"; with 15 from the example above, userInfo
					// stores "0".
					if (age>=18) {
						userInfo.setAge("18");
					}else{
						userInfo.setAge("0");
					}
					userInfo.setRealName(user.getRealName());
					// ExtendAdapter receives the raw age, such as 15, rather than the collapsed
					// "18"/"0" value.
					ExtendAdapter.getInstance().setAdultChannel(realNameChannel);
					ExtendAdapter.getInstance().setAgeChannel(age);
					if(QuickSDK.getInstance().getLoginNotifier()!=null){
						
						QuickSDK.getInstance().getLoginNotifier().onSuccess(user);
					}
				}
				
				@Override
				public void onFailed(String code, String message) {
					Log.d(tag, "login callback fail");
					if(QuickSDK.getInstance().getLoginNotifier()!=null){
						
						QuickSDK.getInstance().getLoginNotifier().onFailed(code, message);
					}
				}
				
				@Override
				public void onCancel() {
					if(QuickSDK.getInstance().getLoginNotifier()!=null){
						
						QuickSDK.getInstance().getLoginNotifier().onCancel();
					}
					
				}
			});
		} else if(status==2001&&result!=null){
			//登录失败
			Log.d(tag, "login callback fail");
			if(QuickSDK.getInstance().getLoginNotifier()!=null){
				
				// The channel message goes in as the code argument, and the status text goes in as
				// the message.
				QuickSDK.getInstance().getLoginNotifier().onFailed(result.getMsg(),"status = "+status);
			}
		}else if(status==2002){
			//登录取消
			Log.d(tag, "login callback cancel");
			if(QuickSDK.getInstance().getLoginNotifier()!=null){
			QuickSDK.getInstance().getLoginNotifier().onCancel();
			}
		}
	}

	public String getUid() {
		return uid;
	}

	@Override
	public UserInfo getUserInfo(Activity activity) {
		return userInfo;
	}

	@Override
	public void login(Activity activity) {
		Log.d(tag, "login");
		// Kept for the Connect login call and for posting the logout notification to the UI
		// thread.
		this.activity = activity;
		
		try {
			// Set before the dialog opens so that logout events from the channel reach
			// onLogoutSuccess and onLogoutError.
			Dorrevik.getInstance().setLogoutListener(this);
			Dorrevik.getInstance().openLoginDialog(activity, this);
			
		} catch (Exception e) {
			Log.e(tag, "login Exception = " + e.toString());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.LOGIN);
			if(QuickSDK.getInstance().getLoginNotifier()!=null){
				
				QuickSDK.getInstance().getLoginNotifier().onFailed(e.getMessage(),Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public void logout(Activity activity) {
		Log.d(tag, "logout");
		try {
			// The outcome arrives later through the LogoutListener methods; an exception here is
			// only logged and reported, and no logout notifier is called.
			Dorrevik.getInstance().logout(activity);
		} catch (Exception e) {
			Log.e(tag, "logout Exception = " + e.toString());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.LOGOUT);
		}
	}

	@Override
	public void onLogoutError(String msg) {
		Log.d(tag, "onLogoutError error");
		if(QuickSDK.getInstance().getLogoutNotifier()!=null){
			
			QuickSDK.getInstance().getLogoutNotifier().onFailed(msg, "");
		}
	}

	@Override
	public void onLogoutSuccess() {
		Log.d(tag, "onLogoutSuccess success");
		userInfo=null;
		// Waits 1000 ms on a Timer thread, then hands the notification to the UI thread;
		// cancelling the timer afterwards ends its background thread.
		final Timer timer  = new Timer();
        timer.schedule(new TimerTask() { 
            public void run() {
            	activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(QuickSDK.getInstance().getLogoutNotifier()!=null){
						
						QuickSDK.getInstance().getLogoutNotifier().onSuccess();
					}
					timer.cancel();
				}
            	});
            }
        }, 1000L); 
		
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo,
			boolean isCreate) {
		Log.d(tag, "setGameRoleInfo");
		// Stores roleInfo so that the CheckGameRoleInfo getters below read from it.
		CheckGameRoleInfo.setGameRoleInfo(roleInfo);
		long roleCTime = System.currentTimeMillis();
		String roleCTime_1 = "" + System.currentTimeMillis();
		// An empty create time keeps the current millisecond string. A 10-character value is
		// treated as seconds and padded to milliseconds, for example "1234567890" becomes
		// "1234567890000".
		if (roleInfo.getRoleCreateTime()== null||TextUtils.isEmpty(roleInfo.getRoleCreateTime())) {
			
		}else{
			roleCTime_1 = roleInfo.getRoleCreateTime();
			if(roleCTime_1.length() == 10){
				roleCTime_1 = roleCTime_1+"000";
			}
		}
		String roleLevelMTime = System.currentTimeMillis() + "";
		int eventType = isCreate ? Dorrevik.TYPE_CREATE_NEW_ROLE : Dorrevik.TYPE_ENTER_GAME;
		Log.e("submitResult-----ServerID==",CheckGameRoleInfo.getServerID());
		Log.e("submitResult-----ServerName==",CheckGameRoleInfo.getServerName());
		Log.e("submitResult-----GameRoleID==",CheckGameRoleInfo.getGameRoleID());
		Log.e("submitResult-----GameRoleName==",CheckGameRoleInfo.getGameRoleName());
		Log.e("submitResult-----roleCTime==", roleCTime_1);
		Log.e("submitResult-----roleLevelMTime==", roleLevelMTime);
		Log.e("submitResult-----GameRoleLevel==", CheckGameRoleInfo.getGameRoleLevel());
		Log.e("submitResult-----eventType==",eventType+"");
		try{
			Log.e("submitGameRoleData-----roleCTime==", roleCTime_1);
		// Long.parseLong throws on a non-numeric create time; the catch then resubmits with
		// roleCTime, the current time captured at the start of the method.
		Dorrevik.getInstance().submitGameRoleData(CheckGameRoleInfo.getServerID(),
				CheckGameRoleInfo.getServerName(), CheckGameRoleInfo.getGameRoleID(),
				CheckGameRoleInfo.getGameRoleName(),
				Long.parseLong(roleCTime_1), Long.parseLong(roleLevelMTime),
				CheckGameRoleInfo.getGameRoleLevel(), eventType, new ResultListener() {
					@Override
					public void onResult(Object arg0) {
						Log.e("submitResult-------->",arg0.toString());
					}
				});
		}catch (Exception e) {
			Log.e("submitGameRoleData-----roleCTime_1==", roleCTime+"");
			Dorrevik.getInstance().submitGameRoleData(CheckGameRoleInfo.getServerID(),
					CheckGameRoleInfo.getServerName(), CheckGameRoleInfo.getGameRoleID(),
					CheckGameRoleInfo.getGameRoleName(),
					roleCTime, Long.parseLong(roleLevelMTime),
					CheckGameRoleInfo.getGameRoleLevel(), eventType, new ResultListener() {
						@Override
						public void onResult(Object arg0) {
							Log.e("submitResult-------->",arg0.toString());
						}
					});
		}
	}

}
