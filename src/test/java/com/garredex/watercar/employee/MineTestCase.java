package com.garredex.watercar.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garredex.watercar.employee.activities.MainActivity;
import com.zxxk.kg.listview_test.listview.MyListView;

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

    /** Pulls the list to refresh and waits for the answer; the footer still offers 更多, tapped. */
    protected static void refreshThenLoadMore(Activity screen, MyListView list) {
        pullDown(list);
        TextView tips = (TextView) list.findViewById(cn.garredex.mylibrary.R.id.head_tipsTextView);
        waitUntil(() -> "下拉刷新".equals(tips.getText().toString()));
        TextView more = (TextView) screen.findViewById(R.id.more_id);
        assertEquals("更多", more.getText().toString());
        assertTrue(more.isClickable());
        more.performClick();
    }

    protected static int drawableRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

}
