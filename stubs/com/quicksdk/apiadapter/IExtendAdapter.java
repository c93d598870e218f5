// Stand-in for the QuickSDK host framework: the channel's extend function adapter.
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.BaseCallBack;

public interface IExtendAdapter {
	String callFunction(Activity activity, int functionId);

	void callFunctionWithParams(Activity activity, int functionId, Object... params);

	void callFunctionWithParamsCallBack(Activity activity, int functionId, BaseCallBack callBack, Object... params);

	boolean isFunctionSupported(int functionId);
}
