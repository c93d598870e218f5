/*
 * Reports an emulator when the Build fingerprint, model or hardware matches a known emulator
 * marker; one match is enough.
 */
package com.dorrevik.plugin;

import android.content.Context;
import android.os.Build;

/**
 * 判断是否运行在模拟器上
 */
public final class EmulatorChecker {

	private EmulatorChecker() {
	}

	public static boolean isEmulator(Context context) {
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| "goldfish".equals(Build.HARDWARE)
				|| "ranchu".equals(Build.HARDWARE);
	}
}
