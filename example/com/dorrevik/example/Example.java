/*
 * Plays the game and the QuickSDK host, and prints each step, each screen and each notifier
 * callback. It first runs the channel's application init and starts a plugin update server from
 * the file named by the system property "dorrevik.plugin.update". It then registers four notifiers
 * and goes through init, login, role report, pay, user centre and exit. The `answered` flag is the
 * only state the callbacks and the main flow share: hear() sets it, runUntil() polls it, and the
 * flow clears it after each wait. SDK calls are spaced at least 510 ms apart, because a call
 * within 500 ms of the previous one is dropped.
 */
package com.dorrevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.game.GameActivity;
import com.dorrevik.server.PluginUpdateServer;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.apiadapter.dorrevik.ActivityAdapter;
import com.quicksdk.apiadapter.dorrevik.ExtendAdapter;
import com.quicksdk.apiadapter.dorrevik.PayAdapter;
import com.quicksdk.apiadapter.dorrevik.SdkAdapter;
import com.quicksdk.apiadapter.dorrevik.UserAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The app's start under Robolectric (it runs code only through its JUnit runner; this is no test):
 * Android has created the manifest's application; this plays the game and the QuickSDK host, and
 * prints what each screen shows and what each notifier hears.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Set by hear() from any notifier and cleared by the caller after each wait, so every wait
	 * needs a new callback.
	 */
	private boolean answered;

	private static void say(String line) {
		System.out.println("[example] " + line);
	}

	/** Lets the main looper run, with background threads going on, until the condition holds. */
	private static void runUntil(Callable<Boolean> condition) throws Exception {
		// Waits at most 20000 ms. If the condition never holds, the loop ends quietly and the
		// caller goes on without an exception.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			// Each round moves the main looper's clock 100 ms and runs the tasks that fall due.
			// The 20 ms real sleep gives background threads, such as loading, time to post their
			// results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The user answers the dialog on screen; a second tap within 500 ms would be dropped. */
	private void tap(String account, int button) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		say("screen: dialog \"" + shadowOf(dialog).getTitle() + "\", tapping \"" + dialog.getButton(button).getText() + "\"");
		// A null account is for dialogs with no text field, such as exit. For login, the dialog's
		// custom view is cast to EditText and filled in.
		if (account != null) {
			((EditText) shadowOf(dialog).getView()).setText(account);
		}
		dialog.getButton(button).performClick();
		// Returns once a notifier has fired, or after runUntil's 20 s limit.
		runUntil(() -> answered);
		answered = false;
		// Keeps the next SDK call more than 500 ms after this one.
		Thread.sleep(510);
	}

	@Test
	public void run() throws Exception {
		// Robolectric has already created this application from the manifest.
		Application app = RuntimeEnvironment.getApplication();
		say("application: " + app.getClass().getName());
		ActivityAdapter.getInstance().onApplicationInit(app);
		say("channel log tag: " + ActivityAdapter.logTag);

		// new File(null) throws NullPointerException, so the system property must be set before
		// this runs.
		PluginUpdateServer server = new PluginUpdateServer(app, new File(System.getProperty("dorrevik.plugin.update")), 0);
		// The server's address is published before SDK init below, so it is in place when init
		// starts.
		System.setProperty("dorrevik.update.url", server.getBaseUrl());
		say("update server stand-in: " + server.getBaseUrl());

		// Every notifier goes through hear(), which both prints and sets `answered`. The waits
		// after init, tap and pay depend on that.
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			public void onSuccess() {
				hear("InitNotifier.onSuccess");
			}

			public void onFailed(String message, String trace) {
				hear("InitNotifier.onFailed " + message);
			}
		});
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			public void onSuccess(UserInfo user) {
				hear("LoginNotifier.onSuccess uid=" + user.getUID() + " name=" + user.getUserName());
			}

			public void onFailed(String message, String trace) {
				hear("LoginNotifier.onFailed " + message);
			}

			public void onCancel() {
				hear("LoginNotifier.onCancel");
			}
		});
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
				hear("PayNotifier.onSuccess " + cpOrderID);
			}

			public void onFailed(String cpOrderID, String message, String trace) {
				hear("PayNotifier.onFailed " + cpOrderID + " " + message + " (" + trace + ")");
			}

			public void onCancel(String cpOrderID) {
				hear("PayNotifier.onCancel " + cpOrderID);
			}
		});
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
			public void onSuccess() {
				hear("ExitNotifier.onSuccess");
			}
		});

		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		say("game: init");
		SdkAdapter.getInstance().init(game);
		// Robolectric only records the Intent that init fired. The loading screen is built from
		// that Intent so that its extras arrive.
		Intent next = shadowOf(app).getNextStartedActivity();
		SdkLoadActivity loading = Robolectric.buildActivity(SdkLoadActivity.class, next).setup().get();
		// Finds the version TextView by its resource name at runtime.
		say("screen: loading, " + text(loading, "dcn_version_tv"));
		// Waits for InitNotifier, then clears the flag before the lifecycle calls.
		runUntil(() -> answered);
		answered = false;
		ActivityAdapter.getInstance().onStart(game);
		ActivityAdapter.getInstance().onResume(game);

		say("game: login");
		Thread.sleep(510);
		UserAdapter.getInstance().login(game);
		// Runs posted tasks so the login dialog exists before tap() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		// Types "player1" into the dialog's field, presses the positive button and waits for
		// LoginNotifier.
		tap("player1", DialogInterface.BUTTON_POSITIVE);

		say("game: role report");
		GameRoleInfo role = new GameRoleInfo();
		role.setServerID("s1");
		role.setServerName("Server 1");
		role.setGameRoleID("r1");
		role.setGameRoleName("Hero");
		role.setGameRoleLevel("1");
		// Creation time in seconds: 1700000000123 ms becomes "1700000000".
		role.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
		UserAdapter.getInstance().setGameRoleInfo(game, role, true);
		// Prints every log line under that tag. It prints nothing if none was written.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("submitResult-------->")) {
			say("role report answered: " + item.msg);
		}

		say("game: pay 6 for order cp001");
		OrderInfo order = new OrderInfo();
		order.setCpOrderID("cp001");
		order.setGoodsID("gems6");
		order.setGoodsName("gems");
		order.setCount(6);
		// The uid comes from the user the login above produced.
		String uid = UserAdapter.getInstance().getUserInfo(game).getUID();
		PayAdapter.getInstance().pay(game, uid, "cp001|ext|6|r1@@@tag", order, role);
		// Any PayNotifier outcome (success, failure or cancel) ends the wait.
		runUntil(() -> answered);
		answered = false;

		say("game: user centre");
		Thread.sleep(510);
		ExtendAdapter.getInstance().callFunction(game, 102);
		// The toast is read right after the call, with no looper idle, so it must be shown during
		// callFunction itself.
		say("screen: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

		say("game: exit");
		Thread.sleep(510);
		SdkAdapter.getInstance().exit(game);
		// The exit dialog has no text field. tap() then waits for ExitNotifier.onSuccess.
		tap(null, DialogInterface.BUTTON_POSITIVE);
		server.stop();
	}

	/**
	 * Prints what a notifier heard and marks the current wait as answered.
	 */
	private void hear(String what) {
		say("heard: " + what);
		answered = true;
	}

	/**
	 * Resolves an id from its name in the activity's own package, then reads that TextView's text.
	 */
	private static String text(android.app.Activity activity, String id) {
		return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())))
				.getText().toString();
	}
}
