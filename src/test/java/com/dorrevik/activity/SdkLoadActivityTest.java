/*
 * Drives SdkLoadActivity under Robolectric in the two ways it is entered: from a game, by
 * replaying the intent that Dorrevik.initDorrevik starts, and as a launcher built with no intent.
 * Each test first sets the system property dorrevik.update.url, either to a closed loopback port
 * or to a PluginUpdateServer that serves a plugin file with a given update mode. It then polls
 * with idleUntil until the init callback is recorded in heard, or until the screen shows a
 * message. setUp clears static shell state and tearDown stops any server, so no test sees state
 * left by another.
 */
package com.dorrevik.activity;

import static com.dorrevik.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.TestSupport;
import com.dorrevik.game.GameActivity;
import com.dorrevik.plugin.PackageUtil;
import com.dorrevik.server.PluginUpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/** The loading screen as Android starts it, against the update server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoadActivityTest {
	/**
	 * Holds, in order, the events the callbacks report. Tests read it only through idleUntil or
	 * after it returns, once the main looper has run.
	 */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Needs the system property dorrevik.plugin.update to be set for the test run. Without it, new
	 * File(null) throws NullPointerException and no test in the class can be constructed.
	 */
	private final File update = new File(System.getProperty("dorrevik.plugin.update"));
	private Application app;
	private PluginUpdateServer server;

	@Before
	public void setUp() {
		// Dorrevik and SdkLoader keep static instances, and without this reset an instance from an
		// earlier test would still be in place.
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Only tests that call serve set the server. Stopping it here also releases its port when
		// an assertion failed part way through.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The property must be set before the activity is built, because the update URL is read while
	 * the screen loads. Mode 0 lets init run alongside the download, and mode 1 makes init wait
	 * for it.
	 */
	private void serve(File plugin, int updateMode) throws Exception {
		server = new PluginUpdateServer(app, plugin, updateMode);
		System.setProperty("dorrevik.update.url", server.getBaseUrl());
	}

	private void unreachable() throws Exception {
		// Binding to port 0 and closing the socket at once gives a loopback port that has no
		// listener. The update request therefore fails, and the first two tests show that init
		// still goes ahead.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		System.setProperty("dorrevik.update.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
	}

	private SdkLoadActivity startFromGame() {
		// initDorrevik starts the loading screen as an activity. Its intent is taken from the
		// shadow application, and setup() runs create, start and resume on it.
		Dorrevik.initDorrevik(app, "1001", "2002", "1", "key", () -> heard.add("init"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(SdkLoadActivity.class, intent).setup().get();
	}

	private static <T extends android.view.View> T view(Activity activity, String id) {
		// Looks the view up by its resource name at run time. An unknown name gives id 0, and
		// findViewById then returns null.
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	private File plugin() {
		// The plugin is kept in a dorrevik folder next to files/ under the app's data directory,
		// not inside files/.
		return new File(app.getFilesDir().getParentFile(), "dorrevik/dorrevik.apk");
	}

	@Test
	public void startedByTheGameItShowsTheSplashInitsAndCloses() throws Exception {
		unreachable();
		SdkLoadActivity activity = startFromGame();
		assertEquals("版本 4.8.5.46 · 框架 1.0.3", ((TextView) view(activity, "dcn_version_tv")).getText().toString());
		// The frame animation must already be running straight after setup, before the looper is
		// idled.
		assertTrue(((AnimationDrawable) ((ImageView) view(activity, "dcn_splash_img_frame")).getDrawable()).isRunning());
		idleUntil(() -> heard.contains("init"));
		assertTrue(activity.isFinishing());
		assertEquals("key", Dorrevik.getAppKey());
	}

	@Test
	public void startedAsTheLauncherItReadsItsMetaDataAndOpensTheGame() throws Exception {
		unreachable();
		// No intent is given, so the merchant, app, server and key values asserted below must come
		// from the activity itself and not from a caller.
		SdkLoadActivity activity = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
		// This path is checked by the activity it starts, so the test waits for a started intent
		// rather than for the init callback.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("1001", Dorrevik.getMerchantId());
		assertEquals("2002", Dorrevik.getAppId());
		assertEquals("1", Dorrevik.getServerSeqNum());
		// Unlike the game path, which keeps the key it is given ("key" in the first test), the
		// launcher path ends with "dorrevik2002key" for app id 2002.
		assertEquals("dorrevik2002key", Dorrevik.getAppKey());
	}

	@Test
	public void anUpdateIsKeptAsThePluginWhileInitGoesOn() throws Exception {
		serve(update, 0);
		startFromGame();
		String served = PackageUtil.md5File(update);
		// In mode 0 the download and init can finish in either order, so the test waits until both
		// init has been reported and the stored plugin's MD5 equals that of the served file.
		idleUntil(() -> heard.contains("init") && served.equals(PackageUtil.md5File(plugin())));
	}

	@Test
	public void aForcedUpdateFinishesBeforeInit() throws Exception {
		serve(update, 1);
		SdkLoadActivity activity = startFromGame();
		idleUntil(() -> heard.contains("init"));
		// In mode 1, by the time init is reported the message already shows the update as
		// finished.
		assertEquals("插件更新完成", ((TextView) view(activity, "dcn_init_msg")).getText().toString());
		assertEquals(PackageUtil.md5File(update), PackageUtil.md5File(plugin()));
	}

	@Test
	public void aWrongMd5ShowsTheRetryLinkAndDropsTheFile() throws Exception {
		File served = File.createTempFile("dorrevik", ".apk");
		Files.copy(update.toPath(), served.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		serve(served, 1);
		// The zero byte is appended after serve(), so the served file no longer matches the copy
		// it started from. The test expects the download to fail its MD5 check.
		Files.write(served.toPath(), new byte[] {0}, StandardOpenOption.APPEND);
		SdkLoadActivity activity = startFromGame();
		TextView message = view(activity, "dcn_init_msg");
		// The download is named by the MD5 of its full URL (base URL, then files/, then the served
		// name) and is placed in the plugin folder.
		File download = new File(plugin().getParentFile(), PackageUtil.md5(server.getBaseUrl() + "files/" + served.getName()));
		// The retry text and the deletion of the file may happen at different moments, so the test
		// waits for both.
		idleUntil(() -> message.getText().toString().endsWith("重试") && !download.exists());
		assertEquals("插件校验失败，重试", message.getText().toString());
		Spanned text = (Spanned) message.getText();
		// Exactly one ClickableSpan must cover the last two characters, the retry word.
		assertEquals(1, text.getSpans(text.length() - 2, text.length(), ClickableSpan.class).length);
		assertFalse(heard.contains("init"));
	}

	/** The loading screen over other assets, as a game that ships a wrong dorrevik_sdk_ver would give it. */
	public static class OtherAssetsActivity extends SdkLoadActivity {
		/**
		 * This is static because Robolectric constructs the activity itself. It must be set before
		 * buildActivity runs.
		 */
		static AssetManager assets;

		@Override
		public AssetManager getAssets() {
			return assets;
		}
	}

	@Test
	public void aMissingOrMalformedSdkVerStopsWithTheConfigurationDialog() throws Exception {
		// The cases are: no file, which gives the "missing or wrong" message, then a different
		// fourth part, only three parts, and a non-numeric last part, each of which gives the
		// "wrong configuration" message.
		String[][] cases = {{null, "assets/dorrevik_sdk_ver文件缺失或配置错误"}, {"sdkversion=4.8.6.1", "assets/dorrevik_sdk_ver文件配置错误"},
				{"sdkversion=4.8.5", "assets/dorrevik_sdk_ver文件配置错误"}, {"sdkversion=4.8.5.b2", "assets/dorrevik_sdk_ver文件配置错误"}};
		for (String[] sdkVer : cases) {
			File assets = Files.createTempDirectory("assets").toFile();
			if (sdkVer[0] != null) {
				Files.write(new File(assets, "dorrevik_sdk_ver").toPath(), sdkVer[0].getBytes("UTF-8"));
			}
			OtherAssetsActivity.assets = new AssetManager();
			// The assets come from an aapt-built archive that holds only the temporary folder, so
			// dorrevik_sdk_ver is read from there.
			OtherAssetsActivity.assets.addAssetPath(TestSupport.aapt(1, "", assets).getPath());
			Dorrevik.initDorrevik(app, "1001", "2002", "1", "key", () -> heard.add("init"));
			// Reuses the intent that initDorrevik started, but points it at the subclass so that
			// the replaced assets are read.
			Intent intent = shadowOf(app).getNextStartedActivity().setClass(app, OtherAssetsActivity.class);
			Robolectric.buildActivity(OtherAssetsActivity.class, intent).setup();
			// Advances the main looper's clock by two seconds, so that any posted or delayed
			// dialog is shown before the check.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
			assertEquals(sdkVer[1], shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
			// heard is never cleared inside the loop, so it being empty proves that no case ran
			// the init callback.
			assertNull(Dorrevik.getInstance());
			assertTrue(heard.isEmpty());
		}
	}
}
