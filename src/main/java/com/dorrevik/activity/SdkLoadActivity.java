/*
 * Runs the SDK loading screen: it reads the partner configuration, checks the bundled SDK version
 * file, asks the server whether a plugin update exists, optionally downloads and verifies the
 * plugin APK, then initializes the SDK and hands control on. onCreate fills the config fields and
 * builds the views, then posts checkSdkVersion on the main-thread handler after 200 ms. Only a
 * passing check leads to initSdk, whose Volley response or error ends in scheduleInit, directly or
 * after a forced download finishes. scheduleInit calls the SDK entry class and, on completion,
 * starts the configured activity or fires the pending listener, then finishes. The handler and the
 * message TextView are shared by all these steps.
 */
package com.dorrevik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.download.DownloadListener;
import com.dorrevik.download.DownloadManager;
import com.dorrevik.download.DownloadTask;
import com.dorrevik.model.PluginUpdateInfo;
import com.dorrevik.plugin.InitListenerHolder;
import com.dorrevik.plugin.PackageUtil;
import com.dorrevik.plugin.PluginUpdateUrl;
import com.dorrevik.plugin.SdkLoader;
import com.dorrevik.request.GsonRequest;
import com.dorrevik.request.RequestExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 加载页面。
 */
public class SdkLoadActivity extends Activity {

    /**
     * Partner configuration that onCreate fills, later used to build the update URL and to
     * initialize the SDK. In the CPINFO branch cpActivity is never assigned, so it stays null and
     * scheduleInit takes the pending-listener path.
     */
    String merchantId,appId,appKey,serverSeqNum;
    String cpActivity;
    /**
     * Created in onCreate before anything is posted; both scheduleInit and onMessage post to it,
     * so it must exist before initSdk runs.
     */
    Handler handler;
    /**
     * Target of showMessage; it gets LinkMovementMethod so the retry span built in
     * showErrorMessage can be tapped.
     */
    TextView initMessageView;

