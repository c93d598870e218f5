/*
 * Builds the query URL for a plugin update check from device, app and plugin details. init fills
 * the static fields once from the context, so it must run before buildUpdateUrl; until then the
 * channel id and screen size stay null. buildUpdateUrl adds per-call values (app id, signature,
 * server id) and values read at call time such as the game's version code, then appends a
 * tamper-check signature over a subset of the parameters.
 */
package com.dorrevik.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dorrevik.Dorrevik;
import com.dorrevik.db.DatabaseUtil;

import java.util.Locale;

public final class PluginUpdateUrl {

	/** default update address; the system property dorrevik.update.url overrides it */
	private static final Uri baseUri = Uri.parse("https://api.example/");
	private static Context appContext;
	private static String channelId;
	private static String platform = "1";

	/**
	 * 分辨率
	 */
	private static String screenSize = null;
	private static String sdkVersion = "1.0";

	private static String deviceId = "";
	private static String oldDeviceId = "";
	private static String pluginVersion = "";
	private static String systemInfo = "";
	private static String udidSalt = "";
	private static String emulatorFlag = "0";
	private static String language = "cn";

	private PluginUpdateUrl() {
	}

	/**
	 * Reads the plugin APK to get its version name, so it may first copy dorrevik.apk out of
	 * assets.
	 */
	public static void init(Context context) {
		appContext = context;
		channelId = PackageUtil.getPkgChannel(context);
		// Stored as "widthxheight" in pixels, such as "1080x1920".
		screenSize = PackageUtil.getScreenWidth(context) + "x" + PackageUtil.getScreenHeight(context);
		sdkVersion = DatabaseUtil.getVersion();
		if (EmulatorChecker.isEmulator(context)) {
			emulatorFlag = "1";
		} else {
			emulatorFlag = "0";
		}
		language = appContext.getResources().getConfiguration().locale.getLanguage();
		// The version name is read once here, while buildUpdateUrl reads the plugin version code
		// anew on every call.
		pluginVersion = PackageUtil.getPluginVersionName(appContext);
	}

	public static String buildUpdateUrl(Context context, String appId, String sig,
										String serverId) {
		// The override, when set, replaces the default base; the path is appended as
		// already-encoded text, so its slashes stay path separators.
		Uri.Builder builder = Uri.withAppendedPath(Uri.parse(System.getProperty("dorrevik.update.url", baseUri.toString())), "api/common/pluginUpdate").buildUpon();
		builder.appendQueryParameter("version", pluginVersion);// 版本
		builder.appendQueryParameter("cid", channelId);
		builder.appendQueryParameter("ss", screenSize);// 分辨率(widthxheight)
		builder.appendQueryParameter("pf", platform);
		builder.appendQueryParameter("appid", appId);
		// Sends the MD5 of appId, "|" and sig joined: appId "100" with sig "abc" hashes "100|abc".
		builder.appendQueryParameter("sig", PackageUtil.md5(appId + "|" + sig));// 客户端验证
																				// md5(appID+"|"+sig)
		builder.appendQueryParameter("sov", sdkVersion);// 对接sdk版本号
		builder.appendQueryParameter("di", deviceId);// 设备码
		builder.appendQueryParameter("old_di", oldDeviceId);
		builder.appendQueryParameter("sinfo", systemInfo);// 系统信息
		builder.appendQueryParameter("udid", DatabaseUtil.sdkEncrypt(sig + "&" + udidSalt));// 用户唯一标识
		builder.appendQueryParameter("server_id", serverId);
		builder.appendQueryParameter("emu", emulatorFlag);// 模拟器0->实体机 1->模拟器
		builder.appendQueryParameter("language", language);// 系统语言
		builder.appendQueryParameter("local", Locale.getDefault().toString());
		String gamePkgName = context.getPackageName();
		String gameVcode = "0";
		// Stays "0" if the game's own package cannot be found.
		try {
			gameVcode = ""
					+ context.getPackageManager().getPackageInfo(gamePkgName, PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reads the plugin APK, possibly copying it from assets; "0" when it cannot be parsed.
		String frameCode = "" + PackageUtil.getPluginVersionCode(context);
		String frameVersion = Dorrevik.FRAME_VERSION_NAME;
		builder.appendQueryParameter("game_pkg_name", gamePkgName);// 游戏包名
		builder.appendQueryParameter("game_vcode", gameVcode);// 游戏版本号
		builder.appendQueryParameter("plugin_vcode", frameCode);// 框架号
		builder.appendQueryParameter("framework_version", frameVersion);// 框架号
		// Signs twelve of the values already appended, in the order listed; sig, old_di, udid,
		// server_id, emu, language and local are sent but not passed in.
		builder.appendQueryParameter("par_sig",
				DatabaseUtil.signParams(pluginVersion, channelId, screenSize, platform, appId, sdkVersion, deviceId, systemInfo,
						gamePkgName, gameVcode, frameVersion, frameCode));// 防篡改参数
		return builder.toString();
	}
}
