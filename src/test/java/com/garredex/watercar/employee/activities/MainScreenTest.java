/*
 * Tests the main screen: tab switching, restoring state after recreation, the index extra and the
 * Back-to-exit behaviour. shown() finds the single fragment that is visible and fails if two are
 * visible. The first test also waits for the push binding to reach the server's employee record.
 * The exit test swaps in a SecurityManager so System.exit throws instead of ending the JVM, then
 * restores the old one.
 */
package com.garredex.watercar.employee.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.garredex.watercar.employee.AppTestCase;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.framents.MyMainFragment;
import com.garredex.watercar.employee.framents.MyOrderMainFragment;
import com.garredex.watercar.employee.framents.MyTaskMainFragment;
import com.garredex.watercar.employee.framents.RuleMainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

public class MainScreenTest extends AppTestCase {

    /**
     * Null entries in the fragment list are skipped. Any fragment that is added and not hidden
     * counts, and a second one fails the assertion.
     */
    private static Fragment shown(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                assertTrue("one fragment shown", shown == null);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void tabsShowTheirFragmentsAndPushIsStarted() {
        login("10001", "123456");
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        assertTrue(shown(main) instanceof MyTaskMainFragment);
        // The shown fragment must sit in the tab_content container.
        assertEquals(R.id.tab_content, shown(main).getId());

        // Visiting the tabs in the order b, c, d, a ends on the first tab again. This also covers
        // returning to a fragment that was hidden earlier.
        int[] tabs = {R.id.tab_rb_b, R.id.tab_rb_c, R.id.tab_rb_d, R.id.tab_rb_a};
        Class<?>[] fragments = {MyOrderMainFragment.class, RuleMainFragment.class, MyMainFragment.class, MyTaskMainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // An always-true wait lets the fragment transaction started by the click run.
            waitUntil(() -> true);
            assertEquals(fragments[i], shown(main).getClass());
        }

        // the push service bound this device and the binding reached the server
        waitUntil(() -> !server.employee("1").baiduChannel.isEmpty());
        // The binding stores user type "2" together with a non-empty push user and channel.
        assertEquals("2", server.employee("1").userType);
        assertFalse(server.employee("1").baiduUser.isEmpty());
    }

    @Test
    public void theSystemRecreatesTheTaskAndOrderTabs() {
        login("10001", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
        main.get().findViewById(R.id.tab_rb_b).performClick();
        waitUntil(() -> true);
        // The screen is recreated after the order tab was opened, so both the task fragment and
        // the order fragment are restored by the system.
        main.recreate();
        int lists = 0;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // The order fragment's list is my_order_listview and the others use my_task_listview.
            // Fragments without a view give null and are skipped.
            ListView list = f == null || f.getView() == null ? null
                    : f.getView().findViewById(f instanceof MyOrderMainFragment ? R.id.my_order_listview : R.id.my_task_listview);
            if (list != null) {
                lists++;
                // Each restored list must fill again with 7 rows.
                waitUntil(() -> list.getAdapter().getCount() == 7);
            }
        }
        assertTrue(lists >= 2);
    }

    @Test
    public void indexExtraPicksTheFirstTab() {
        login("10001", "123456");
        // index 1 selects the orders tab when the screen opens.
        MainActivity main = start(MainActivity.class, intent(MainActivity.class).putExtra("index", 1));
        assertTrue(shown(main) instanceof MyOrderMainFragment);
    }

    @Test
    public void backTwiceWithinASecondExits() {
        login("10001", "123456");
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        // The first Back only shows a toast and leaves the screen open.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission check but turns System.exit into a
        // SecurityException, so the test survives the exit and can inspect its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("the second Back ends the process");
        } catch (SecurityException e) {
            // The process would have exited with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The old manager is restored even if an assertion fails, so later tests can exit
            // normally.
            System.setSecurityManager(before);
        }
        // The screen is finished before the exit call.
        assertTrue(main.isFinishing());
    }
}
