/*
 * onReceive is final and chooses the callback by the method extra. A missing or unknown method is
 * ignored, and a missing errorCode reads as 0.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the Baidu push SDK's receiver (no registry serves it): hands each push broadcast
 * (action ACTION_RECEIVE, the callback's name in EXTRA_METHOD, its arguments in extras named
 * like the parameters) to the matching callback.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String EXTRA_METHOD = "method";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String method = String.valueOf(intent.getStringExtra(EXTRA_METHOD));
        int errorCode = intent.getIntExtra("errorCode", 0);
        String requestId = intent.getStringExtra("requestId");
        switch (method) {
            case "onBind":
                onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("userId"),
                        intent.getStringExtra("channelId"), requestId);
                break;
            case "onUnbind":
                onUnbind(context, errorCode, requestId);
                break;
            case "onMessage":
                onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContentString"));
                break;
            case "onNotificationClicked":
            case "onNotificationArrived":
                String title = intent.getStringExtra("title");
                String description = intent.getStringExtra("description");
                String custom = intent.getStringExtra("customContentString");
                if (method.equals("onNotificationClicked")) {
                    onNotificationClicked(context, title, description, custom);
                } else {
                    onNotificationArrived(context, title, description, custom);
                }
                break;
            case "onSetTags":
                onSetTags(context, errorCode, intent.getStringArrayListExtra("successTags"),
                        intent.getStringArrayListExtra("failTags"), requestId);
                break;
            case "onDelTags":
                onDelTags(context, errorCode, intent.getStringArrayListExtra("successTags"),
                        intent.getStringArrayListExtra("failTags"), requestId);
                break;
            case "onListTags":
                onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
                break;
            default:
                break;
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
            String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
