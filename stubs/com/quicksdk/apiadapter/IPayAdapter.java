// Stand-in for the QuickSDK host framework: the channel's pay adapter.
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public interface IPayAdapter {
	void pay(Activity activity, String userID, String channleOrderID, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

	void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo);

	String getPayParams();
}
