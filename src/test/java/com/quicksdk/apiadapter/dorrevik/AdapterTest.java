/*
 * Calls the QuickSDK channel adapters the way the host does, then checks what reaches the host's
 * notifiers and SdkImpl. Init goes through SdkAdapter, which starts SdkLoadActivity; the load
 * helper builds that activity and waits, and the other adapters are then called on a GameActivity.
 * The notifiers set in setUp record each outcome as text in heard, and SdkImpl's debug log, read
 * back through ShadowLog, shows which SDK methods ran and in what order. pace is called before
 * repeated calls. Static state (UserAdapter.userInfo, SdkImpl's paid flag and PayAdapter's atPay)
 * is reset in setUp or tearDown.
 */
package com.quicksdk.apiadapter.dorrevik;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.dorrevik.TestSupport.idleUntil;
import static com.dorrevik.TestSupport.pace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorrevik.Dorrevik;
import com.dorrevik.SdkImpl;
import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.game.GameActivity;
import com.quicksdk.QuickSDK;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The channel adapters as the QuickSDK host calls them, through Dorrevik, the loading screen and the SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
	private Application app;
	private GameActivity activity;
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Runs on every setUp, so the last log line under the channel tag comes from the current
		// test.
		ActivityAdapter.getInstance().onApplicationInit(app);
		TestSupport.reset();
		// userInfo is a static field, so a user signed in by an earlier test would otherwise still
		// be present.
		UserAdapter.userInfo = null; // nobody signed in from an earlier test
		// try-with-resources closes the socket at once, so loading finds nothing at the update URL
		// and goes on to init.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("dorrevik.update.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		}
		QuickSDK host = QuickSDK.getInstance();
		host.setInitNotifier(new InitNotifier() {
			public void onSuccess() { heard.add("init"); }
			public void onFailed(String message, String trace) { heard.add("init failed " + message); }
		});
		host.setLoginNotifier(new LoginNotifier() {
			public void onSuccess(UserInfo user) { heard.add("login " + user.getUserName()); }
			public void onFailed(String message, String trace) { heard.add("login failed " + message + " | " + trace); }
			public void onCancel() { heard.add("login cancel"); }
		});
		host.setLogoutNotifier(new LogoutNotifier() {
			public void onSuccess() { heard.add("logout"); }
			public void onFailed(String message, String trace) { heard.add("logout failed " + message + " |" + trace); }
		});
		host.setPayNotifier(new PayNotifier() {
			public void onSuccess(String sdkOrderID, String cpOrderID, String extras) { heard.add("paid " + sdkOrderID + " " + cpOrderID + " " + extras); }
			public void onFailed(String cpOrderID, String message, String trace) { heard.add("unpaid " + cpOrderID + " " + message + " " + trace); }
			public void onCancel(String cpOrderID) { heard.add("pay cancel " + cpOrderID); }
		});
		host.setExitNotifier(() -> heard.add("exit"));
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		SdkImpl.setPaid(false);
		PayAdapter.getInstance().setAtPay(false);
	}

	/**
	 * The next started intent must be for SdkLoadActivity. The helper builds it and then polls
	 * done while the looper and background threads run.
	 */
	private void load(Callable<Boolean> done) throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SdkLoadActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(SdkLoadActivity.class, intent).setup();
		idleUntil(done);
	}

	private void init() throws Exception {
		SdkAdapter.getInstance().init(activity);
		// remove returns true once "init" has been heard and also deletes it, so every test's
		// assertions begin from an empty heard.
		load(() -> heard.remove("init"));
	}

	private void login(String account, int button) throws Exception {
		pace();
		UserAdapter.getInstance().login(activity);
		// Idling shows the SDK's sign-in dialog before answer looks for the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		answer(account, button);
	}

	private void answer(String account, int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A null account leaves the text field untouched, which exit and cancel rely on since they
		// have no field to fill.
		if (account != null) {
			((EditText) shadowOf(dialog).getView()).setText(account);
		}
		dialog.getButton(button).performClick();
		// Idles after the click so that results posted to the main looper reach the notifiers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GameRoleInfo role(String created) {
		GameRoleInfo role = new GameRoleInfo();
		role.setServerID("s1");
		role.setServerName("server");
		role.setGameRoleID("r1");
		role.setGameRoleName("hero");
		role.setGameRoleLevel("10");
		role.setRoleCreateTime(created);
		return role;
	}

	private void pay(boolean withOrder) throws Exception {
		OrderInfo order = new OrderInfo();
		order.setGoodsName("gems");
		order.setGoodsID("g1");
		order.setCount(1);
		order.setCpOrderID("cp001");
		order.setExtrasParams("x=1");
		// The second argument is a "|"-separated order string. The pay test's expected "gems 6.0元"
		// shows that its third field, 6, becomes the amount, while the goods name comes from the
		// OrderInfo.
		PayAdapter.getInstance().pay(activity, "u9", "cp001|ext1|6|role1@quick_80@@@tag", withOrder ? order : null, role("1"));
	}

	private String sdkCalls() {
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkImpl")) {
			// Each SdkImpl log message begins with its method name, so this returns the sequence
			// of SDK calls, such as "init onCreate onStart".
			calls.append(item.msg.split(" ")[0]).append(' ');
		}
		return calls.toString().trim();
	}

	@Test
	public void applicationInitTakesTheChannelTagAndHandsOnTheOaid() {
		assertEquals("channel.dorrevik", ActivityAdapter.logTag);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("channel.dorrevik");
		// The last message under the channel tag must be the one onApplicationInit logs.
		assertEquals("get oaid", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void initRunsThroughTheLoadingScreenAndLifecycleReachesTheSdk() throws Exception {
		init();
		ActivityAdapter adapter = ActivityAdapter.getInstance();
		adapter.onStart(activity);
		adapter.onRestart(activity);
		adapter.onResume(activity);
		adapter.onPause(activity);
		adapter.onStop(activity);
		adapter.onNewIntent(new Intent("next"));
		adapter.onActivityResult(activity, 7, 8, null);
		adapter.onDestroy(activity);
		// onCreate appears after init without being called here, so it is reached during init.
		assertEquals("init onCreate onStart onRestart onResume onPause onStop onNewIntent onActivityResult onDestroy", sdkCalls());
		assertTrue(heard.isEmpty());
		assertNull(Dorrevik.getInstance());
	}

	@Test
	public void loginIsCheckedByTheHostOrFailsOrIsCancelled() throws Exception {
		init();
		login("", BUTTON_POSITIVE);
		login(null, BUTTON_NEGATIVE);
		login("alice", BUTTON_POSITIVE);
		// An empty account fails with the SDK's message, and the trace carries "status = 2001".
		// The cancelled dialog then gives "login cancel", and "alice" signs in.
		assertEquals("[login failed 账号不能为空 | status = 2001, login cancel, login alice]", heard.toString());
		assertEquals("alice", UserAdapter.getInstance().getUserInfo(activity).getUserName());
	}

	@Test
	public void ageAndRealNameFromTheHostAreReducedToTwoLevels() throws Exception {
		init();
		login("erin", BUTTON_POSITIVE);
		// UserAdapter$1 is taken as a LoginNotifier and built with the adapter as its enclosing
		// instance. This lets the test pass user data straight to the host check.
		LoginNotifier check = (LoginNotifier) hostCheck().newInstance(UserAdapter.getInstance());
		String uid = UserAdapter.getInstance().getUserInfo(activity).getUID();
		// The expectations map inputs to results. realName "1", age "1", extra "16" gives level 0
		// with age 16 and realName true. No realName, age "1", extra "abc" gives 18 with age 18
		// and false. No realName, age "0" gives 0 with age 0.
		assertEquals("0 " + uid + " 16 true", mapped(check, "1", "1", "16"));
		assertEquals("18 " + uid + " 18 false", mapped(check, null, "1", "abc"));
		assertEquals("0 " + uid + " 0 false", mapped(check, null, "0", "20"));
	}

	private java.lang.reflect.Constructor<?> hostCheck() throws Exception {
		java.lang.reflect.Constructor<?> c = Class.forName("com.quicksdk.apiadapter.dorrevik.UserAdapter$1").getDeclaredConstructors()[0];
		c.setAccessible(true);
		return c;
	}

	private String mapped(LoginNotifier check, String realName, String age, String extra) {
		UserInfo user = new UserInfo();
		user.setRealName(realName);
		user.setAge(age);
		user.setExtra(extra);
		check.onSuccess(user);
		String level = UserAdapter.getInstance().getUserInfo(activity).getAge();
		JSONObject[] json = new JSONObject[1];
		// Function 105 calls back with a JSONObject holding uid, age and realName. The one-element
		// array lets the lambda hand it out.
		ExtendAdapter.getInstance().callFunctionWithParamsCallBack(activity, 105, r -> json[0] = (JSONObject) r);
		return level + " " + json[0].optString("uid") + " " + json[0].optInt("age") + " " + json[0].optBoolean("realName");
	}

	@Test
	public void logoutTellsTheGameASecondLaterThenFailsWithNobodyIn() throws Exception {
		init();
		login("hana", BUTTON_POSITIVE);
		pace();
		UserAdapter.getInstance().logout(activity);
		// The logout notifier fires later on the looper, not during the call, so the test polls
		// for it.
		idleUntil(() -> heard.contains("logout"));
		assertNull(UserAdapter.getInstance().getUserInfo(activity));
		pace();
		UserAdapter.getInstance().logout(activity);
		// The second logout, with nobody signed in, fails with the SDK's "未登录" and an empty trace.
		assertEquals("[login hana, logout, logout failed 未登录 |]", heard.toString());
	}

	@Test
	public void roleReportTurnsSecondsIntoMilliseconds() throws Exception {
		init();
		// A 10-digit creation time is read as seconds and multiplied by 1000. The 13-digit value
		// below is passed through unchanged.
		assertEquals("1600000000000 true", report("1600000000", true));
		assertEquals("1600000000123 true", report("1600000000123", false));
	}

	private String report(String created, boolean isCreate) {
		UserAdapter.getInstance().setGameRoleInfo(activity, role(created), isCreate);
		// The code under test logs with these strings as tags and the values as messages. The
		// helper reads the newest message under each.
		List<ShadowLog.LogItem> times = ShadowLog.getLogsForTag("submitGameRoleData-----roleCTime==");
		List<ShadowLog.LogItem> results = ShadowLog.getLogsForTag("submitResult-------->");
		return times.get(times.size() - 1).msg + " " + results.get(results.size() - 1).msg;
	}

	@Test
	public void payParsesTheOrderAndReportsTheBillingAnswer() throws Exception {
		init();
		pace();
		pay(true); // before login the billing answer still reaches the game
		login("frank", BUTTON_POSITIVE);
		SdkImpl.setPaid(true);
		pace();
		pay(true);
		pay(false);
		// Even before login, the failed billing answer reaches the game. With paid set, the order
		// is reported as paid, and a null order fails with an empty cpOrderID.
		assertEquals("[unpaid cp001 支付失败 未支付：gems 6.0元，订单cp001, login frank, paid u9 cp001 x=1,"
				+ " unpaid  充值失败 订单信息为空。]", heard.toString());
	}

	@Test
	public void resumeAfterAPaymentReportsItPaidOnce() throws Exception {
		init();
		login("ivan", BUTTON_POSITIVE);
		pace();
		pay(true);
		ActivityAdapter.getInstance().onResume(activity);
		PayAdapter.getInstance().setAtPay(true);
		ActivityAdapter.getInstance().onResume(activity);
		ActivityAdapter.getInstance().onResume(activity);
		assertFalse(PayAdapter.getInstance().isAtPay());
		// The first resume changes nothing because atPay is false. The next resume reports the
		// last order as paid even though billing answered unpaid, and clears atPay, so the third
		// resume adds nothing.
		assertEquals("[login ivan, unpaid cp001 支付失败 未支付：gems 6.0元，订单cp001, paid u9 cp001 x=1]", heard.toString());
	}

	@Test
	public void exitTellsTheGameOnlyWhenConfirmed() throws Exception {
		init();
		pace();
		SdkAdapter.getInstance().exit(activity);
		answer(null, BUTTON_NEGATIVE);
		pace();
		SdkAdapter.getInstance().exit(activity);
		answer(null, BUTTON_POSITIVE);
		// Cancelling the exit dialog reports nothing, and only the confirmed exit reaches the exit
		// notifier.
		assertEquals("[exit]", heard.toString());
	}

	@Test
	public void extendRunsTheSplashThroughTheLoadingScreenAndOpensTheUserCentre() throws Exception {
		ExtendAdapter extend = ExtendAdapter.getInstance();
		QuickSdkSplashActivity splash = Robolectric.buildActivity(QuickSdkSplashActivity.class).setup().get();
		// Function 120 on the splash starts the loading screen, and load waits until the splash
		// finishes itself.
		extend.callFunction(splash, 120);
		load(splash::isFinishing);
		pace();
		extend.callFunction(activity, 102);
		assertEquals("用户中心：未登录", ShadowToast.getTextOfLatestToast());
		extend.callFunctionWithParamsCallBack(activity, 105, r -> heard.add("105 " + r)); // nobody signed in
		// With nobody signed in, function 105 never calls back.
		assertTrue(heard.isEmpty());
		assertTrue(extend.isFunctionSupported(102) && extend.isFunctionSupported(105));
		// 120 runs through callFunction but is not reported as supported.
		assertFalse(extend.isFunctionSupported(120));
	}

	@Test
	public void lifecycleIsIgnoredBeforeInit() {
		Dorrevik.clearInstance();
		ActivityAdapter fresh = new ActivityAdapter();
		PayAdapter.getInstance().setAtPay(true);
		fresh.onCreate(activity);
		fresh.onStart(activity);
		fresh.onRestart(activity);
		fresh.onResume(activity);
		fresh.onPause(activity);
		fresh.onStop(activity);
		fresh.onNewIntent(new Intent("next"));
		fresh.onActivityResult(activity, 7, 8, null);
		fresh.onDestroy(activity);
		// With Dorrevik cleared and a new adapter, no lifecycle call reaches SdkImpl, and with
		// atPay set the resume does not report a payment either.
		assertEquals("", sdkCalls());
		assertTrue(heard.isEmpty());
	}
}
