/*
 * startWork answers at once with an onBind broadcast: errorCode 10001 for an empty key, otherwise
 * random ids kept in preferences so that they repeat. setNotificationBuilder only stores the
 * builder.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the Baidu push SDK's entry point (a push service can't be had): binding answers
 * at once with ids made for this device, sent to the app's receiver as the service would.
 */
public class PushManager {

    private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, "onBind");
        intent.putExtra("requestId", Long.toString(System.currentTimeMillis()));
        if (TextUtils.isEmpty(apiKey)) {
            intent.putExtra("errorCode", 10001);
        } else {
            SharedPreferences sp = context.getSharedPreferences("pushservice_device", Context.MODE_PRIVATE);
            if (!sp.contains("userId")) {
                Random random = new Random();
                sp.edit().putString("userId", Long.toString(Math.abs(random.nextLong() % 1000000000000000000L)))
                        .putString("channelId", Long.toString(Math.abs(random.nextLong() % 10000000000000000L))).commit();
            }
            intent.putExtra("errorCode", 0);
            intent.putExtra("appid", Integer.toString(Math.abs(apiKey.hashCode())));
            intent.putExtra("userId", sp.getString("userId", null));
            intent.putExtra("channelId", sp.getString("channelId", null));
        }
        context.sendBroadcast(intent);
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        builders.put(id, builder);
    }
}
