/*
 * Checks the main screen's task tab from end to end. A logged-in employee gets a notice and paged
 * tasks, can dial a task, load more until none remain, refresh after the backend data changes and
 * open a task's detail. With no user, the tab opens login and loads nothing. A list reply that is
 * not JSON, or a user with no open task, ends in the no-data toast.
 */
package com.garredex.watercar.employee.framents;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.garredex.watercar.employee.AppTestCase;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.activities.LoginActivity;
import com.garredex.watercar.employee.activities.MainActivity;
import com.garredex.watercar.employee.activities.MyTaskDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TaskListTest extends AppTestCase {

    /** The fragment of that class on the main screen. */
    public static View fragmentView(MainActivity main, Class<? extends Fragment> type) {
        waitUntil(() -> true);
        // Returns the view of the first held fragment that is an instance of type, so a subclass
        // also matches; if none matches, the test fails with the class in the message.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Data rows (the header and footer are rows of the list too). */
    public static int rows(ListView list) {
        // An adapter count of 7 gives 5 data rows, and an empty list with a count of 2 gives 0.
        return list.getAdapter().getCount() - 2;
    }

    /** Data row i (from 0) as the list draws it. */
    public static View row(ListView list, int i) {
        // Position i + 1 skips the header. No view is offered for reuse, so each call reflects the
        // data at that moment, which is why later checks call row again instead of keeping an
        // earlier view.
        return list.getAdapter().getView(i + 1, null, list);
    }

    @Test
    public void noticeAndTasksShowPageByPageAndOpenTheDetail() {
        login("10001", "123456");
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        View home = fragmentView(main, MyTaskMainFragment.class);
        ListView list = home.findViewById(R.id.my_task_listview);
        waitUntil(() -> rows(list) == 5);
        waitUntil(() -> text(home, R.id.notify_time).equals("2026-12-01 08:30:00"));
        assertEquals("通知:\n\t\t年终考核将参考评价与排名，请认真对待每一单。", text(home, R.id.notify));

        View first = row(list, 0);
        assertEquals("已派单", text(first, R.id.now_state));
        assertEquals("预计完成时间:暂无数据", text(first, R.id.rest_time));
        assertEquals("WC20261201004", text(first, R.id.order_num));
        assertEquals("杭州市西湖区文三路 90 号", text(first, R.id.wash_location));
        assertEquals("浙A12345", text(first, R.id.car_number));
        assertEquals("预计完成时间:2026-12-01 15:30:00", text(row(list, 1), R.id.rest_time));

        row(list, 1).findViewById(R.id.call_phone).performClick();
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000002", dial.getDataString());

        // load more: the open tasks 106 and 107 follow, then the end
        View footer = list.findViewById(R.id.xlistview_footer_content);
        footer.performClick();
        waitUntil(() -> rows(list) == 7);
        assertEquals("WC20261130001", text(row(list, 6), R.id.order_num));
        footer.performClick();
        waitForToast("没有更多的数据!");
        assertEquals(7, rows(list));

        // pull to refresh reloads page 0 as the server now has it
        server.reservation("101").state = "洗车中";
        pullDown(list);
        // The count falling back to 5 shows that page 0 replaced the appended rows, and the new
        // state in row 0 shows the data was fetched again rather than kept.
        waitUntil(() -> rows(list) == 5 && text(row(list, 0), R.id.now_state).equals("洗车中"));

        // Position 3 counts the header, so this clicks data row 2; its task id, 103, reaches the
        // detail screen as the string extra "id".
        list.performItemClick(row(list, 2), 3, 2);
        Intent detail = nextStarted(main);
        assertEquals(MyTaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("id"));
    }

    @Test
    public void withoutAUserTheTaskTabOpensLoginAndLoadsNothing() {
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        ListView list = fragmentView(main, MyTaskMainFragment.class).findViewById(R.id.my_task_listview);
        pullDown(list);
        assertEquals(0, rows(list));
    }

    @Test
    public void listRepliesThatAreNotJsonSayNoData() {
        login("10001", "123456");
        answers.put("reservation/findTaskOrOrderList.action", "<html>502 Bad Gateway</html>");
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        waitForToast("没有数据!");
        // Clears the recorded toasts, so the next wait can only be met by a toast shown after the
        // tab switch.
        ShadowToast.reset();
        // The order tab loads through the same action, so it also gets the HTML reply and stays
        // empty.
        main.findViewById(R.id.tab_rb_b).performClick();
        waitForToast("没有数据!");
        assertEquals(0, rows(fragmentView(main, MyOrderMainFragment.class).findViewById(R.id.my_order_listview)));
    }

    @Test
    public void noOpenTaskSaysNoData() {
        // Finishing reservation 301 before login leaves user 10003 with no open task; the test
        // relies on 301 being that user's only open one.
        server.reservation("301").state = "洗车结束";
        login("10003", "111111");
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        waitForToast("没有数据!");
        assertEquals(0, rows(fragmentView(main, MyTaskMainFragment.class).findViewById(R.id.my_task_listview)));
    }
}
