/*
 * Turns a QuickSDK pay request into a Dorrevik payment dialog. pay() unpacks the amount, order id,
 * ext and role id from the channel order string, takes the server and role name from
 * CheckGameRoleInfo, and opens the dialog on the UI thread. The dialog callback maps status 2000,
 * 2001 and 2002 to the pay notifier's success, failure and cancel. userId, orderInfo and atPay
 * stay on the singleton so that ActivityAdapter.onResume can report success through paySuccessed
 * while a payment is still pending.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.util.Log;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;

/**
 * 充值实现类。
 */
public class PayAdapter implements IPayAdapter {
	final String logTag;

	private String userId;
	private OrderInfo orderInfo;
	/**
	 * Set only when splitting the channel order id on "@@@" yields exactly two parts; otherwise
	 * empty.
	 */
	String sdkOrderTag;
	String roleId;
	/**
	 * True from just before the dialog opens until its callback reports 2000, 2001 or 2002, or
	 * until onResume consumes it.
	 */
	boolean atPay=false; 
	
	public static PayAdapter getInstance() {
		return AdapterHolder.INSTANCE;
	}

	public PayAdapter() {
		logTag = ActivityAdapter.logTag;
	}

	/**
	 * 解析渠道订单号中的支付参数，并在 UI 线程打开渠道支付界面。
	 * 
	 * @param channleOrderID
	 *            格式为 "cpOrderId|ext|money|roleId@@@sdkOrderTag"
	 */
	@Override
	public void pay(Activity activity, String userID, String channleOrderID,
			OrderInfo orderInfo,  GameRoleInfo gameRoleInfo) {
		this.userId=userID;
		this.orderInfo = orderInfo;
		Log.d(logTag, "pay");
		// Reset on every call so that a tag from an earlier order is not reused.
		sdkOrderTag="";
		String[] Extrainfo = null;
		// Extrainfo stays null when the id lacks "@@@"; the dialog is then not opened and no
		// notifier is called.
		if(channleOrderID!=null&&channleOrderID.contains("@@@")){
			Extrainfo = channleOrderID.split("@@@");
			if(Extrainfo.length==2){
				sdkOrderTag=Extrainfo[1];
			}
		}
		Log.d(logTag, "channleOrderID======" + channleOrderID);
		// A null orderInfo fails before the pay fields are parsed, with an empty cp order id
		// because there is no order to take one from.
		if (orderInfo == null) {
			if (QuickSDK.getInstance().getPayNotifier() != null) {
				QuickSDK.getInstance().getPayNotifier().onFailed("", "充值失败", "订单信息为空。");
			} else {
				Log.e(logTag, "充值失败，订单信息为空。");
			}
			return;
		} else {
			Log.e("channel.channleOrderID", channleOrderID + "");
			Log.e("channel.pay.uid",
					(UserAdapter.getInstance().getUserInfo(activity) == null ? null
							: UserAdapter.getInstance().getUserInfo(activity).getUID()) + "");
			try {
				
				CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
				
				if (Extrainfo != null) {
					// Example: with channel_type "12", "A1|x|6.0|r9@quick_12" gives cpOrderId
					// "A1", ext "x", money 6.0 and roleId "r9". Fewer than four fields or a
					// non-numeric amount throws and lands in the catch below as a failure.
					String[] payParams = Extrainfo[0].split("\\|");
					final String cpOrderId = payParams[0];
					final String ext = payParams[1];
					final float money = Float.parseFloat(payParams[2]);
					roleId = payParams[3];
					roleId = roleId.replace("@quick_"+AppConfig.getInstance().getConfigValue("channel_type"), "");
					final String goodsName = orderInfo.getGoodsName();
					// A count of 1 gives the plain goods name; any other count is prefixed, so 3
					// of "Gems" gives "3Gems".
					final String desc = ((orderInfo.getCount() == 1 ? "" : orderInfo.getCount())
							+ orderInfo.getGoodsName() + "");
					final String goodsId = orderInfo.getGoodsID();
					Log.e("channel.productId", goodsId);
					Log.e("channel.cporderId", cpOrderId+"");
					Log.e("channel.ext", ext + "");
					Log.e("channel.money", money + "");
					Log.e("channel.roleId", roleId + "");
					// Set before the UI-thread post, so the flag is already true if the activity
					// resumes before the dialog reports.
					atPay=true;
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Dorrevik.getInstance().openPaymentDialog(activity, money, goodsId, goodsName, desc, cpOrderId, ext, CheckGameRoleInfo.getServerID(),
									CheckGameRoleInfo.getServerName(), roleId, CheckGameRoleInfo.getGameRoleName(),sdkOrderTag,new CallbackListener<String>() {
										
										/**
										 * 当支付完成调用的回调方法;
										 * 
										 * @param i
										 *            返回值为int型，如返回值为2000说明是支付结果成功；
										 *            如返回值为2001说明是支付结果失败；
										 *            如返回值为2002说明是支付取消；
										 * @param transNo
										 *            当支付失败时，显示失败的原因。
										 * */
										@Override
										public void callback(int i, final String transNo) {
											Log.d(logTag,
													"pay callback status = " + i
															+ ", transNo = "
															+ transNo);
											// Any other status code leaves atPay set and notifies
											// nothing.
											if (i == 2000) {
												atPay = false;
												Log.d(logTag, "pay callback success");
												if (QuickSDK.getInstance().getPayNotifier() != null) {
													QuickSDK.getInstance().getPayNotifier().onSuccess(userID,orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
												}
												
											} else if (i == 2001) {
												atPay = false;
												Log.d(logTag, "pay callback fail");
												if (QuickSDK.getInstance().getPayNotifier() != null) {
													QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), "支付失败", transNo.toString());
												}
											} else if (i == 2002) {
												atPay = false;
												Log.d(logTag, "pay callback cancel");
												if (QuickSDK.getInstance().getPayNotifier() != null) {
													QuickSDK.getInstance().getPayNotifier().onCancel("支付取消");
												}
											}
										}
									});
						}
					});
					
				}
			} catch (Exception e) {
				// Exceptions from parsing or setup are logged, sent to the error collector and,
				// when a notifier exists, reported as a pay failure.
				Log.e(logTag, "pay Exception = " + e.toString());
				ExUtils.printThrowableInfo(e);
				ExCollector.reportError(e, ExNode.PAY);
				if (QuickSDK.getInstance().getPayNotifier() != null) {
					QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), e.getMessage(), Log.getStackTraceString(e));
				}
			}

		}
	}

	@Override
	public void charge(Activity activity, OrderInfo orderInfo,  GameRoleInfo roleInfo) {

	}

	@Override
	public String getPayParams() {
		// Pay parameters are just the signed-in user's uid from UserAdapter.
		return UserAdapter.getInstance().getUid();
	}

	private static class AdapterHolder {
		public static PayAdapter INSTANCE = new PayAdapter();
	}

	public boolean isAtPay() {
		return atPay;
	}
	/**
	 * Called from ActivityAdapter.onResume; reads the orderInfo and userId stored by the last pay
	 * call.
	 */
	public void paySuccessed(){
		Log.d(logTag, "pay success");
		if (QuickSDK.getInstance().getPayNotifier() != null) {
			QuickSDK.getInstance().getPayNotifier().onSuccess(userId, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
		}
	}
	public void setAtPay(boolean atPay) {
		this.atPay = atPay;
	}
}
