/*
 * Checks the login screen in four cases. The seeded employee reaches the main screen and has the
 * user cache, user id and login flag set. A blank number or password is refused on the screen. A
 * wrong password gets the server's error toast and leaves the login state unset. A stored login
 * skips the form. fill starts a new LoginActivity on every call, so each case begins from an empty
 * form.
 */
package com.garredex.watercar.employee.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garredex.watercar.employee.AppTestCase;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.globe.MyApplication;
import com.garredex.watercar.employee.vo.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

    @Test
    public void seedEmployeeLogsIn() {
        Intent next = login("10001", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The user is cached in memory under "user". Number 10001 maps to id "1", and the same id
        // goes into the static MyApplication.userId.
        User user = (User) GlobalParams.appContext.getMemCache("user");
        assertEquals("1", user.getId());
        assertEquals("张伟", user.getRealName());
        assertEquals("1", MyApplication.userId);
        assertTrue(GlobalParams.appContext.isLogin());
    }

    private static LoginActivity fill(String number, String password) {
        LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_employee_number)).setText(number);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        // A single space counts as an empty employee number.
        fill(" ", "123456");
        assertEquals("工号不能为空", ShadowToast.getTextOfLatestToast());
        fill("10001", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        LoginActivity login = fill("10001", "654321");
        waitForToast("工号或密码错误");
        // After a wrong password no screen is started, and neither the login flag nor the cached
        // user is set.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(GlobalParams.appContext.isLogin());
        assertNull(GlobalParams.appContext.getMemCache("user"));
    }

    @Test
    public void loggedInOpensTheMainScreenAtOnce() {
        // Setting only the login flag and id, with no cached user, is enough for the screen to
        // forward to the main screen and finish.
        GlobalParams.appContext.setLogin(true, "1");
        LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
