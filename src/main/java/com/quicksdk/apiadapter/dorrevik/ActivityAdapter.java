/*
 * Forwards the host activity's lifecycle callbacks to the Dorrevik SDK singleton, but only after
 * SdkAdapter's init completion has called inited(); until then each callback just logs.
 * onApplicationInit must run first, since it builds the shared logTag that the other adapters copy
 * and stores the context that getResId reads. onResume also closes out a pending payment: if
 * PayAdapter still has its atPay flag set, it clears the flag and reports success.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dorrevik.Dorrevik;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;

public class ActivityAdapter implements IActivityAdapter {

	/**
	 * Empty until onApplicationInit sets it to "channel." plus the configured channel name;
	 * adapters that copy it earlier keep the empty value.
	 */
	public static String logTag="";

	/**
	 * Gates every forward to Dorrevik; set by SdkAdapter once initDorrevik reports completion, and
	 * never cleared in this class.
	 */
	private boolean initialized = false;
	public void inited() {
		initialized = true;
	}
	Activity activity;
	public static ActivityAdapter getInstance(){
		return AdapterHolder.INSTANCE;
	}
	/**
	 * Looks up a resource id by name and type in the app's own package; it needs appContext from
	 * onApplicationInit, and getIdentifier returns 0 when no such resource exists.
	 */
	public static int getResId(String name, String type) {
		Resources res = appContext.getResources();
		String pName = appContext.getPackageName();
		return res.getIdentifier(name, type, pName);
	}

	private static Context appContext;
	private static class AdapterHolder{
		public static ActivityAdapter INSTANCE = new ActivityAdapter();
	}

	/**
	 * 在 Activity 的 OnActivityResult() 方法中被调用
	 *
	 * */
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Log.d(logTag,"onActivityResult");
		if(initialized)
		Dorrevik.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * 在被正常启动时被调用
	 * 
	 * */
	@Override
	public void onCreate(Activity activity) {
		Log.d(logTag,"onCreate");
		// The activity is stored only after initialization; onNewIntent passes this stored
		// reference to Dorrevik, since it receives no activity of its own.
		if(initialized)
		this.activity = activity;
	}

	/**
	 * 即 Activity 的 onDestory()方法, 在退出游戏时被调用
	 * 
	 * */
	@Override
	public void onDestroy(Activity activity) {
		// implement 3rd sdk onDestroy method
		Log.d(logTag,"onDestroy");
		if(initialized)
		Dorrevik.getInstance().destroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d(logTag,"onNewIntent");
		if(initialized)
		Dorrevik.getInstance().onNewIntent(activity, intent);
	}

	@Override
	public void onPause(Activity activity) {

		// implement 3rd sdk onPause method
		Log.d(logTag,"onPause");
		if(initialized)
		Dorrevik.getInstance().pause();
	}

	@Override
	public void onRestart(Activity activity) {
		Log.d(logTag,"onRestart");
		if(initialized)
		Dorrevik.getInstance().onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		// implement 3rd sdk onResume method
		Log.d(logTag,"onResume");
		if(initialized) {
			Dorrevik.getInstance().resume(activity);
			// atPay still true here means the payment dialog's callback has not reported a result,
			// and returning to the activity is then reported as a completed payment.
			if(PayAdapter.getInstance().isAtPay()){
				PayAdapter.getInstance().setAtPay(false);
				PayAdapter.getInstance().paySuccessed();
			}
		}
	}

	@Override
	public void onStart(Activity activity) {
		Log.d(logTag,"onStart");
		if(initialized)
		Dorrevik.getInstance().onStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		Log.d(logTag,"onStop");
		if(initialized)
		Dorrevik.getInstance().onStop(activity);
	}
	/**
	 * 在 Application 的 attachBaseContext 方法中被调用
	 * 
	 * */
	@Override
	public void onApplicationInit(Context context) {


		logTag="channel."+AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
		appContext = context;
		Log.d(logTag,"onApplicationInit");
		//获取oaid
		MiitHelper appIdsHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
			@Override
			public void OnIdsAvalid(@NonNull String oaid) {
				Log.d(logTag, "get oaid");
			}
		});
		appIdsHelper.getDeviceIds(context);
	}

}
