/*
 * A process-wide singleton that records activities in the order they register and finishes them on
 * request.
 */
package com.garredex.watercar.employee.globe;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：一个Activity栈
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    /**
     * 添加Activity到堆栈（同一个只保存一次）
     */
    public void addActivity(Activity activity) {
        // contains compares with equals, which Activity does not override, so adding the same
        // instance again is ignored.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // Skipping an activity that is already finishing avoids calling finish on it twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void AppExit(Context context) {
        // Iterates over a copy because finishActivity removes entries during the loop, which would
        // otherwise throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            finishActivity(activity);
        }
    }
}
