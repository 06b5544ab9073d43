package com.garredex.watercar.employee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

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

    protected static int drawableRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

}
