/*
 * Copies the bundled plugin APK out of the app's assets into a directory beside the files
 * directory, checks its version against this framework, installs it with RePlugin and instantiates
 * its com.dorrevik.SdkImpl class as the shared IDorrevikSdk. loadSdk is the entry point: it
 * returns the cached instance at once, or starts a worker thread that runs updatePluginApk,
 * checkVersionCompatibility and installAndCreateSdk in that order under the class lock. The
 * instance is cached in a static field until clearSdk resets it. The listener runs on the caller's
 * thread when the instance is cached, and on the worker thread otherwise.
 */
package com.dorrevik.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.Dorrevik;
import com.dorrevik.base.IDorrevikSdk;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用于安装和加载SDK插件
 */
public class SdkLoader {

    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "SdkLoader";
    public static final String PLUGIN_DIR_NAME = "dorrevik";
    public static final String APK_FILE_NAME = "dorrevik.apk";
    /**
     * A reference copy of the bundled asset. Its size and version are compared with the asset and
     * with the working copy, which can later be replaced by a newer plugin.
     */
    private static final String ASSETS_APK_FILE_NAME = "assets_"+APK_FILE_NAME;
    private static final String SUCCESS_MESSAGE = "success";
    private static final String RESTART_MESSAGE = "请重启游戏";

    /**
     * Read without a lock on the fast path and written only under the SdkLoader.class lock, so
     * volatile makes a finished instance visible to other threads.
     */
    private static volatile IDorrevikSdk sdk = null;

    /**
     * Plugin APKs whose versionCode is below this value are rejected as PLUGIN_TOO_OLD.
     */
    private static final int MIN_PLUGIN_VERSION = 460;// 最小插件版本

    public interface OnSdkLoadedListener {
        void onSdkLoaded(IDorrevikSdk sdk, String msg);
    }

