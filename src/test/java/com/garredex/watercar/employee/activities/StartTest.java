/*
 * Checks the splash screen: it sets up the global application context and the image loader, shows
 * the version label, moves on to login after a delay, and asks the launcher for a shortcut only
 * once. It also checks the update dialog that the test server can trigger. afterSplash advances
 * the main looper clock in 100 ms steps until the splash starts something, so the delay of at
 * least 3000 ms passes without real waiting. An offered update is either put off, letting the
 * splash go on to login, or downloaded and then refused and deleted when its signature does not
 * match the app's.
 */
package com.garredex.watercar.employee.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.garredex.watercar.employee.AppTestCase;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

public class StartTest extends AppTestCase {

    /** Lets the splash's delayed step run, in 100 ms steps, until it starts the next screen. */
    private static Intent afterSplash(SplashActivity splash) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            // idleFor moves the looper's clock forward 100 ms and runs the tasks that became due.
            // Without it the splash's delayed step would never run in the test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The assignment keeps the intent found inside the lambda so it can be returned after
            // waitUntil ends.
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private static AlertDialog updateDialog() {
        // The dialog appears only after the version check reply arrives, so the test polls for it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsVersionAndOpensLoginAfterTheSplash() {
        long begin = SystemClock.uptimeMillis();
        SplashActivity splash = start(SplashActivity.class, intent(SplashActivity.class));
        assertSame(RuntimeEnvironment.getApplication(), GlobalParams.appContext);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("版本号：1.0", ((TextView) splash.findViewById(R.id.txtvi_splash_version)).getText().toString());

        Intent next = afterSplash(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The looper clock moves only through idleFor, so 3000 ms of uptime shows the splash
        // waited at least that long before starting login.
        assertTrue(SystemClock.uptimeMillis() - begin >= 3000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(splash.isFinishing());

        // the launcher is asked for a shortcut to this app's start once
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        Intent shortcut = broadcasts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), shortcut.getComponent().getClassName());
        // Starting the splash a second time sends no new broadcast; the count stays at one.
        start(SplashActivity.class, intent(SplashActivity.class));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void newerVersionPutOff() {
        // Version 2 is newer than the app's 1.0, so the splash shows the update dialog and holds
        // back the next screen.
        server.setUpdate(2, "修复了若干问题", null);
        SplashActivity splash = start(SplashActivity.class, intent(SplashActivity.class));
        AlertDialog dialog = updateDialog();
        assertEquals("提示升级", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The negative button puts the update off and lets the delayed step go on to login.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), afterSplash(splash).getComponent().getClassName());
    }

    @Test
    public void downloadNotSignedLikeTheAppIsRejected() {
        // The download is checked in the external storage directory, which must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the resources apk the build makes: this app's package, but unsigned
        server.setUpdate(2, "新版本", new File("target/resources.ap_"));
        SplashActivity splash = start(SplashActivity.class, intent(SplashActivity.class));
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        TextView progress = (TextView) splash.findViewById(R.id.txtvi_update_info);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Progress reads 100%, so the package was rejected after a complete download. The file is
        // then no longer in external storage.
        assertEquals("下载进度：100%", progress.getText().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "car_employer.apk").exists());
        assertEquals(LoginActivity.class.getName(), afterSplash(splash).getComponent().getClassName());
    }
}
