package com.garredex.watercar.employee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garredex.watercar.employee.activities.MainActivity;

/** Tests that start from the main screen's rules or mine tab, logged in as a seed employee. */
public abstract class MineTestCase extends AppTestCase {

    protected MainActivity main;

    /** Logs in, opens the main screen and clicks the tab (R.id.tab_rb_c rules, tab_rb_d mine). */
    protected MainActivity tab(String number, String password, int tab) {
        login(number, password);
        main = start(MainActivity.class, intent(MainActivity.class));
        main.findViewById(tab).performClick();
        waitUntil(() -> true);
        return main;
    }

    /** Clicks a row of the shown tab; the screen it opens, started. */
    protected <T extends Activity> T open(int row, Class<T> screen) {
        main.findViewById(row).performClick();
        Intent next = nextStarted(main);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A server photo (64x48) is shown rather than a placeholder. */
    protected static boolean loaded(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64
                && ((BitmapDrawable) d).getBitmap().getHeight() == 48;
    }

    protected static int drawableRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Pulls the list down by a finger's 400 px and lets go. */
    protected static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 410; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
        waitUntil(() -> true);
    }
}
