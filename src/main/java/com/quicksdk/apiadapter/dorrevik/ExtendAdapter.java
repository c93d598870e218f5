/*
 * Exposes extra channel functions by numeric id: 102 opens the Dorrevik member center, 120
 * initializes Dorrevik and then starts the splash, and 105 reports the signed-in user's age and
 * real-name status. setAdultChannel and setAgeChannel store the values that 105 later reports, so
 * unless they are called first, false and 0 are sent.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.util.Log;

import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.apiadapter.IExtendAdapter;
import com.quicksdk.utility.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAdapter implements IExtendAdapter{

	/**
	 * Copied once at construction, so it holds whatever ActivityAdapter.logTag is when getInstance
	 * is first called.
	 */
	private final String logTag;
	private boolean adultChannel;
	private int ageChannel;
	public ExtendAdapter() {
		logTag=ActivityAdapter.logTag;
	}
	
	public static ExtendAdapter getInstance(){
		return AdapterHolder.INSTANCE;
	}
	private static class AdapterHolder{
		public static ExtendAdapter INSTANCE = new ExtendAdapter();
	}
	
	@Override
	public String callFunction(Activity activity, int functionId) {
		// Returned unchanged for any id other than 102 or 120.
		String ret = "faled, no such function";
		switch (functionId) {
		case 102:
			Dorrevik.getInstance().openMemberCenterDialog(activity);// showMemberInfo
			ret = "success";
			break;
		case 120:
			// 闪屏
			startChannelSplash((QuickSdkSplashActivity) activity);
			ret = "success";
			break;
		}
		return ret;
	}
	@Override
	public void callFunctionWithParams(Activity activity, int functionId,
			Object... params) {
		Log.d(logTag, "callFunctionWithParams&&&&&&&&&&&&&&&&you use funcType===" + functionId);
		switch(functionId){
		case 105:
			submitUserInfo(activity,null);
			break;
		}
	}
	@Override
	public void callFunctionWithParamsCallBack(Activity activity,
			int functionId, BaseCallBack callBack, Object... params) {
		Log.d(logTag, "callFunctionWithParamsCallBack&&&&&&&&&&&&&&&&you use funcType===" + functionId);
		switch(functionId){
		case 105:
			submitUserInfo(activity,callBack);
			break;
		}
	}
	@Override
	public boolean isFunctionSupported(int functionId) {
		boolean ret = false;
		switch (functionId) {
		case 102:
		case 105:
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Returns silently when no user is signed in, so the callback is not invoked in that case.
	 */
	private void submitUserInfo(Activity activity, BaseCallBack back){
        
		if (UserAdapter.getInstance().getUserInfo(activity) == null) {
			return; // nobody signed in, nothing to report
		}
        JSONObject jsonObj = new JSONObject();
		boolean realName = adultChannel;
		int age = ageChannel;
        // A JSONException is swallowed, keeping whatever fields were put so far; the object is
        // still passed on.
        try {
			jsonObj.put("uid", UserAdapter.getInstance().getUserInfo(activity).getUID());
            jsonObj.put("age", age);
            jsonObj.put("realName", realName);
            jsonObj.put("resumeGame", true);
            jsonObj.put("other", "");
        } catch (JSONException e) {
        
        }
        String params = jsonObj.toString();
        Log.d(logTag, params);
        // The callback gets the JSON before the user info is updated and the plugin call is made.
        if(back!=null) back.onSuccess(jsonObj);
        UserAdapter.getInstance().getUserInfo(activity).setRealName(realName ? "1" : "0");
        // Age is reduced to "18" or "0": an ageChannel of 20 gives "18", and 16 gives "0".
        UserAdapter.getInstance().getUserInfo(activity).setAge(age >= 18 ? "18" : "0");
		Extend.getInstance().callPlugin(activity, 10086,
						UserAdapter.getInstance().getUserInfo(activity));
	}
	public void setAdultChannel(boolean isAdultChannel){
		adultChannel=isAdultChannel;
		Log.d(logTag, "adultChannel======="+isAdultChannel);
	}
	public void setAgeChannel(int age){
		ageChannel=age;
		Log.d(logTag, "ageChannel======="+age);
	}
	public void startChannelSplash(final QuickSdkSplashActivity activity) {
		Log.d(logTag, "startChannelSplash");
		// Uses the same four config values as SdkAdapter.init; the splash starts only from
		// onInitComplete.
		Dorrevik.initDorrevik(activity, AppConfig.getInstance().getConfigValue("channel_merchant_id"),
				AppConfig.getInstance().getConfigValue("channel_app_id"), 
				AppConfig.getInstance().getConfigValue("channel_server_seq_num"), 
				AppConfig.getInstance().getConfigValue("channel_app_key"), new InitListener() {
					@Override
					public void onInitComplete() {
						activity.startSplash();
					}
				});
	}

}
