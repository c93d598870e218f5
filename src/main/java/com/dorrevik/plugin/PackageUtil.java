/*
 * Helpers for a plugin host that copy bundled assets to disk, read the channel id from the app's
 * own APK, hash strings, files and APK signatures, and read version data from a plugin APK kept in
 * app storage. The plugin version readers share getPluginApkFile, which copies the APK out of
 * assets the first time it is missing. The channel id and the last accepted call time are held in
 * static fields shared by all callers.
 */
package com.dorrevik.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class PackageUtil {
    /**
     * Holds the first result of getPkgChannel, including the "0" fallback, so the APK is scanned
     * at most once per process while this holds a value.
     */
    private static String channelCache;
    private static long lastCallTime;

    private PackageUtil() {
    }

    /**
     * Treats a call as a repeat if it comes within 500 ms after the last accepted call; only
     * accepted calls move lastCallTime. With an accepted call at 1000, a call at 1300 is a repeat
     * and leaves 1000 stored, and a call at 1600 (600 ms later) is accepted.
     */
    public static boolean isRapidRepeat() {
        long currentTimeMillis = System.currentTimeMillis();
        long timeToLastClick = currentTimeMillis - lastCallTime;
        // A gap of zero or less, such as the same millisecond or a clock set back, does not count
        // as a repeat.
        boolean isRepeat = (0 < timeToLastClick) && (timeToLastClick < 500);
        if (!isRepeat) {
            lastCallTime = currentTimeMillis;
        }
        return isRepeat;
    }

    /**
     * Errors are only logged; a copy that fails once writing began deletes its partly written file,
     * so the next call copies again.
     */
    public static void copyAssetToFile(Context context, String assetPath, File destDir, String fileName) {
        Log.d("shell", "copyAssets " + assetPath + ", to " + destDir + "/" + fileName);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        File outFile = new File(destDir, fileName);
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = assetManager.open(assetPath);
            outputStream = new FileOutputStream(outFile);
            copyStream(inputStream, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            // outputStream is null when the asset could not be opened, so no destination file was
            // created and nothing is deleted.
            if (outputStream != null) {
                outFile.delete();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The asset path doubles as the file name, relative to destDir.
     */
    public static void copyAsset(Context context, String assetPath, File destDir) {
        copyAssetToFile(context, assetPath, destDir, assetPath);
    }

    /**
     * Copies in 4 KB chunks, writing only the len bytes each read returned; neither stream is
     * closed here, so callers close both.
     */
    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024 * 4];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
    }

    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获得屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获得屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取游戏渠道ID
     */
    public static String getPkgChannel(Context context) {
        if (channelCache != null) {
            return channelCache;
        }
        String result = "";
        try {
            String srcDir = context.getApplicationInfo().sourceDir;
            Log.d("shell", "getpkgChannel srcDir=" + srcDir);
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(srcDir);
                Enumeration<?> entries = zipfile.entries();
                // Takes the first entry whose name starts with the marker prefix, in the zip's
                // entry order.
                while (entries.hasMoreElements()) {
                    String entryName = ((ZipEntry) entries.nextElement()).getName();
                    if (entryName.startsWith("META-INF/ngsdk_")) {
                        result = entryName;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The text after the first underscore and before any next one is the channel:
            // "META-INF/ngsdk_1234" splits to ["META-INF/ngsdk", "1234"] and yields "1234". No
            // match leaves "", and a bare "META-INF/ngsdk_" splits to one piece since trailing
            // empty strings are dropped, so both fall through to "0".
            String[] split = result.split("_");
            if (split.length >= 2) {
                return channelCache = split[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelCache = "0";
    }

    public static String md5(String string) {
        String hex = "";
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return hex;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes from that
            // encoding; the result is 32 lowercase hex characters.
            md.update(string.getBytes());
            hex = toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hex;
    }

    public static String md5File(File file) {
        String hex = "";
        // Returns "" for a missing path or a directory, and also for any read or digest failure
        // below.
        if (!file.isFile()) {
            return hex;
        }
        MessageDigest digester;
        byte[] buffer = new byte[4096];
        int len;
        try (FileInputStream fis = new FileInputStream(file)) {
            digester = MessageDigest.getInstance("MD5");
            while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
                digester.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        byte[] digest = digester.digest();
        hex = toHexString(digest);
        return hex;
    }

    /**
     * 获取apk的SignatureMd5
     */
    public static String getApkSignatureMd5(Context context, File file) {
        String signatureMd5 = "";
        // Only the first signature of the archive is hashed; an archive the package manager cannot
        // parse, or any exception while hashing, gives "".
        if (file.exists() && file.isFile()) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                if (packageInfo == null) {
                    return signatureMd5;
                }
                Signature sig = packageInfo.signatures[0];
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(sig.toByteArray());
                return toHexString(md.digest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return signatureMd5;
    }

    /**
     * Lowercase digits, so every hex string built here is lowercase.
     */
    private final static char hexDigits[] = "0123456789abcdef".toCharArray();

    private static String toHexString(byte[] digest) {
        final int length = digest.length;
        char[] chars = new char[length << 1];
        for (int i = 0; i < length; i++) {
            // Masking with 0xff stops sign extension: byte -85 (0xAB) becomes 171, then 171 >>> 4
            // = 10 gives 'a' and 171 & 0xf = 11 gives 'b', high nibble first.
            final int n = digest[i] & 0xff;
            chars[i << 1] = hexDigits[n >>> 4];
            chars[(i << 1) + 1] = hexDigits[n & 0xf];
        }
        return new String(chars);
    }

    /**
     * May copy the plugin APK out of assets first; returns 0 when the archive cannot be parsed,
     * including when that copy failed.
     */
    public static int getPluginVersionCode(Context context) {
        File apkPath = getPluginApkFile(context);
        PackageInfo packInfo = context.getPackageManager().getPackageArchiveInfo(apkPath.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        if (packInfo != null) {
            return packInfo.versionCode;
        }
        return 0;
    }

    public static String getPluginVersionName(Context context) {
        File apkPath = getPluginApkFile(context);
        PackageInfo packInfo = context.getPackageManager().getPackageArchiveInfo(apkPath.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        if (packInfo != null) {
            return packInfo.versionName;
        }
        return "";
    }

    public static String getFullVersion(Context context) {
        File apkPath = getPluginApkFile(context);
        // Bundle.getString returns null when the key is absent, so this can return null as well as
        // "".
        PackageInfo packInfo = context.getPackageManager().getPackageArchiveInfo(apkPath.getAbsolutePath(), PackageManager.GET_META_DATA);
        if (packInfo != null && packInfo.applicationInfo != null && packInfo.applicationInfo.metaData != null) {
            return packInfo.applicationInfo.metaData.getString("com.dorrevik.fullversion");
        }
        return "";
    }


    /**
     * Reads the given path directly, with no asset copy, unlike the other version readers.
     */
    public static String getMinFrameVersion(Context context, String apkPath) {
        PackageInfo packInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        if (packInfo != null && packInfo.applicationInfo != null && packInfo.applicationInfo.metaData != null) {
            return packInfo.applicationInfo.metaData.getString("com.dorrevik.minFrameVersion");
        }
        return "";
    }

    @NonNull
    private static File getPluginApkFile(Context context) {
        // The APK is stored in a "dorrevik" folder next to the app's files directory, under the app
        // data directory.
        File baseDir = new File(context.getFilesDir().getParentFile(), "dorrevik");
        File apkPath = new File(baseDir, "dorrevik.apk");
        //如果不存在就用这个安装包
        if (!apkPath.exists() || !apkPath.isFile()) {
            PackageUtil.copyAssetToFile(context, "dorrevik.apk", baseDir, "dorrevik.apk");
        }
        // Returned even if the copy failed, so the file may still not exist; callers then get a
        // null PackageInfo and their defaults.
        return apkPath;
    }
}
