/*
 * Drives the shell API end to end under Robolectric. Each test builds a fresh game activity,
 * initializes through Dorrevik.getInstance, then triggers dialogs, payments, reports and lifecycle
 * calls. The text each callback records goes into one shared list, which a single assertion
 * compares. pace() comes before each guarded call so the 500 ms repeat guard does not drop it.
 * Idling the main looper lets posted dialogs and callbacks run before the assertions. tearDown
 * clears the plugin's static paid flag so that payment state does not carry into the next test.
 */
package com.dorrevik;

import static com.dorrevik.TestSupport.idleUntil;
import static com.dorrevik.TestSupport.pace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dorrevik.game.GameActivity;
import com.dorrevik.plugin.PackageUtil;
import com.dorrevik.plugin.SdkLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The shell API as a game calls it, through SdkLoader, the plugin framework and the plugin's SDK. */
@RunWith(RobolectricTestRunner.class)
public class DorrevikTest {
	private GameActivity activity;
	/**
	 * Ordered log of callback strings. init() clears it, so assertions see only later callbacks.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() {
		TestSupport.reset();
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Undoes setPaid(true) from the payment test. The flag is static and would otherwise carry
		// over.
		com.dorrevik.SdkImpl.setPaid(false);
	}

	private <T> CallbackListener<T> record() {
		return new CallbackListener<T>() {
			@Override
			public void callback(int status, T result) {
				// Formats as "status name/msg" for LoginInfo, "status name" for UserInfo, and
				// "status result" otherwise. A failed login gives "2001 null/<message>", and a
				// null result gives "2002 null".
				heard.add(status + " " + (result instanceof LoginInfo ? ((LoginInfo) result).getUserName()
						+ "/" + ((LoginInfo) result).getMsg() : result instanceof UserInfo ? ((UserInfo) result).getUserName() : result));
			}
		};
	}

	private Dorrevik init() throws Exception {
		Dorrevik dorrevik = Dorrevik.getInstance(activity, "1001", "2002", "1", "key", new InitListener() {
			@Override
			public void onInitComplete() {
				heard.add("init");
			}
		});
		// Waits for the init callback, then clears it so it is left out of comparisons.
		idleUntil(() -> heard.contains("init"));
		heard.clear();
		// In the plugin's log, onCreate comes right after init.
		dorrevik.onCreate(activity);
		return dorrevik;
	}

	/**
	 * Idling after the click lets the callback posted from the dialog run before the caller
	 * asserts.
	 */
	private void answerDialog(String account, int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (account != null) {
			((EditText) shadowOf(dialog).getView()).setText(account);
		}
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login(Dorrevik dorrevik, String account, int button) throws Exception {
		// Paces first so the login is not dropped as a repeat of the previous call.
		pace();
		dorrevik.openLoginDialog(activity, this.<LoginInfo>record());
		// Lets the dialog show before answerDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		answerDialog(account, button);
	}

	@Test
	public void initLoadsThePluginAndHandsItTheIds() throws Exception {
		Dorrevik dorrevik = init();
		assertEquals("1001", Dorrevik.getMerchantId());
		assertEquals("2002", Dorrevik.getAppId());
		assertEquals("1", Dorrevik.getServerSeqNum());
		assertEquals("key", Dorrevik.getAppKey());
		// The plugin's first log line is its init call, and it contains the app id that was passed
		// in.
		assertTrue(ShadowLog.getLogsForTag("SdkImpl").get(0).msg.contains("APP_ID=2002"));
		// a second getInstance tells its listener at once and keeps the loaded instance
		assertTrue(Dorrevik.getInstance(activity, "9", "9", "9", "9", () -> heard.add("again")) == dorrevik);
		// The second listener is told synchronously, with no idling, and only "again" is in the
		// list.
		assertEquals("[again]", heard.toString());
	}

	@Test
	public void aSecondCallWhileTheFirstLoadsIsToldOnceTheSdkIsIn() throws Exception {
		// A second call made while the first load runs takes over the init listener. Only it is
		// told, once, and only after sdk has been set.
		Dorrevik.getInstance(activity, "1001", "2002", "1", "key", () -> heard.add("first"));
		Dorrevik.getInstance(activity, "1001", "2002", "1", "key", () -> heard.add("second " + (Dorrevik.sdk != null)));
		idleUntil(() -> !heard.isEmpty());
		// The extra sleep and idle make sure the first listener is never told later.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[second true]", heard.toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void serverSeqNumMustBeDigits() {
		// The non-digit "s1" throws synchronously, so the null listener is never reached.
		Dorrevik.getInstance(activity, "1001", "2002", "s1", "key", null);
	}

	@Test
	public void anIncompatibleArchiveFailsTheLoad() throws Exception {
		File dir = new File(activity.getFilesDir().getParentFile(), "dorrevik");
		// The bundled asset's copy matches the asset, so the loader keeps the archive placed below
		// instead of restoring the bundled one.
		PackageUtil.copyAssetToFile(activity, "dorrevik.apk", dir, "assets_dorrevik.apk");
		Files.copy(TestSupport.archive(470, "104").toPath(), new File(dir, "dorrevik.apk").toPath());
		Dorrevik.getInstance(activity, "1001", "2002", "1", "key", () -> heard.add("init"));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// That archive fails the version check as FRAME_TOO_OLD, and LoadFailedToast shows the
		// reason.
		assertEquals("SDK加载失败：框架版本太低", ShadowToast.getTextOfLatestToast());
		// A failed load never tells the init listener.
		assertTrue(heard.isEmpty());
	}

	@Test
	public void loginAnswersSuccessFailureAndCancel() throws Exception {
		Dorrevik dorrevik = init();
		// Empty account gives "2001 null/<message>", negative gives "2002 null" (null result), and
		// "alice" gives "2000 alice/null".
		login(dorrevik, "", DialogInterface.BUTTON_POSITIVE);
		login(dorrevik, null, DialogInterface.BUTTON_NEGATIVE);
		login(dorrevik, "alice", DialogInterface.BUTTON_POSITIVE);
		assertEquals("[2001 null/账号不能为空, 2002 null, 2000 alice/null]", heard.toString());
		// the float icon shows after login unless the game turned that off
		assertEquals(View.VISIBLE, activity.getWindow().getDecorView().findViewWithTag("dorrevik_float").getVisibility());
	}

	@Test
	public void logoutTellsTheCallerAndTheLogoutListener() throws Exception {
		Dorrevik dorrevik = init();
		LogoutListener listener = new LogoutListener() {
			@Override
			public void onLogoutSuccess() {
				heard.add("logout");
			}

			@Override
			public void onLogoutError(String msg) {
				heard.add("error " + msg);
			}
		};
		// The same object is both the logout listener and the caller's listener, so each outcome
		// appears twice.
		dorrevik.setLogoutListener(listener);
		dorrevik.logout(activity, listener);
		login(dorrevik, "bob", DialogInterface.BUTTON_POSITIVE);
		dorrevik.logout(activity, listener);
		// Before login, both get an error. After login, both get success.
		assertEquals("[error 未登录, error 未登录, 2000 bob/null, logout, logout]", heard.toString());
	}

	@Test
	public void paymentIsUnpaidUnlessBillingSaysPaid() throws Exception {
		Dorrevik dorrevik = init();
		pace();
		// Returns the given order number at once; the unpaid result follows through the listener.
		assertEquals("T1", dorrevik.openPaymentDialog(activity, 6f, "p1", "gems", "6 gems", "T1", "x", "z1", "zone",
				"r1", "hero", "sign", this.<String>record()));
		pace();
		dorrevik.openServerPaymentDialog(activity, "S1", this.<String>record());
		// From here on the plugin's billing reports paid, so order T2 ends in 2000.
		com.dorrevik.SdkImpl.setPaid(true);
		pace();
		dorrevik.openPaymentDialog(activity, 6f, "p1", "gems", "6 gems", "T2", "x", "z1", "zone", "r1", "hero", "sign",
				this.<String>record());
		assertEquals("[2001 未支付：gems 6.0元，订单T1, 2001 未支付：订单S1, 2000 T2]", heard.toString());
	}

	@Test
	public void exitUserCentreUserInfoAndRoleReport() throws Exception {
		Dorrevik dorrevik = init();
		login(dorrevik, "carol", DialogInterface.BUTTON_POSITIVE);
		heard.clear();
		pace();
		dorrevik.openExitDialog(activity, this.<String>record());
		// Negative gives "2002 cancel exit"; positive gives "2000 exit game" below.
		answerDialog(null, DialogInterface.BUTTON_NEGATIVE);
		pace();
		dorrevik.openExitDialog(activity, this.<String>record());
		answerDialog(null, DialogInterface.BUTTON_POSITIVE);
		pace();
		dorrevik.openMemberCenterDialog(activity);
		// The toast is checked right away, so the user centre shows it during the call.
		assertEquals("用户中心：carol", ShadowToast.getTextOfLatestToast());
		pace();
		dorrevik.getInfo(activity, this.<UserInfo>record());
		ResultListener result = r -> heard.add("role " + r);
		// The report callbacks come synchronously. roleID "r1" gives true and an empty roleID
		// gives false.
		dorrevik.submitGameRoleData("s1", "server", "r1", "hero", 1L, 2L, "10", Dorrevik.TYPE_CREATE_NEW_ROLE, result);
		dorrevik.submitGameRoleData("s1", "server", "", "hero", 1L, 2L, "10", Dorrevik.TYPE_ENTER_GAME, result);
		assertEquals("[2002 cancel exit, 2000 exit game, 2000 carol, role true, role false]", heard.toString());
	}

	@Test
	public void floatIconFollowsTheGame() throws Exception {
		Dorrevik dorrevik = init();
		// Turned off before login, so no icon exists after login until showFloatView adds it.
		dorrevik.showDorrevikIconAfterLogined(false);
		login(dorrevik, "dave", DialogInterface.BUTTON_POSITIVE);
		assertNull(activity.getWindow().getDecorView().findViewWithTag("dorrevik_float"));
		dorrevik.showFloatView();
		dorrevik.setInitLocation(Dorrevik.LOCATION_LEFT_BOTTOM);
		View icon = activity.getWindow().getDecorView().findViewWithTag("dorrevik_float");
		// LOCATION_LEFT_BOTTOM maps to LEFT|BOTTOM gravity on the icon already on screen.
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) icon.getLayoutParams()).gravity);
		assertEquals(Dorrevik.LOCATION_LEFT_BOTTOM, dorrevik.getInitLocation());
		dorrevik.hideFloatView();
		// Hiding keeps the view attached and sets it to GONE, so the same icon instance can be
		// checked.
		assertEquals(View.GONE, icon.getVisibility());
	}

	@Test
	public void lifecycleReachesThePluginAndDestroyClearsTheInstance() throws Exception {
		Dorrevik dorrevik = init();
		dorrevik.onStart(activity);
		dorrevik.onRestart(activity);
		dorrevik.resume(activity);
		dorrevik.pause();
		dorrevik.onStop(activity);
		dorrevik.onNewIntent(activity, new Intent("next"));
		dorrevik.onActivityResult(activity, 7, 8, null);
		dorrevik.onConfigurationChanged(new Configuration());
		// destroy reaches the plugin as onDestroy, and also clears the shell's instance (checked
		// below).
		dorrevik.destroy();
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkImpl")) {
			// Each plugin log line starts with the callback's name, so the first word shows the
			// call order.
			calls.append(item.msg.split(" ")[0]).append(' ');
		}
		assertEquals("init onCreate onStart onRestart onResume onPause onStop onNewIntent onActivityResult"
				+ " onConfigurationChanged onDestroy ", calls.toString());
		assertNull(Dorrevik.getInstance());
		// finishGameActivity finishes the game's screen and lets go of a new instance too
		init().finishGameActivity();
		assertTrue(activity.isFinishing());
		assertNull(Dorrevik.getInstance());
	}

	@Test
	public void repeatedTapsWithin500msAreDropped() throws Exception {
		Dorrevik dorrevik = init();
		pace();
		// The check itself counts as a tap, so the exit call 5 ms later falls inside the window
		// and is dropped.
		assertFalse(PackageUtil.isRapidRepeat());
		Thread.sleep(5); // a zero gap is not a repeat
		dorrevik.openExitDialog(activity, this.<String>record());
		// Null means no dialog has been shown in this test at all.
		assertNull(ShadowAlertDialog.getLatestDialog());
		pace();
		dorrevik.openExitDialog(activity, this.<String>record());
		// After pace() the same call goes through and shows the dialog.
		assertNotNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void md5OfTextAndFiles() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PackageUtil.md5("abc"));
		// Empty text gives "" rather than a digest.
		assertEquals("", PackageUtil.md5(""));
		File file = File.createTempFile("md5", ".txt");
		Files.write(file.toPath(), "abc".getBytes("UTF-8"));
		// The same bytes from a file give the same digest as the text.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PackageUtil.md5File(file));
		// A directory cannot be read as a file, and gives "".
		assertEquals("", PackageUtil.md5File(file.getParentFile()));
	}

	@Test
	public void aNewerPluginStaysUntilTheBundledAssetChanges() throws Exception {
		// Robolectric keeps the first parse of an archive path, so each path is read once here
		File dir = new File(activity.getFilesDir().getParentFile(), "dorrevik");
		// Stores the asset's copy unchanged, so the loader treats the bundled asset as already
		// seen.
		PackageUtil.copyAssetToFile(activity, "dorrevik.apk", dir, "assets_dorrevik.apk");
		File newer = TestSupport.archive(470, "103");
		Files.copy(newer.toPath(), new File(dir, "dorrevik.apk").toPath());
		// The asset is unchanged, so the newer plugin in place is kept.
		SdkLoader.updatePluginApk(activity);
		assertEquals(PackageUtil.md5File(newer), PackageUtil.md5File(new File(dir, "dorrevik.apk")));
		// a game update brings another asset: both copies go back to it
		Files.write(new File(dir, "assets_dorrevik.apk").toPath(), new byte[] {1, 2, 3});
		// The stored copy no longer matches the asset, so the asset is copied again and replaces
		// the plugin too.
		SdkLoader.updatePluginApk(activity);
		String bundled = PackageUtil.md5File(new File(dir, "assets_dorrevik.apk"));
		assertTrue(new File(dir, "assets_dorrevik.apk").length() > 3);
		assertEquals(bundled, PackageUtil.md5File(new File(dir, "dorrevik.apk")));
	}

	@Test
	public void theVersionCheckHasThreeOutcomes() throws Exception {
		// archive(460,"103") passes. Raising the text value to "104" gives FRAME_TOO_OLD, a first
		// value of 459 gives PLUGIN_TOO_OLD, and the non-integer "1.0" gives UNKNOWN.
		assertEquals(SdkLoader.LoadResult.SUCCESS, check(TestSupport.archive(460, "103")));
		assertEquals(SdkLoader.LoadResult.FRAME_TOO_OLD, check(TestSupport.archive(460, "104")));
		assertEquals(SdkLoader.LoadResult.PLUGIN_TOO_OLD, check(TestSupport.archive(459, "100")));
		assertEquals(SdkLoader.LoadResult.UNKNOWN, check(TestSupport.archive(460, "1.0")));
		// an archive with no meta-data at all
		File bare = TestSupport.aapt(460, "", null);
		assertEquals(SdkLoader.LoadResult.UNKNOWN, check(bare));
		File plugin = new File(activity.getFilesDir().getParentFile(), "dorrevik/dorrevik.apk");
		// No load has run in this test, so the plugin directory must be created first.
		plugin.getParentFile().mkdirs();
		Files.copy(bare.toPath(), plugin.toPath());
		// With no meta-data in the plugin, the full version is "".
		assertEquals("", PackageUtil.getFullVersion(activity));
	}

	/**
	 * Checks an archive at any path, not only the installed plugin's.
	 */
	private SdkLoader.LoadResult check(File archive) {
		return SdkLoader.checkVersionCompatibility(activity, archive.getAbsolutePath());
	}
}
