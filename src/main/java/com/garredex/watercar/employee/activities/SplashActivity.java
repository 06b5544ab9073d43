/*
 * Startup screen that shows the installed version name, installs a launcher shortcut once, and
 * asks the server for the latest version code on every resume. If the server's code is higher, a
 * dialog offers to download the new APK to external storage. The download is checked for the same
 * package name and signing certificates as this app and then handed to the installer. Every other
 * outcome schedules entry to the login page, delayed so the splash stays visible about three
 * seconds counted from onResume; enterHome's finishing check stops a second scheduled entry from
 * opening login twice.
 */
package com.garredex.watercar.employee.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.garredex.util.ApplicationUtil;
import cn.garredex.util.LogUtil;
import cn.garredex.util.SharedPreferenceUtil;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.views.TitleBarView;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    protected static final int SHOW_UPDATE_DIALOG = 1000;
    protected static final int ENTER_HOME = 1001;
    protected static final int NETWORK_ERROR = 1003;
    protected static final int JSON_ERROR = 1004;
    protected static final String TAG = "SplashActivity";
    /**
     * Set from the server reply in checkUpdate before showUpdateDialog reads them for the message
     * and the download URL.
     */
    protected String description;
    private String apkurl;
    /**
     * Stamped in onResume; getWaitingEnoughTime measures the elapsed time against it.
     */
    long startTime;
    /**
     * Minimum time the splash stays on screen, in milliseconds.
     */
    private static final long durationTime = 3000;
    private TextView mTxtViSplashVersion;
    private TextView mTxtViUpdateInfo;

    /**
     * Layout and shortcut setup run once per creation, while the update check runs in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        mTxtViSplashVersion = (TextView) findViewById(R.id.txtvi_splash_version);
        mTxtViSplashVersion.setText("版本号：" + getVersion());
        mTxtViUpdateInfo = (TextView) findViewById(R.id.txtvi_update_info);
        installShortCut();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taken before the network check so that the server's response time counts toward the
        // three seconds.
        startTime = System.currentTimeMillis();
        checkUpdate();
    }

    //获取版本名
    private String getVersion() {
        // The version name is only display text; getVersionCode below supplies the integer that is
        // compared with the server's.
        return ApplicationUtil.getPackageInfo(getApplicationContext()).versionName;
    }

    //获取版本号
    private int getVersionCode() {
        return ApplicationUtil.getPackageInfo(getApplicationContext()).versionCode;
    }

    // 延时进入主页面
    private void postDelayEnterActivity() {
        // The Handler is created on the main thread, so enterHome runs there after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enterHome();
            }
        }, getWaitingEnoughTime());
    }

    // 获取最短的延时时间
    private long getWaitingEnoughTime() {
        long endTime = System.currentTimeMillis();
        // Example: a reply 1200 ms after resume gives 3000 - 1200 = 1800 ms of extra wait; a reply
        // after 4500 ms gives -1500, which is clamped to 0 so login opens at once.
        long dTime = durationTime - (endTime - startTime);
        if (dTime <= 0) dTime = 0;
        return dTime;
    }

    /**
     * 快捷方式
     */
    private void installShortCut() {
        // The broadcast goes out only while the "shortcut" preference is false, and the flag is
        // set true right after sending, so later launches skip this.
        boolean shortcut = SharedPreferenceUtil.getBoolean(SplashActivity.this, "shortcut", false);
        if (!shortcut) {
            //发送广播
            Intent intent = new Intent();
            // The launcher receives this action and builds the shortcut from the name, icon and
            // target-intent extras set below.
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            //快捷方式的名称
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
            //快捷方式的图标
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            // 快捷方式点击后启动的页面
            Intent shortcutIntent = new Intent();
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The shortcut reopens this splash screen, so launching from it repeats the version
            // check.
            shortcutIntent.setClassName(this.getPackageName(), SplashActivity.class.getName());
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            // 意图广播快捷方式
            sendBroadcast(intent);
            SharedPreferenceUtil.putBoolean(this, "shortcut", true);
        }
    }

    // 显示升级对话框
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示升级");
        // Dismissing the dialog with back counts as declining and still schedules entry to login.
        builder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelApkDown(dialog);
                    }
                }
        );

        builder.setMessage(description);
        // 立刻升级
        builder.setPositiveButton("立刻升级",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download proceeds only when external storage is mounted, because the
                        // APK is written there.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            FinalHttp fh = MyFinalHttp.newInstance(getApplicationContext());
                            // 下载
                            if (fh != null) {
                                fh.download(apkurl, // 下载路径
                                        getApkDownFilePath(getVersion()),   //下载保存的地址
                                        new AjaxCallBack<File>() {

                                            @Override
                                            public void onFailure(Throwable t,
                                                                  int errorNo, String strMsg) {
                                                super.onFailure(t, errorNo, strMsg);
                                                LogUtil.d(SplashActivity.this, strMsg);
                                                // Shows the raw throwable, error code and message,
                                                // then continues to login as if no update existed.
                                                ToastUtil.showToast(getApplicationContext(), "t--" + t + "--errorNo---" + errorNo + "--strMsg---" + strMsg);
                                                postDelayEnterActivity();
                                            }

                                            @Override
                                            public void onLoading(long count,
                                                                  long current) {
                                                super.onLoading(count, current);
                                                mTxtViUpdateInfo.setVisibility(View.VISIBLE);
                                                // The multiplication is done in long before the
                                                // cast, so large byte counts do not overflow; for
                                                // example, 2,500,000 of 10,000,000 bytes gives 25.
                                                int progress = (int) (100L * current / count);
                                                mTxtViUpdateInfo.setText("下载进度：" + progress + "%");
                                            }

                                            @Override
                                            public void onSuccess(File file) {
                                                super.onSuccess(file);
                                                // Installs only when the archive matches the running
                                                // app's package name and signatures; otherwise the
                                                // file is deleted and startup continues.
                                                if (hasSameSignature(file)) {
                                                    // No entry to login is scheduled on this path; the
                                                    // installer takes over.
                                                    ApplicationUtil.installApk(getApplicationContext(), file);
                                                } else {
                                                    file.delete();
                                                    ToastUtil.showToast(getApplicationContext(), "安装包校验失败");
                                                    postDelayEnterActivity();
                                                }
                                            }
                                        });
                            } else {
                                ToastUtil.showToast(getApplicationContext(), R.string.network_not_connected);
                                postDelayEnterActivity();
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(),
                                    "没有sdcard，请安装上再试");
                            postDelayEnterActivity();
                        }
                    }
                });

        // 下次再说
        builder.setNegativeButton("下次再说",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelApkDown(dialog);
                    }
                });
        builder.show();
    }

    //进入主页面
    protected void enterHome() {
        // A check made again on resume may schedule a second entry; login opens once.
        if (isFinishing()) return;
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back from login does not
        // return here.
        finish();
    }

    /**
     * 从网络获取版本信息
     */
    private void checkUpdate() {
        FinalHttp fh = MyFinalHttp.newInstance(getApplicationContext());
        if (fh != null) {
            // 设置重试次数
            fh.configRequestExecutionRetryCount(1);
            //从服务端获取响应的json数据
            fh.get(NetAccessAddress.getApkDownURI(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    t.printStackTrace();
                    postDelayEnterActivity();
                }

                @Override
                public void onSuccess(String updateInfo) {
                    super.onSuccess(updateInfo);
                    try {
                        JSONObject json = new JSONObject(updateInfo);
                        // The version arrives as a string and is parsed here; a non-numeric value
                        // lands in the NumberFormatException branch.
                        int version = Integer.parseInt(json.getString("version"));
                        description = (String) json.get("description");
                        apkurl = (String) json.get("apkurl");
                        // Example: an installed code of 5 with a server code of 5 enters login,
                        // while a server code of 6 shows the dialog; equal codes never prompt.
                        if (getVersionCode() >= version) {
                            // 当前版本大于等于服务器版本，不更新,进入主页面
                            postDelayEnterActivity();
                        } else {
                            // 有更新，显示升级提示对话框
                            LogUtil.d(TAG, "显示升级的对话框");
                            showUpdateDialog();
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // A malformed reply falls back to normal startup after showing an error
                        // toast.
                        postDelayEnterActivity();
                        ToastUtil.showToast(getApplicationContext(), R.string.error_json);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.network_not_connected);
            postDelayEnterActivity();
        }
    }

    /**
     * 取消安装APK
     */
    private void cancelApkDown(DialogInterface dialog) {
        // Shared by the cancel listener and the "later" button, so both ways of dismissing the
        // dialog lead to login.
        dialog.dismiss();
        postDelayEnterActivity();
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean hasSameSignature(File apk) {
        if (apk == null) return false;
        PackageManager pm = getPackageManager();
        // getPackageArchiveInfo reads the downloaded file without installing it; null means the
        // file could not be parsed as an APK.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so the
            // download must carry the same certificates as the installed app.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取软件下载路径
     *
     * @param apkVersion 软件版本信息
     */
    private String getApkDownFilePath(String apkVersion) {
        // Every download targets the same fixed file name in the external storage root.
        return new File(Environment.getExternalStorageDirectory(), "car_employer.apk").getPath();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected Drawable getTitlebarRightImage() {
        return null;
    }

    @Override
    public void onTitlebarRightListener(TitleBarView titleBarView) {

    }

    @Override
    public void onTitlebarLeftListener(TitleBarView titleBarView) {

    }
}
