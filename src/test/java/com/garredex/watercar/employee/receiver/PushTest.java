/*
 * Delivers push broadcasts to the app in the form its push receiver reads and checks what follows.
 * A message for the stored user raises notification 101 with its title, text and sound, and
 * tapping it opens the main screen. Messages for another user, or in a bad shape, raise none, and
 * after logout the notification opens login. Before each test, media playback is made to succeed
 * and the created player is captured.
 */
package com.garredex.watercar.employee.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.garredex.watercar.employee.AppTestCase;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.activities.LoginActivity;
import com.garredex.watercar.employee.activities.MainActivity;
import com.garredex.watercar.employee.globe.GlobalParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PushTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private MediaPlayer player;

    /** Delivers a push broadcast to the app as the push service does. */
    private void push(String method, String extra, String value) {
        // Setting the package keeps the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, method).putExtra(extra, value));
        // Runs the queued main-thread work, so the receiver has handled the broadcast before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        // Gives null when nothing was posted under id 101, which the malformed-message test relies
        // on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    private String target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /** The device can play sounds, and its ringer is not muted. */
    @Before
    public void soundOn() {
        // Every data source gets a 300 ms duration and no preparation delay; without media info,
        // Robolectric's player would not accept the source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Keeps the last player the app creates, so the test can read its source and state.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    @Test
    public void messageForTheStoredUserRaisesTheNotification() {
        login("10001", "123456");
        push("onMessage", "message", "{\"userId\":\"1\",\"title\":\"新任务\",\"content\":\"请到文三路洗车\"}");
        Notification notification = notification();
        // Inflates the notification's remote views into a real view so that its texts can be read.
        View view = notification.contentView.apply(app, null);
        assertEquals("新任务", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("请到文三路洗车", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());
        assertEquals(MainActivity.class.getName(), target(notification));
        // the sound: raw/notify, by the number the receiver writes out
        assertEquals(2131034112, R.raw.notify);
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.notify)),
                shadowOf(player).getDataSource());
        // STARTED shows that the sound was played, not only prepared.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        push("onNotificationClicked", "title", "新任务");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherUsersAndMalformedMessagesRaiseNone() {
        login("10001", "123456");
        push("onMessage", "message", "{\"userId\":\"2\",\"title\":\"t\",\"content\":\"c\"}");
        push("onMessage", "message", "新任务");
        push("onMessage", "message", "{\"title\":\"t\"}");
        // None of the three messages raises a notification: one carries another user's id, one is
        // plain text, and one is JSON without a user or content.
        assertNull(notification());
    }

    @Test
    public void loggedOutNotificationOpensLogin() {
        login("10001", "123456");
        GlobalParams.appContext.logOut();
        push("onMessage", "message", "{\"userId\":\"1\",\"title\":\"t\",\"content\":\"c\"}");
        // After logout the message still raises a notification, but its tap leads to the login
        // screen.
        assertEquals(LoginActivity.class.getName(), target(notification()));
    }
}