    /**
     * Looks resources up by name in this app's package instead of through an R class;
     * getIdentifier returns 0 when nothing matches, so a missing layout or id name fails only at
     * the call that uses it.
     */
    final int getResourceId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourceId("dcn_sdk_splash", "layout"));

        // A CPINFO bundle extra takes priority over manifest meta-data. Meta-data ints are turned
        // into strings with +"", so a missing int key becomes "0". A missing meta-data block
        // throws NullPointerException, which is caught and logged, leaving the fields unset.
        Bundle cpInfo = getIntent().getBundleExtra("CPINFO");
        if (cpInfo == null) {
            try {
                ActivityInfo appInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA); // 获取meta内容
                merchantId = appInfo.metaData.getInt("MERCHANT_ID")+"";//商户ID
                appId = appInfo.metaData.getInt("APP_ID")+"";//应用ID
                appKey = appInfo.metaData.getString("APP_KEY");//应用秘钥
                serverSeqNum = appInfo.metaData.getInt("SERVER_SEQ_NUM")+"";//游戏服务器ID
                cpActivity = appInfo.metaData.getString("CP_ACTIVITY");//初始化完成后启动的Activity
            } catch(PackageManager.NameNotFoundException | NullPointerException e) {
                e.printStackTrace();
                Log.e("gamesdk", "请检查星游AndroidMainfest参数配置：MERCHANT_ID，APP_ID，APP_KEY，SERVER_SEQ_NUM，CP_ACTIVITY");
            }
        } else {
            merchantId = cpInfo.getString("MERCHANT_ID");
            appId = cpInfo.getString("APP_ID");
            appKey = cpInfo.getString("APP_KEY");
            serverSeqNum = cpInfo.getString("SERVER_SEQ_NUM");
        }

        //更新插件SDK
        SdkLoader.updatePluginApk(SdkLoadActivity.this);

        //加载SDK的广告图片
        final ImageView ivInitView = findViewById(getResourceId("dcn_init_img", "id"));
        // Shows a splash picture cached earlier: the file name is the md5 of the URL stored in
        // preferences. An empty preference or an absent file leaves the ImageView unchanged.
        SharedPreferences prefs = getSharedPreferences("plugin_PREFS_NAME", Context.MODE_PRIVATE);
        String splashPicUrl = prefs.getString("dj_screen_pic_url", "");
        if (!TextUtils.isEmpty(splashPicUrl)) {
            File picDir = new File(getFilesDir(), "plugins_v3_data/downjoyimpl/cache");
            final File splashPicFile = new File(picDir, PackageUtil.md5(splashPicUrl));
            if (splashPicFile.exists() && splashPicFile.isFile()) {
                // Decoding is posted to the view, so it runs on the UI thread; if the file cannot
                // be decoded, decodeFile gives null and the image is cleared.
                ivInitView.post(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = BitmapFactory.decodeFile(splashPicFile.getAbsolutePath());
                        ivInitView.setImageBitmap(bitmap);
                    }
                });
            }
        }

        final LinearLayout layout = findViewById(getResourceId("dcn_splash_linear", "id"));

        // Once the header layout has a measured height, pushes the picture below it by setting its
        // top margin. The listener removes itself after the first call, so it runs only once; the
        // removal method differs before API 16. The cast requires the picture's parent to be a
        // RelativeLayout.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // 获取layout线性布局高度
                        int h = layout.getHeight();
                        // 获取ivInitView中的LayoutParams
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivInitView.getLayoutParams();
                        // For example, a header measured at 240 px gives the picture a top margin
                        // of 240 px.
                        lp.topMargin = h;
                        // 重新给ivInitView设置lp
                        ivInitView.setLayoutParams(lp);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // api16以后用这个
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                    }

                });
        ImageView splashAnim = findViewById(getResourceId("dcn_splash_img_frame", "id"));

        splashAnim.setImageResource(getResourceId("dcn_animation_splash", "drawable"));
        // The cast holds only if the drawable resource is an animation-list.
        AnimationDrawable drawable = (AnimationDrawable) splashAnim.getDrawable();
        drawable.start();

        TextView versionTv = findViewById(getResourceId("dcn_version_tv", "id"));
        String shellVersion = PackageUtil.getFullVersion(this);
        // Formats the version string resource with the shell version and the framework version
        // constant.
        versionTv.setText(getString(getResourceId("dcn_full_version", "string"), shellVersion, Dorrevik.FRAME_VERSION_NAME));

        initMessageView = findViewById(getResourceId("dcn_init_msg", "id"));
        initMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped retry span from leaving a colored block behind.
        initMessageView.setHighlightColor(Color.TRANSPARENT);

        handler = new Handler();
        // The version check runs on the main thread 200 ms after onCreate, once the views above
        // are set up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检查sdk的配置是否有效
                checkSdkVersion();
            }
        }, 200);
    }

    /**
     * Builds the same splash views as onCreate, leaving the cached picture lookup to
     * loadSplashPic.
     */
    private void initViews() {
        final ImageView ivInitView = findViewById(getResourceId("dcn_init_img", "id"));
        loadSplashPic(ivInitView);

        final LinearLayout layout = findViewById(getResourceId("dcn_splash_linear", "id"));

        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int h = layout.getHeight();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivInitView.getLayoutParams();
                        lp.topMargin = h;
                        ivInitView.setLayoutParams(lp);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }

                });
        ImageView splashAnim = findViewById(getResourceId("dcn_splash_img_frame", "id"));

        splashAnim.setImageResource(getResourceId("dcn_animation_splash", "drawable"));
        AnimationDrawable drawable = (AnimationDrawable) splashAnim.getDrawable();
        drawable.start();

        TextView versionTv = findViewById(getResourceId("dcn_version_tv", "id"));
        String shellVersion = PackageUtil.getFullVersion(this);
        versionTv.setText(getString(getResourceId("dcn_full_version", "string"), shellVersion, Dorrevik.FRAME_VERSION_NAME));

        initMessageView = findViewById(getResourceId("dcn_init_msg", "id"));
        initMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        initMessageView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Fills the config fields with the same precedence as onCreate: the CPINFO extra first, else
     * manifest meta-data. The extra branch leaves cpActivity as it was.
     */
    private void readCpInfo() {
        Bundle cpInfo = getIntent().getBundleExtra("CPINFO");
        if (cpInfo == null) {
            try {
                ActivityInfo appInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                merchantId = appInfo.metaData.getInt("MERCHANT_ID")+"";
                appId = appInfo.metaData.getInt("APP_ID")+"";
                appKey = appInfo.metaData.getString("APP_KEY");
                serverSeqNum = appInfo.metaData.getInt("SERVER_SEQ_NUM")+"";
                cpActivity = appInfo.metaData.getString("CP_ACTIVITY");
            } catch(PackageManager.NameNotFoundException | NullPointerException e) {
                e.printStackTrace();
                Log.e("gamesdk", "请检查星游AndroidMainfest参数配置：MERCHANT_ID，APP_ID，APP_KEY，SERVER_SEQ_NUM，CP_ACTIVITY");
            }
        } else {
            merchantId = cpInfo.getString("MERCHANT_ID");
            appId = cpInfo.getString("APP_ID");
            appKey = cpInfo.getString("APP_KEY");
            serverSeqNum = cpInfo.getString("SERVER_SEQ_NUM");
        }
    }

    /**
     * Back is swallowed, so the user cannot leave the loading screen, including while a
     * configuration error dialog is shown.
     */
    @Override
    public void onBackPressed() {
        // do nothing !
    }

    /**
     * 检查SDK版本匹配，通过后初始化
     */
    @SuppressWarnings("ConstantConditions")
    private void checkSdkVersion() {
        boolean checkSuccess = false;
        String error = "";

        try (InputStream is = getAssets().open("dorrevik_sdk_ver")) {
            Properties p = new Properties();
            p.load(is);
            String sdkVer = p.getProperty("sdkversion");
            if (!TextUtils.isEmpty(sdkVer)) {
                final String[] strings = sdkVer.split("\\.");
                // String.split never returns null, so only the length test matters. A trailing
                // dot, as in "4.8.5.", is dropped by split and gives three parts.
                if (strings == null || strings.length < 4) {
                    checkSuccess = false;
                } else {
                    String clientVer = strings[0] + "." + strings[1] + "." + strings[2];
                    String buildNumber = strings[3];
                    if ("4.8.5".equals(clientVer) && TextUtils.isDigitsOnly(buildNumber)) {
                        checkSuccess = true;
                    }
                }
            }

            if (!checkSuccess) {
                // A present but malformed file and a missing or unreadable file produce different
                // messages.
                error = "assets/dorrevik_sdk_ver文件配置错误";
            }

        } catch (IOException e) {
            error = "assets/dorrevik_sdk_ver文件缺失或配置错误";
            e.printStackTrace();
        }

        // On failure a non-cancelable dialog appears whose button only dismisses it. initSdk is
        // never called, so the activity stays on the splash screen.
        if (!checkSuccess) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            final AlertDialog dialog = builder.setCancelable(false)
                    .setTitle("配置错误")
                    .setMessage(error)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // do nothing
                        }
                    }).create();
            dialog.show();
            // Before Lollipop the dialog window background is made transparent after show, when
            // the window exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        } else {
            // 初始化
            initSdk();
        }

    }

    /**
     * Same cached-picture lookup as in onCreate: md5 of the stored URL under the files directory,
     * posted to the view so decoding happens on the UI thread.
     */
    private void loadSplashPic(final ImageView ivInitView) {
        SharedPreferences prefs = getSharedPreferences("plugin_PREFS_NAME", Context.MODE_PRIVATE);
        String splashPicUrl = prefs.getString("dj_screen_pic_url", "");
        if (!TextUtils.isEmpty(splashPicUrl)) {
            File picDir = new File(getFilesDir(), "plugins_v3_data/downjoyimpl/cache");
            final File splashPicFile = new File(picDir, PackageUtil.md5(splashPicUrl));
            if (splashPicFile.exists() && splashPicFile.isFile()) {
                ivInitView.post(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = BitmapFactory.decodeFile(splashPicFile.getAbsolutePath());
                        ivInitView.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }

    /**
     * Can be called from any thread; the text is always set on the UI thread. CharSequence is
     * accepted so spanned text keeps its spans.
     */
    private void showMessage(final CharSequence message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initMessageView.setText(message);
            }
        });
    }

    /**
     * The database and URL helpers are initialized before the update URL is built from appId,
     * appKey and serverSeqNum.
     */
    private void initSdk() {
        DatabaseUtil.init(SdkLoadActivity.this);
        PluginUpdateUrl.init(getApplicationContext());

        String url = PluginUpdateUrl.buildUpdateUrl(SdkLoadActivity.this, appId, appKey, serverSeqNum);
        Response.Listener<PluginUpdateInfo> listener = new Response.Listener<PluginUpdateInfo>() {
            @Override
            public void onResponse(PluginUpdateInfo info) {
                // An update is acted on only for code 2000, type 1 and a non-empty URL; any other
                // response goes straight to scheduleInit.
                if (info != null && info.getCode() == 2000
                        && info.getType() == 1
                        && !TextUtils.isEmpty(info.getUrl())) {
                    // 如果不是强制更新则对插件和框架做兼容性检测
                    if (info.getUpdateMode() != 1) {
                        File downloadDir = new File(getFilesDir().getParentFile(), "dorrevik");
                        File downFile = new File(downloadDir, "dorrevik.apk");
                        SdkLoader.LoadResult loadResult = SdkLoader.checkVersionCompatibility(SdkLoadActivity.this, downFile.getAbsolutePath());
                        if (loadResult != SdkLoader.LoadResult.SUCCESS) {
                            // 如果SDK与框架难以兼容，则强制下载插件
                            Log.e("gamesdk-shell", "当前插件与框架不兼容，修改为强制更新");
                            info.markForceUpdate();
                        }
                    }

                    // The download is started either way. In forced mode the method returns here,
                    // and initialization waits for downloadPlugin's onFinish. Otherwise the
                    // download continues in the background while scheduleInit runs at once.
                    downloadPlugin(info);
                    if (info.getUpdateMode() == 1) {
                        // 强制更新时不在此处初始化
                        return;
                    }
                }
                scheduleInit();
            }

        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.d("gamesdk-shell", "getPluginUpdate error", e);
                // A failed update request does not block startup: initialization goes ahead with
                // what is already installed.
                scheduleInit();
            }
        };
        RequestExecutor.execute(SdkLoadActivity.this,
                new GsonRequest<PluginUpdateInfo>(url, listener,
                        errorListener, PluginUpdateInfo.class));
    }

    private void downloadPlugin(final PluginUpdateInfo info) {
        //4.4以下替换为http
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            info.setUrl(info.getUrl().replaceFirst("https://", "http://"));
        }
        final File downloadDir = new File(getFilesDir().getParentFile(), "dorrevik");
        if (!downloadDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            downloadDir.mkdirs();
        }
        final File downFile = new File(downloadDir, PackageUtil.md5(info.getUrl()));
        final String downFilePath = downFile.getAbsolutePath();

        DownloadTask task = new DownloadTask();
        task.url = info.getUrl();
        task.name = info.getFileName();
        task.filePath = downFilePath;
        //开始下载
        DownloadManager.getInstance().download(task, new DownloadListener() {
            @Override
            public void onProgress(long currentLength, long maxLength) {
                if (info.getUpdateMode() == 1) {
                    // Percentage passed to the format string. For example, 512000 of 1024000 bytes
                    // gives 50.0. Progress is shown only in forced mode.
                    final String progress = getString(getResourceId("dcn_update_plugin_progress", "string"), currentLength * 100f / maxLength);
                    showMessage(progress);
                }
            }

            // md5 签名校验， 不通过就删除文件
            @Override
            public void onFinish(String path) {
                File downFile = new File(path);
                // 校验md5
                String downFileMd5 = PackageUtil.md5File(downFile);
                Log.d("shell", "downFile md5=" + downFileMd5);
                // The file md5 and the expected md5 are compared ignoring case. A mismatch shows
                // the retry message and deletes the file, and scheduleInit is not called, so in
                // forced mode the user must tap retry.
                if (!downFileMd5.equalsIgnoreCase(info.getMd5())) {
                    showErrorMessage("dcn_update_plugin_md5_failed");
                    downFile.delete();
                } else {
                    // 校验签名
                    String confirm = info.getSignMd5();
                    String downFileSign = PackageUtil.getApkSignatureMd5(SdkLoadActivity.this, downFile);
                    // The APK signing-certificate md5 must match the value from the server, also
                    // ignoring case.
                    if (!downFileSign.equalsIgnoreCase(confirm)) {
                        showErrorMessage("dcn_update_plugin_sign_failed");
                        downFile.delete();
                    } else {
                        final SdkLoader.LoadResult loadResult = SdkLoader.checkVersionCompatibility(SdkLoadActivity.this, path);
                        if (loadResult != SdkLoader.LoadResult.SUCCESS) {
                            Log.e("gamesdk-shell", "下载的插件和当前Sdk不兼容!, " + loadResult.message);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SdkLoadActivity.this, "下载的插件和当前Sdk不兼容!", Toast.LENGTH_LONG).show();
                                }
                            });
                            //noinspection ResultOfMethodCallIgnored
                            downFile.delete();
                            // In forced mode an incompatible download still leads to scheduleInit,
                            // so initialization continues with the existing plugin.
                            if (info.getUpdateMode() == 1) {
                                // 强制更新才提示
                                showMessage(SdkLoadActivity.this.getString(getResourceId("dcn_update_plugin_finish", "string")));
                                scheduleInit();
                            }
                        } else {
                            // 校验通过，保存插件
                            File plugin = new File(downloadDir, "dorrevik.apk");
                            // A failed rename is only logged; the temporary file is left in place
                            // and forced mode still proceeds to scheduleInit.
                            boolean success = downFile.renameTo(plugin);
                            if (!success) {
                                Log.e("gamesdk-shell", "rename plugin apk failed!!!");
                            }
                            if (info.getUpdateMode() == 1) {
                                // 强制更新才提示
                                showMessage(SdkLoadActivity.this.getString(getResourceId("dcn_update_plugin_finish", "string")));
                                scheduleInit();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
                // Outside forced mode a failed download is silent, since initialization has
                // already been scheduled.
                if (info.getUpdateMode() == 1) {
                    showErrorMessage("dcn_update_plugin_failed");
                }
            }

            // Messages appear only in forced mode. The last two characters of the string resource
            // become a colored, clickable retry link. For example, a 10-character string gets
            // spans on characters 8 and 9. The string needs at least two characters, or the start
            // index is negative.
            private void showErrorMessage(String stringName) {
                if (info.getUpdateMode() == 1) {
                    final String errorHint = SdkLoadActivity.this.getString(getResourceId(stringName,
                            "string"));

                    final int index = errorHint.length() - 2;
                    SpannableStringBuilder errorStringBuilder = new SpannableStringBuilder(errorHint);
                    ClickableSpan retrySpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            showMessage(getString(getResourceId("dcn_update_plugin_progress", "string"), 0f));
                            widget.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    downloadPlugin(info);
                                }
                            }, 500);
                        }
                    };
                    errorStringBuilder.setSpan(retrySpan, index, errorHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 末尾两个字符变成橙色
                    errorStringBuilder.setSpan(new ForegroundColorSpan(0xFFFF7800), index, errorHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    showMessage(errorStringBuilder);
                }
            }
        });
    }

    /**
     * Initializes the SDK 100 ms later on the main handler, passing the config fields and a
     * listener that decides where the app goes next.
     */
    private void scheduleInit() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Dorrevik.getInstance(SdkLoadActivity.this,
                        merchantId,appId,serverSeqNum,appKey,new ShellLoadListener() {
                    @Override
                    public void onInitComplete() {
                        // When cpActivity is set, it is loaded by class name and started, and this
                        // activity finishes. Any Throwable, such as an unknown class name, still
                        // finishes without starting anything.
                        if (cpActivity != null) {
                            try {
                                Class<?> aClass = Class.forName(cpActivity);
                                Intent intent = new Intent(SdkLoadActivity.this, aClass);
                                startActivity(intent);
                                finish();
                            } catch (Throwable e) {
                                e.printStackTrace();
                                finish();
                            }
                        } else {
                            // Without cpActivity, the pending listener is called once and then
                            // cleared, so it does not fire again; the activity finishes in both
                            // cases.
                            if (InitListenerHolder.pendingInitListener != null) {
                                InitListenerHolder.pendingInitListener.onInitComplete();
                                InitListenerHolder.pendingInitListener = null;
                            } else {
                                Log.e("gamesdk", "pendingInitListener == null !");
                            }
                            finish();
                        }
                    }

                    @Override
                    public void onMessage(final String msg) {
                        // Posted to the main handler; showMessage would move to the UI thread
                        // anyway.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(msg);
                            }
                        });

                    }

                    @Override
                    public void onSkip() {

                    }
                });
            }
        }, 100);
    }


    /**
     * Adds progress messages and a skip signal to the base init callback; the listener in
     * scheduleInit ignores onSkip.
     */
    public interface ShellLoadListener extends InitListener{
        void onMessage(String msg);
        void onSkip();
    }

}
