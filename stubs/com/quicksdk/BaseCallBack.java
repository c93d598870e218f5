// Stand-in for the QuickSDK host framework: callback of an extend function.
package com.quicksdk;

public interface BaseCallBack {
	void onSuccess(Object result);
}
