/*
 * Runs at process start: it publishes itself as GlobalParams.appContext, restores the stored user
 * id if the saved login flag is true, and configures the universal image loader and the shared
 * display options. It keeps an in-memory key-value cache. The user object is the exception, since
 * it is saved through SharedPreferenceUtil under "user_info", so it outlives the process. The
 * login flag is held both in a field and in preferences, and setLogin and logOut update both.
 */
package com.garredex.watercar.employee.globe;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import cn.garredex.util.SharedPreferenceUtil;
import cn.garredex.util.StringUtils;

import com.garredex.watercar.employee.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Hashtable;

public class MyApplication extends Application {

    /**
     * Built once in onCreate; getImageOptions returns null before that.
     */
    private static DisplayImageOptions mOptions;
    /**
     * In-memory copy only; isLogin reads the flag from preferences, not from this field.
     */
    public boolean mLogin = false;//Employee登陆标识
    /**
     * Set only at startup and only when the saved login flag is true; setLogin stores the id in
     * preferences but does not change this field.
     */
    public static String userId;

    /**
     * 缓存内存
     */
    private Hashtable<String, Object> mCacheRegion = new Hashtable<String, Object>();
    /**
     * Read and written only through isDownload and setDownload.
     */
    private static boolean isDownload = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, before the preferences read and the image setup.
        GlobalParams.appContext = this;
        // A new process that finds the saved login gets the stored user id back.
        if (isLogin()) {
            userId = SharedPreferenceUtil.getString(this, AppConstant.PRE_USER_ID);
        }

        //初始化ImageLoader
        initImageLoader(getApplicationContext());
        initImageOptions();
    }

    @Override
    public void onTerminate() {
        //退出程序前，改变用户登录标记
        logOut();
        super.onTerminate();
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recently requested image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.threadPoolSize(3);
        config.writeDebugLogs();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    public static void initImageOptions() {
        // RGB_565 decodes bitmaps at two bytes per pixel instead of four.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading)
                .showImageForEmptyUri(R.drawable.image_empty)
                .showImageOnFail(R.drawable.image_error).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions getImageOptions() {
        return mOptions;
    }

    /**
     * 清空缓存
     */
    public void clearAppCache() {
        // Clears only the table; the user saved in preferences remains.
        mCacheRegion.clear();
    }

    /**
     * 添加缓存内存
     */
    public void setMemCache(String key, Object value) {
        // Null values are ignored, so a key cannot be removed by setting it to null.
        if (value != null) {
            // The user key goes to preferences, not to the table.
            if (key.equals(AppConstant.MEMCACHE_USER)) {
                //缓存用户信息
                SharedPreferenceUtil.saveObject(MyApplication.this, "user_info", value);
            } else {
                mCacheRegion.put(key, value);
            }
        }
    }

    /**
     * 获取缓存内存
     */
    public Object getMemCache(String key) {
        Object obj = null;
        // The user key is always read from preferences, never from the table.
        if (key.equals(AppConstant.MEMCACHE_USER)) {
            //获取用户信息
            return SharedPreferenceUtil.readObject(MyApplication.this, "user_info");
        } else {
            obj = mCacheRegion.get(key);
        }
        return obj;
    }

    /**
     * 获取已登陆标识
     */
    public boolean isLogin() {
        // Returns false when the flag has never been saved.
        return SharedPreferenceUtil.getBoolean(this, AppConstant.PRE_LOGIN, false);
    }

    /**
     * 设置已登陆标识
     *
     * @param login  标识
     * @param userId 用户ID
     */
    public void setLogin(boolean login, String userId) {
        mLogin = login;
        SharedPreferenceUtil.putBoolean(this, AppConstant.PRE_LOGIN, login);
        // An empty id leaves the stored id unchanged, so setLogin(false, "") keeps the last id.
        if (!StringUtils.isEmpty(userId)) {
            SharedPreferenceUtil.putString(this, AppConstant.PRE_USER_ID, userId);
        }
    }

    /**
     * 退出登录状态
     */
    public void logOut() {
        mLogin = false;
        // Only the flag is cleared; the stored user id and "user_info" stay.
        SharedPreferenceUtil.putBoolean(this, AppConstant.PRE_LOGIN, false);
    }

    public static boolean isDownload() {
        return isDownload;
    }

    public static void setDownload(boolean isDownload) {
        MyApplication.isDownload = isDownload;
    }

}
