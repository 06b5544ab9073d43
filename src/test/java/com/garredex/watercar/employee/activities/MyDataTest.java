/*
 * Covers the screens under the "mine" tab: personal information, ranking, overtime, password and
 * phone changes, and location. Most tests log in through tab and open a screen with open and its
 * button id. Others start a screen directly to test a missing or partly restored login. Results
 * are checked on screen and in the test server's employee, reservation and overtime records.
 * password and phone fill their form, click submit and return the same screen, so several refusals
 * can be tried on one instance.
 */
package com.garredex.watercar.employee.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.garredex.watercar.employee.MineTestCase;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.globe.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import carwash.backend.Overtime;
import cn.garredex.util.Md5;

public class MyDataTest extends MineTestCase {

    /**
     * This matches the "yyyy-MM-dd HH:mm:ss" shape of the server's reservation times.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Test
    public void informationShowsTheStoredUserAndPhoto() {
        tab("10001", "123456", R.id.tab_rb_d);
        MyInfomationActivity info = open(R.id.my_information, MyInfomationActivity.class);
        // ids and values pair up by index, so both arrays must stay the same length (10 each).
        int[] ids = {R.id.my_name, R.id.my_work_number, R.id.my_department, R.id.my_position, R.id.my_province,
                R.id.my_city, R.id.my_sex, R.id.my_idcard_number, R.id.my_service_area, R.id.my_phone};
        String[] values = {"张伟", "10001", "洗车部", "洗车员", "浙江省", "杭州市", "男", "330100199001011234", "西湖区",
                "13800000001"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(info, ids[i]));
        }
        ImageView photo = (ImageView) info.findViewById(R.id.employee_photo);
        // Employee 10001 has a photo, and it must finish loading into the view.
        waitUntil(() -> loaded(photo));
    }

    @Test
    public void informationWithoutUserOrPhoto() {
        // Started with nobody logged in, the screen shows a toast, starts LoginActivity and
        // finishes.
        MyInfomationActivity info = start(MyInfomationActivity.class, intent(MyInfomationActivity.class));
        assertEquals(info.getString(R.string.login_again), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        assertTrue(info.isFinishing());

        tab("10002", "654321", R.id.tab_rb_d);
        info = open(R.id.my_information, MyInfomationActivity.class);
        assertEquals("李娜", text(info, R.id.my_name));
        // Employee 10002 has no photo, so the placeholder drawable stays.
        assertEquals(R.drawable.ic_my_photo, drawableRes((ImageView) info.findViewById(R.id.employee_photo)));
    }

    @Test
    public void rankingPlacesTheEmployeeByFinishedWashes() {
        // Reservation 203 gets a wash end time of now, so employee 2 finishes one wash in every
        // period. That places employee 1 second for week, month, season and year alike.
        server.reservation("203").waterEnd = LocalDateTime.now().format(TIME); // employee 2 finished one now
        tab("10001", "123456", R.id.tab_rb_d);
        MyRankingActivity ranking = open(R.id.my_ranking, MyRankingActivity.class);
        waitUntil(() -> "第2名".equals(text(ranking, R.id.ranking_week_num)));
        assertEquals("第2名", text(ranking, R.id.ranking_month_num));
        assertEquals("第2名", text(ranking, R.id.ranking_season_num));
        assertEquals("第2名", text(ranking, R.id.ranking_year_num));
        assertEquals("张伟", text(ranking, R.id.my_name));
    }

    @Test
    public void rankingLeftWhileLoadingClosesItsDialog() {
        tab("10001", "123456", R.id.tab_rb_d);
        main.findViewById(R.id.my_ranking).performClick();
        ActivityController<MyRankingActivity> ranking = Robolectric.buildActivity(MyRankingActivity.class,
                nextStarted(main));
        // Holding the server's monitor keeps its answer back, so the loading dialog is still
        // showing when the screen is destroyed.
        synchronized (server) { // the server answers only after the screen is gone
            ranking.setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Destroying the screen must dismiss its dialog, not leave it showing over nothing.
            ranking.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
        // Once the monitor is released, the late answer is still written into the destroyed
        // screen's views, and the wait ends when it arrives.
        waitUntil(() -> !text(ranking.get(), R.id.ranking_week_num).isEmpty()); // the late answer
    }

    @Test
    public void overtimeSendsTodaysEndTime() {
        tab("10001", "123456", R.id.tab_rb_d);
        MyExtendsWorkTimeActivity overtime = open(R.id.my_over_time, MyExtendsWorkTimeActivity.class);
        NumberPicker hours = (NumberPicker) overtime.findViewById(cn.garredex.mylibrary.R.id.time_hours);
        // The hour picker runs from 0 to 20.
        assertEquals(0, hours.getMinValue());
        assertEquals(20, hours.getMaxValue());
        hours.setValue(20);
        ((NumberPicker) overtime.findViewById(cn.garredex.mylibrary.R.id.time_minutes)).setValue(30);
        ((EditText) overtime.findViewById(R.id.tv_add_work_cause)).setText("客户较多");
        overtime.findViewById(R.id.btn_submit).performClick();

        waitForToast("申请加班成功");
        assertTrue(overtime.isFinishing());
        Overtime recorded = server.overtimes().get(0);
        assertEquals("1", recorded.employeeId);
        // The end time is today's date with the picked 20:30. The seconds can be any two digits.
        assertTrue(recorded.endTime, recorded.endTime.matches(LocalDate.now() + " 20:30:\\d\\d"));
        assertEquals("客户较多", recorded.cause);
    }

    private static UpdatePasswordActivity password(UpdatePasswordActivity screen, String old, String fresh,
            String confirm) {
        ((EditText) screen.findViewById(R.id.edit_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.edit_new_password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edit_confirm_password)).setText(confirm);
        screen.findViewById(R.id.btn_update).performClick();
        return screen;
    }

    @Test
    public void passwordChangeIsNeededByTheNextLogin() {
        tab("10001", "123456", R.id.tab_rb_d);
        // The arguments are the old password, the new one and its confirmation.
        UpdatePasswordActivity screen = password(open(R.id.my_update_password, UpdatePasswordActivity.class),
                "123456", "abc789", "abc789");
        waitForToast("修改密码成功");
        assertTrue(screen.isFinishing());

        // After logging out, the old password is refused and the new one reaches the main screen.
        GlobalParams.appContext.logOut();
        LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_employee_number)).setText("10001");
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("工号或密码错误");
        assertEquals(MainActivity.class.getName(), login("10001", "abc789").getComponent().getClassName());
    }

    @Test
    public void passwordRefusals() {
        login("10001", "123456");
        // This is the latest dialog before any refusal. A request from a refused case would show a
        // new progress dialog, which assertSame below would catch.
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        UpdatePasswordActivity screen = start(UpdatePasswordActivity.class, intent(UpdatePasswordActivity.class));
        // Each case holds old, new, confirmation and the expected toast. Only one field in each
        // case breaks a rule.
        String[][] cases = {{"123456", "", "abc789", "新密码不能为空"}, {"", "abc789", "abc789", "旧密码不能为空"},
                {"123456", "abc789", "", "确认密码不能为空"}, {"123456", "abc789", "abc788", "新密码和确认密码不一致"}};
        for (String[] c : cases) {
            password(screen, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertSame("nothing sent", loginDialog, ShadowDialog.getLatestDialog());

        password(screen, "654321", "abc789", "abc789");
        waitForToast("原密码错误");
        // The server stores the MD5 of the password, and it still holds the old one, so the
        // refused change altered nothing.
        assertEquals(Md5.MD5("123456"), server.employee("1").password);
        assertFalse(screen.isFinishing());
    }

    private static UpdatePhoneActivity phone(UpdatePhoneActivity screen, String number) {
        ((EditText) screen.findViewById(R.id.tv_update_phone)).setText(number);
        screen.findViewById(R.id.btn_submit).performClick();
        return screen;
    }

    @Test
    public void phoneChangeIsStoredAndShown() {
        tab("10001", "123456", R.id.tab_rb_d);
        UpdatePhoneActivity screen = phone(open(R.id.my_update_phone, UpdatePhoneActivity.class), "13912345678");
        waitForToast("联系电话更新成功");
        assertTrue(screen.isFinishing());
        assertEquals("13912345678", server.employee("1").phone);
        // Reopening the information screen shows the new number.
        assertEquals("13912345678", text(open(R.id.my_information, MyInfomationActivity.class), R.id.my_phone));
    }

    @Test
    public void aSavedLoginStillChangesThePhoneInANewProcess() {
        login("10001", "123456");
        // a new process: the static is gone and the application is created again; preferences stay
        MyApplication.userId = null;
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
        main = start(MainActivity.class, nextStarted(login));
        main.findViewById(R.id.tab_rb_d).performClick();
        waitUntil(() -> true);
        phone(open(R.id.my_update_phone, UpdatePhoneActivity.class), "13912345678");
        waitForToast("联系电话更新成功");
        assertEquals("13912345678", server.employee("1").phone);
    }

    @Test
    public void phoneChangeWithAUserIdButNoStoredUser() {
        // Only the static user id is set, with no cached user, and the update still goes through.
        MyApplication.userId = "1";
        UpdatePhoneActivity screen = phone(start(UpdatePhoneActivity.class, intent(UpdatePhoneActivity.class)),
                "13912345678");
        waitForToast("联系电话更新成功");
        assertTrue(screen.isFinishing());
        assertEquals("13912345678", server.employee("1").phone);
    }

    @Test
    public void phoneRefusals() {
        login("10001", "123456");
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        UpdatePhoneActivity screen = start(UpdatePhoneActivity.class, intent(UpdatePhoneActivity.class));
        phone(screen, "  ");
        assertEquals("更新的电话号码不能为空", ShadowToast.getTextOfLatestToast());
        // The refused numbers are one digit short, start with 12, or contain a letter. The
        // assertion message names the input that failed.
        for (String bad : new String[] {"1391234567", "12912345678", "1391234567a"}) {
            phone(screen, bad);
            assertEquals(bad, "你输入的电话号码格式有错误", ShadowToast.getTextOfLatestToast());
        }
        assertSame("nothing sent", loginDialog, ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void locationIsShownOnTheMap() {
        tab("10001", "123456", R.id.tab_rb_d);
        MyLocationActivity screen = open(R.id.my_location, MyLocationActivity.class);
        // With no location yet the screen shows a toast, and the map has no location data.
        assertEquals("暂时无法获取您的位置", ShadowToast.getTextOfLatestToast());
        assertNull(((MapView) screen.findViewById(R.id.bmapView)).getMap().getLocationData());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        // A simulated GPS fix. The screen is opened again to read it, and the 1e-9 tolerance shows
        // the coordinates are passed through without conversion.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        screen = open(R.id.my_location, MyLocationActivity.class);
        MyLocationData shown = ((MapView) screen.findViewById(R.id.bmapView)).getMap().getLocationData();
        assertEquals(30.2741, shown.latitude, 1e-9);
        assertEquals(120.1551, shown.longitude, 1e-9);
    }
}