    /**
     * The listener always receives exactly one call, with a null sdk and the result's message when
     * the version check fails.
     */
    public static void loadSdk(Context context, @NonNull OnSdkLoadedListener listener) {
        if (sdk != null ) {
            listener.onSdkLoaded(sdk, SUCCESS_MESSAGE);
        } else {
            // 因为要安装插件所以放到子线程中处理
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Two callers can both see null above and start threads. The second thread
                    // re-checks under the lock and reuses the first thread's instance instead of
                    // reinstalling.
                    synchronized (SdkLoader.class) {
                        if (sdk != null) {
                            listener.onSdkLoaded(sdk, SUCCESS_MESSAGE);
                        } else {
                            long startTime = System.currentTimeMillis();
                            // Runs first so that the compatibility check below reads the freshly
                            // refreshed working copy.
                            updatePluginApk(context);
                            File dorrevikDir = new File(context.getFilesDir().getParentFile(),PLUGIN_DIR_NAME);
                            String dorrevikPath = new File(dorrevikDir,APK_FILE_NAME).getAbsolutePath();

                            LoadResult loadResult = checkVersionCompatibility(context, dorrevikPath);
                            if (loadResult != LoadResult.SUCCESS) {
                                listener.onSdkLoaded(null, loadResult.message);
                            } else {
                                // A null result means installation or class loading failed, and
                                // the listener gets the restart message.
                                sdk = installAndCreateSdk(context);
                                Log.d(LOG_TAG, "getSdk cost " + (System.currentTimeMillis() - startTime));
                                listener.onSdkLoaded(sdk, sdk == null ? RESTART_MESSAGE : SUCCESS_MESSAGE);
                            }
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * Only message is read, and it is the text passed to the listener. code is stored but never
     * read.
     */
    public enum LoadResult{
        SUCCESS(0, "框架和插件版本兼容"),
        FRAME_TOO_OLD(-1, "框架版本太低"),
        PLUGIN_TOO_OLD(1, "插件版本太低"),
        UNKNOWN(2, "未知错误,获取插件信息失败");

        private final int code;
        public final String message;
        LoadResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * The minimum framework version comes from the APK. It must be non-empty and digits only, or
     * the result is UNKNOWN. For example, with a frame version of 470, a minimum of 480 gives
     * FRAME_TOO_OLD; a minimum of 460 with plugin versionCode 455 gives PLUGIN_TOO_OLD, and with
     * 500 it gives SUCCESS. An unreadable APK reports versionCode 0, so it lands on
     * PLUGIN_TOO_OLD. A digit string too long for an int makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static LoadResult checkVersionCompatibility(Context context, String dorrevikPath) {
        LoadResult result;
        String minVersion = PackageUtil.getMinFrameVersion(context, dorrevikPath);
        // 检查版本兼容性
        if (!TextUtils.isEmpty(minVersion) && TextUtils.isDigitsOnly(minVersion)) {
            // 在这里比较框架版本和插件版本的兼容性
            if (Integer.valueOf(Dorrevik.FRAME_VERSION_CODE) < Integer.valueOf(minVersion)) {
                result = LoadResult.FRAME_TOO_OLD;
            } else if (getPackageVersionCode(context, dorrevikPath) < MIN_PLUGIN_VERSION) {
                result = LoadResult.PLUGIN_TOO_OLD;
            } else {
                // 框架和插件版本完全兼容
                result = LoadResult.SUCCESS;
            }

        } else {
            // 获取兼容性信息失败
            result = LoadResult.UNKNOWN;
        }
        return result;
    }

    /**
     * After this, the next loadSdk repeats the whole copy, check and install sequence.
     */
    public static void clearSdk() {
        sdk = null;
    }


    /**
     * 尝试将安装包中的游戏包复制出来
     */
    public static void updatePluginApk(Context application) {
        File dorrevikDir = new File(application.getFilesDir().getParentFile(), PLUGIN_DIR_NAME);
        if (!dorrevikDir.exists()) {
            dorrevikDir.mkdirs();
        }
        // 判断游戏是否已经是安装包自带的最新游戏包拷出来的
        int assetsApkVersionCode = getAssetsApkVersion(application);

        File dorrevikApk = new File(dorrevikDir,APK_FILE_NAME);
        // A missing or unparsable working copy counts as version 0, so any readable asset version
        // wins. For example, working 470 and asset 480 copies the asset, while working 490 and
        // asset 480 keeps the newer working copy.
        int apkVersionCode = dorrevikApk.exists() ? getPackageVersionCode(application, dorrevikApk.getAbsolutePath()) : 0;
        boolean copyApk = apkVersionCode < assetsApkVersionCode;
        Log.d(LOG_TAG,"apkVersion="+apkVersionCode+" ,assetsApkVersion="+ assetsApkVersionCode+", copy="+copyApk);
        if (copyApk ) {
            // 这里只是把APK复制出来了，还不能判断状态
            PackageUtil.copyAsset(application, APK_FILE_NAME, dorrevikDir);
        }
    }

    /**
     * 安装downjoyDir+"/dorrevik.apk"插件并创建SDK实例
     * @param context
     * @return SDK实例，失败时返回null
     */
    private static IDorrevikSdk installAndCreateSdk(Context context) {
        IDorrevikSdk sdk = null;
        // 插件正在运行时先卸载
        if (RePlugin.isPluginRunning("downjoyimpl")) {
            Log.d(LOG_TAG, "uninstall "+"downjoyimpl");
            RePlugin.uninstall("downjoyimpl");
        }
        File dorrevikDir = new File(context.getFilesDir().getParentFile(), PLUGIN_DIR_NAME);
        File dorrevikApk = new File(dorrevikDir,APK_FILE_NAME);
        String dorrevikPath = dorrevikApk.getAbsolutePath();
        PluginInfo pluginInfo = RePlugin.install(dorrevikPath);
        if (pluginInfo == null) {
            Log.e(LOG_TAG, "pluginInfo == null !!!");
            // 安装失败时清除一次插件相关目录后重试
            if (!installRetried) {
                installRetried = true;
                // getDir creates these three private directories if they are absent. They are
                // deleted whole before the second install attempt.
                File installDir = context.getDir("p_a", Context.MODE_PRIVATE);
                File managerDir = context.getDir("p_n", Context.MODE_PRIVATE);
                File odexDir = context.getDir("p_od", Context.MODE_PRIVATE);
                com.dorrevik.util.FileUtil.deleteDir(installDir);
                com.dorrevik.util.FileUtil.deleteDir(managerDir);
                com.dorrevik.util.FileUtil.deleteDir(odexDir);
                pluginInfo = RePlugin.install(dorrevikPath);
            }
            if (pluginInfo == null) {
                return sdk;
            }
        }
        Log.d(LOG_TAG, "pluginName="+pluginInfo.getName());
        // The plugin is preloaded before its class loader is requested. A null loader ends with a
        // null result.
        RePlugin.preload(pluginInfo);
        ClassLoader mClassLoader = RePlugin.fetchClassLoader(pluginInfo.getName());
        if (mClassLoader == null) {
            return sdk;
        }
        try {
            // Failures to find, access or instantiate the class are only printed, and the method
            // then returns null.
            Class<?> serviceClass = mClassLoader.loadClass("com.dorrevik.SdkImpl");
            sdk = serviceClass.asSubclass(IDorrevikSdk.class).newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return sdk;
    }


    private static String getPackageVersionName(Context application, String apkFilePath) {
        PackageManager pm = application.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        return packageInfo != null ? packageInfo.versionName : "";
    }

    /**
     * Returns 0 when the archive is missing or cannot be parsed, which callers treat as older than
     * any real version.
     */
    private static int getPackageVersionCode(Context application, String apkFilePath) {
        PackageManager pm = application.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    /**
     * On the first run the reference copy is missing, so the asset is copied under both the
     * reference and the working names. Later, a size mismatch between the reference copy and the
     * asset resets both copies to the bundled version. The result is the reference copy's
     * versionCode, or 0 if that copy is absent.
     */
    private static int getAssetsApkVersion(Context application) {
        File dorrevikDir = new File(application.getFilesDir().getParentFile(),PLUGIN_DIR_NAME);
        File dorrevikAssetApk = new File(dorrevikDir,ASSETS_APK_FILE_NAME);
        if (!dorrevikAssetApk.exists()) {
            PackageUtil.copyAssetToFile(application, APK_FILE_NAME, dorrevikDir,ASSETS_APK_FILE_NAME);
            PackageUtil.copyAssetToFile(application, APK_FILE_NAME, dorrevikDir,APK_FILE_NAME);
        } else {
            long assetsApkSize = dorrevikAssetApk.length();
            InputStream is =null;
            long apkSize = 0;
            try{
                is= application.getAssets().open(APK_FILE_NAME);
                // The asset size is taken from available(). If opening the asset fails, apkSize
                // stays 0, so any non-empty reference copy counts as different and is copied
                // again.
                apkSize = is.available();
                Log.d(LOG_TAG, "assets filesize ="+apkSize);
            }
            catch(Throwable e){
                e.printStackTrace();
            }
            finally{
                try {
                    if(is!=null){
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (assetsApkSize != apkSize) {
                PackageUtil.copyAssetToFile(application, APK_FILE_NAME, dorrevikDir,ASSETS_APK_FILE_NAME);// 先复制到assets_下面

                Log.e(LOG_TAG, "覆盖安装? 重置插件为游戏包自带的版本");
                // Because the working copy now matches the asset, updatePluginApk then sees equal
                // versions and skips its own copy.
                PackageUtil.copyAssetToFile(application, APK_FILE_NAME, dorrevikDir,APK_FILE_NAME);// 覆盖安装
            }
        }
        // 复制完成之后再进行检查
        return dorrevikAssetApk.exists() ? getPackageVersionCode(application, dorrevikAssetApk.getAbsolutePath()): 0;
    }

    private static boolean installRetried = false;

}
