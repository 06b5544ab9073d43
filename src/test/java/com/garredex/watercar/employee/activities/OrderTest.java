/*
 * Exercises the orders tab and the order detail screen it opens, against the base class's test
 * server. orderList logs in, starts the main screen, switches to the orders tab and waits for the
 * first five rows. openOrder also clicks the footer to grow the list to nine rows before clicking
 * one, because rows 7 and 8 exist only on that second page. Tests check the row and detail fields,
 * the toast at the end of paging, a refresh after a server-side change, the intents the detail's
 * buttons send, and the outcome for an unknown id or a reply that is not JSON.
 */
package com.garredex.watercar.employee.activities;

import static com.garredex.watercar.employee.framents.TaskListTest.fragmentView;
import static com.garredex.watercar.employee.framents.TaskListTest.row;
import static com.garredex.watercar.employee.framents.TaskListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garredex.watercar.employee.AppTestCase;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.framents.MyOrderMainFragment;
import com.garredex.watercar.employee.framents.TaskListTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTestCase {

    /** Logs in as 10001, opens the orders tab and returns its list with the first page loaded. */
    private static ListView orderList(MainActivity[] main) {
        login("10001", "123456");
        // The started activity goes into the caller's one-element array, since the method returns
        // only the list. The caller needs the activity later to read the intents it starts.
        main[0] = start(MainActivity.class, intent(MainActivity.class));
        main[0].findViewById(R.id.tab_rb_b).performClick();
        ListView list = fragmentView(main[0], MyOrderMainFragment.class).findViewById(R.id.my_order_listview);
        // Five rows is the first page for this account. Waiting here keeps callers from clicking a
        // row before the data arrives.
        waitUntil(() -> rows(list) == 5);
        return list;
    }

    /** The order detail that the orders tab's row i (from 0) opens, loaded. */
    private static MyOrderDetailActivity openOrder(int i) {
        MainActivity[] main = new MainActivity[1];
        ListView list = orderList(main);
        list.findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil(() -> rows(list) == 9);
        // The position passed is i + 1 and the id is i, one past the data index. For i = 7 that
        // clicks position 8 with id 7.
        list.performItemClick(row(list, i), i + 1, i);
        MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, nextStarted(main[0]));
        // The detail loads asynchronously. An order number that is no longer empty shows the reply
        // has been displayed.
        waitUntil(() -> !text(detail, R.id.order_no).isEmpty());
        return detail;
    }

    @Test
    public void ordersShowPageByPageRefreshAndOpenTheDetail() {
        MainActivity[] main = new MainActivity[1];
        ListView list = orderList(main);
        assertEquals("订单号:WC20261201004", text(row(list, 0), R.id.order_num));

        View footer = list.findViewById(R.id.xlistview_footer_content);
        footer.performClick();
        // Nine rows after the footer click: the second page added four to the first five.
        waitUntil(() -> rows(list) == 9);
        View finished = row(list, 7);
        assertEquals("浙A89012", text(finished, R.id.car_number));
        assertEquals("订单号:WC20251128001", text(finished, R.id.order_num));
        assertEquals("2025-11-28 08:30:00", text(finished, R.id.order_time));
        assertEquals("2025-11-28 10:40:00", text(finished, R.id.complete_time));
        assertEquals("洗车结束", text(finished, R.id.now_state));
        // A second footer click finds no more data. The toast appears and the count stays at 9.
        footer.performClick();
        waitForToast("没有更多的数据!");
        assertEquals(9, rows(list));

        // Reservation 101 is the order in row 0. Changing its state on the server and then pulling
        // down shows that the refresh re-fetches from the first page: the list drops back to 5
        // rows and row 0 carries the new state.
        server.reservation("101").state = "洗车结束";
        pullDown(list);
        waitUntil(() -> rows(list) == 5 && text(row(list, 0), R.id.now_state).equals("洗车结束"));

        // Clicking row 1 sends id 102. The extra carries the reservation id, not the order number
        // shown in the row.
        list.performItemClick(row(list, 1), 2, 1);
        Intent detail = nextStarted(main[0]);
        assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("id"));
    }

    @Test
    public void anOrderThatDoesNotLoadOpensNoPhotos() {
        // The server has no id 999, so the detail shows nothing. Its photo button then starts no
        // activity.
        MyOrderDetailActivity unknown = start(MyOrderDetailActivity.class, intent(MyOrderDetailActivity.class).putExtra("id", "999"));
        waitForToast("没有数据!");
        unknown.findViewById(R.id.photo_begin_end).performClick();
        assertNull(shadowOf(unknown).getNextStartedActivity());

        // Clearing the earlier toast means the next wait cannot pass on the toast from the first
        // screen.
        ShadowToast.reset();
        // The reply for this action path is replaced with an HTML error page, so the detail
        // receives a body that is not JSON.
        answers.put("reservation/findOneTaskOrOrderDetails.action", "<html>502 Bad Gateway</html>");
        MyOrderDetailActivity broken = start(MyOrderDetailActivity.class, intent(MyOrderDetailActivity.class).putExtra("id", "108"));
        waitForToast("没有数据!");
        // The loading dialog is dismissed on this failure as well as on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(broken, R.id.order_no));
    }

    @Test
    public void finishedOrderOpensItsAssessmentAndPhotos() {
        MyOrderDetailActivity detail = openOrder(7); // 108
        assertEquals("WC20251128001", text(detail, R.id.order_no));
        assertEquals("2025-11-28 08:30:00", text(detail, R.id.send_order_time));
        assertEquals("2025-11-28 10:40:00", text(detail, R.id.remind_time));
        assertEquals("特斯拉 Model 3", text(detail, R.id.car_name));
        assertEquals("浙A89012", text(detail, R.id.car_number));
        assertEquals("黑色", text(detail, R.id.car_color));
        assertEquals("杭州市西湖区西溪路 525 号", text(detail, R.id.car_location));
        // The car photo arrives after the text fields, so the test waits until the view reports it
        // loaded.
        waitUntil(() -> loaded(detail.findViewById(R.id.my_car_photo)));

        detail.findViewById(R.id.call_phone).performClick();
        Intent dial = nextStarted(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000008", dial.getDataString());

        detail.findViewById(R.id.user_evaluation).performClick();
        Intent assess = nextStarted(detail);
        assertEquals(UserAccessInfoActivity.class.getName(), assess.getComponent().getClassName());
        assertEquals("108", assess.getStringExtra("Order_num"));

        detail.findViewById(R.id.photo_begin_end).performClick();
        Intent photos = nextStarted(detail);
        assertEquals(PhotoBetweenWashCar.class.getName(), photos.getComponent().getClassName());
        // The photo screen gets both file names as extras, taken from the detail reply.
        assertEquals("b108.png", photos.getStringExtra("beginurl"));
        assertEquals("a108.png", photos.getStringExtra("endurl"));
    }

    @Test
    public void beforeAndAfterPhotosLoadFromTheServer() {
        MyOrderDetailActivity detail = openOrder(8); // 109
        detail.findViewById(R.id.photo_begin_end).performClick();
        PhotoBetweenWashCar photos = start(PhotoBetweenWashCar.class, nextStarted(detail));
        // Both images are fetched from the server; the test waits until each view reports loaded.
        waitUntil(() -> loaded(photos.findViewById(R.id.begin_photo)) && loaded(photos.findViewById(R.id.end_photo)));
        photos.findViewById(R.id.top_button_left).performClick();
        // The left top button closes the photo screen.
        assertTrue(photos.isFinishing());
    }

    @Test
    public void unfinishedOrderHidesAssessmentAndPhotoButtons() {
        MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, intent(MyOrderDetailActivity.class).putExtra("id", "106"));
        // Waiting for this exact order number, rather than any text, makes sure the reply for 106
        // is the one shown.
        waitUntil(() -> text(detail, R.id.order_no).equals("WC20261130002"));
        assertTrue(((CheckBox) detail.findViewById(R.id.isDistriute)).isChecked());
        // Order 106 is unfinished, so the assessment and photo entries are hidden, unlike for the
        // finished order 108.
        assertEquals(View.GONE, detail.findViewById(R.id.user_evaluation).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.photo_begin_end).getVisibility());
    }
}
