/*
 * Checks rows on the mine and rules tabs, opened through tab with one of two user and password
 * pairs. The region manager row dials the phone stored for 10001, but for 10002, which has none,
 * it only shows a toast. The logout row asks first in a dialog, and only its positive button
 * clears the login flag and opens login. Each rule row opens the same under-construction page.
 */
package com.garredex.watercar.employee.framents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.garredex.watercar.employee.MineTestCase;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.activities.ConstructingActivity;
import com.garredex.watercar.employee.activities.LoginActivity;
import com.garredex.watercar.employee.globe.GlobalParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MineTabTest extends MineTestCase {

    @Test
    public void regionManagerRowDialsTheStoredManagerPhone() {
        tab("10001", "123456", R.id.tab_rb_d).findViewById(R.id.link_region_manager).performClick();
        // nextStarted reads the intent started from main, the screen the tab was opened on.
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is the manager phone stored for user 10001.
        assertEquals("tel:13900000009", dial.getDataString());
    }

    @Test
    public void regionManagerRowWithoutAManagerPhoneSaysSo() {
        tab("10002", "654321", R.id.tab_rb_d).findViewById(R.id.link_region_manager).performClick();
        // User 10002 has no manager phone, so only a toast appears and nothing is dialed.
        assertEquals("区经理联系电话暂时没有", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static AlertDialog dialog() {
        // The wait loops below poll the latest alert dialog to see it close.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog logoutDialog() {
        main.findViewById(R.id.exit_login).performClick();
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出登录吗？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void logoutAsksThenClearsTheFlagAndOpensLogin() {
        tab("10001", "123456", R.id.tab_rb_d);
        // The negative button keeps the user logged in and starts nothing.
        logoutDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !dialog().isShowing());
        assertTrue(GlobalParams.appContext.isLogin());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The positive button clears the login flag and starts the login screen.
        logoutDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog().isShowing());
        assertFalse(GlobalParams.appContext.isLogin());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void everyRuleRowOpensTheUnderConstructionPage() {
        tab("10001", "123456", R.id.tab_rb_c);
        // Every one of the five rows leads to a page with the same title, so they all share one
        // placeholder screen.
        for (int row : new int[] {R.id.rule_reward, R.id.rule_dictionary, R.id.rule_water_things,
                R.id.rule_questions, R.id.rule_operations}) {
            assertEquals("建设中", text(open(row, ConstructingActivity.class), R.id.top_title));
        }
    }
}
