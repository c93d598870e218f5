package com.dorrevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrevik.plugin.SdkLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared by the tests: waiting on background work, the 500 ms repeat rule, plugin archives. */
public final class TestSupport {

	/** Runs the main looper (with its clock) until the condition holds; background threads go on meanwhile. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Each check fails the test once 20 seconds of wall time have passed, however much looper
		// time has been idled.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Advances the paused main-looper clock by 100 ms, so delayed posts run. The sleep
			// then gives real threads, such as downloads, time to progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Waits out the 500 ms window in which a repeated call is dropped. */
	public static void pace() throws InterruptedException {
		// 500 ms window plus a 10 ms margin, so the next call is not treated as a repeat.
		Thread.sleep(510);
	}

	/** Clears what the shell keeps between one game start and the next. */
	public static void reset() {
		Dorrevik.clearInstance();
		SdkLoader.clearSdk();
	}

	/** A plugin archive made by aapt, as the build makes assets/dorrevik.apk. */
	public static File archive(int versionCode, String minFrameVersion) throws Exception {
		String escaped = minFrameVersion.chars().mapToObj(c -> String.format("\\u%04x", c)).reduce("", String::concat);
		return aapt(versionCode, "<meta-data android:name=\"com.dorrevik.minFrameVersion\" android:value=\"" + escaped + "\"/>"
				+ "<meta-data android:name=\"com.dorrevik.fullversion\" android:value=\"test\"/>", null);
	}

	/** An archive with the given application meta-data and, when not null, assets from that folder. */
	public static File aapt(int versionCode, String metaData, File assets) throws Exception {
		File dir = Files.createTempDirectory("apk").toFile();
		Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"com.dorrevik.downjoyimpl\" android:versionCode=\"" + versionCode + "\"><application>"
				+ metaData + "</application></manifest>").getBytes(StandardCharsets.UTF_8));
		File apk = new File(dir, "out.apk");
		List<String> command = new ArrayList<String>(Arrays.asList("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml",
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()));
		if (assets != null) {
			command.addAll(Arrays.asList("-A", assets.getPath()));
		}
		// A nonzero aapt exit fails the test at once; inheritIO leaves aapt's errors in the test
		// output.
		assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
		return apk;
	}
}
