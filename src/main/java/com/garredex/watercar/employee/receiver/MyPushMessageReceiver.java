/*
 * Handles Baidu push callbacks for the employee app. When binding succeeds, onBind posts the push
 * user and channel ids to the backend, but only once the app has a logged-in user id. onMessage
 * parses a pass-through JSON message into a PushMsg and shows a custom notification only if its
 * userId matches the stored "user_id". The notification opens MainActivity or LoginActivity
 * depending on the stored login flag. shwoNotify fills the builder and manager fields, and
 * clearNotify and clearAllNotify rely on shwoNotify having run first.
 */
package com.garredex.watercar.employee.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import cn.garredex.util.JsonUtil;
import cn.garredex.util.LogUtil;
import cn.garredex.util.SharedPreferenceUtil;
import cn.garredex.util.StringUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.activities.LoginActivity;
import com.garredex.watercar.employee.activities.MainActivity;
import com.garredex.watercar.employee.globe.MyApplication;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.util.ServerJson;
import com.garredex.watercar.employee.vo.PushMsg;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = "MyPushMessageReceiver";
	NotificationCompat.Builder mBuilder;
	/**
	 * Assigned only inside shwoNotify; before that it is null, so the clear methods need a
	 * notification to have been shown first.
	 */
	public NotificationManager mNotificationManager;
	/**
	 * Every notification is posted under this one id, so a new message replaces the previous
	 * notification instead of stacking.
	 */
	int notifyId = 101;

	/**
	 * 调用PushManager.startWork后，sdk将对push server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 Method onBind
	 * is invoked for the bind operation. <br>
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 * @return none
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		System.out.println("百度推送返回的信息------------->" + responseString);
		Log.d(TAG, responseString);

		// 绑定成功后，将绑定信息提交到服务器
		if (errorCode == 0) {
			// Only a successful bind (errorCode 0) is reported. postBindData further requires a
			// logged-in app user.
			postBindData(context, userId, channelId);
		}

	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);
		// Empty messages are ignored outright; only non-empty ones are parsed as PushMsg JSON.
		if (!TextUtils.isEmpty(message)) {
			PushMsg pushMsg = (PushMsg) JsonUtil.fromJson(message, PushMsg.class);

			// Unparseable messages and messages without a userId are silently dropped. For
			// example, a message for user "7" is shown only if SharedPreferences holds "7" under
			// "user_id".
			if (pushMsg == null || StringUtils.isEmpty(pushMsg.getUserId())) {
			} else if (pushMsg.getUserId().equals(SharedPreferenceUtil.getString(context, "user_id"))) {
				shwoNotify(context, pushMsg);
			}
		}
	}

	/**
	 * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);
		// A tap always opens MainActivity, whatever the login state. This differs from the target
		// chosen in shwoNotify.
		Intent intent = new Intent(context, MainActivity.class);// 要去的地方
		// NEW_TASK is needed because a receiver context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);

		// 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
		if (!TextUtils.isEmpty(customContentString)) {
			// The activity is already started, so bad JSON here is only printed and does not
			// affect navigation.
			try {
				JSONObject customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" customContent="
				+ customContentString;
		Log.d(TAG, notifyString);
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param successTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param successTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}

	/**
	 * 功能：向服务器端传递数据
	 */
	private void postBindData(Context context, String userId, String channelId) {
		// Sends the app's own user id together with the push ids. Before login,
		// MyApplication.userId is empty and nothing is posted.
		if (!StringUtils.isEmpty(MyApplication.userId)) {
			AjaxParams params = getServerParams(MyApplication.userId, userId, channelId);
			getDataFromServer(context, params);
		}
	}

	/**
	 * 功能：获取服务器请求参数
	 */
	private AjaxParams getServerParams(String id, String userId, String channelId) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("baiduUser", userId);
		params.put("baiduChannel", channelId);
		params.put("userType", "2");
		return params;
	}

	/**
	 * 功能：访问服务器获取数据
	 */
	private void getDataFromServer(Context context, AjaxParams params) {
		// Offline, newInstance returns null and the bind data is dropped without any retry.
		FinalHttp fh = MyFinalHttp.newInstance(context);
		if (fh != null) {
			// Form-encoded POST with no extra headers; the reply is routed to executeResult.
			fh.post(NetAccessAddress.getBaiduPushUri(), null, params, "application/x-www-form-urlencoded", new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(final String json) {
					executeResult(context, json);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Failures are only logged, and the binding is not resent.
					LogUtil.e(context, "errorNo:" + errorNo + ",strMsg:" + strMsg);
				}
			});
		}
	}

	/**
	 * 功能：处理从服务器上得到的数据
	 */
	private void executeResult(Context context, String json) {
		Object obj = ServerJson.parseJson(context, json, String.class);
		if (obj == null) {
		} else {
			if (obj instanceof String) {
				String result = (String) obj;
				if (result.equals("success")) {
				} else {
				}
			}
		}
	}

	/**
	 * 功能：清理指定的Notify消息
	 * 
	 * @param notifyId
	 */
	public void clearNotify(final int notifyId) {
		// Throws if mNotificationManager has not been set by shwoNotify yet.
		mNotificationManager.cancel(notifyId);
	}

	/**
	 * 功能：清理全部的Notify消息
	 */
	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

	/**
	 * 获得默认跳转
	 * 
	 * @param context
	 * @param flags
	 * @return
	 */
	public PendingIntent getDefalutIntent(Context context, int flags) {
		// Request code 1 with an empty Intent. shwoNotify replaces this intent with
		// resultPendingIntent before building.
		return PendingIntent.getActivity(context, 1, new Intent(), flags);
	}

	public void shwoNotify(Context context, PushMsg pushMsg) {
		// Custom layout: the app logo plus the PushMsg title and content.
		RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.notification_custom_builder);
		view_custom.setImageViewResource(R.id.notification_icon, R.drawable.ic_logo);
		view_custom.setTextViewText(R.id.notification_title, pushMsg.getTitle());
		view_custom.setTextViewText(R.id.notification_text, pushMsg.getContent());
		mBuilder = new NotificationCompat.Builder(context);
		// Auto-cancel removes the notification when it is tapped; not ongoing, so the user can
		// swipe it away.
		mBuilder.setContent(view_custom).setContentIntent(getDefalutIntent(context, 0))
		.setWhen(System.currentTimeMillis()).setTicker("有新消息").setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false).setSmallIcon(R.drawable.ic_logo).setAutoCancel(true);

		Class<? extends Activity> clazz = null;
		// The stored "isLogin" flag picks the target: true opens MainActivity, and false or
		// missing opens LoginActivity.
		if (SharedPreferenceUtil.getBoolean(context, "isLogin", false)) {
			clazz = MainActivity.class;
		} else {
			clazz = LoginActivity.class;
		}
		Intent resultIntent = new Intent(context, clazz);// 要去的地方
		// SINGLE_TOP reuses the activity if it is already at the top instead of stacking a copy.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT updates an existing matching PendingIntent
		// instead of creating another.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		Notification notify = mBuilder.build();
		// The custom view is assigned again after build so the built notification uses this
		// layout.
		notify.contentView = view_custom;
		// The manager is fetched here and kept in the field, which is what enables clearNotify and
		// clearAllNotify.
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notifyId, notify);

		// The sound is played separately after posting, on every shown message.
		playSound(context);
	}

	public void playSound(Context context) {
		// An android.resource URI built from the package name and the raw resource's integer id.
		String path = "android.resource://" + context.getPackageName() + "/" + R.raw.notify;
		Uri notification = Uri.parse(path);
		Ringtone r = RingtoneManager.getRingtone(context, notification);
		r.play();
	}

}
