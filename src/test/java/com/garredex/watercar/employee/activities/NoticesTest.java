/*
 * Drives the notices screen reached from the mine tab and checks its paging against the base
 * class's test server. The first page holds ten notices, the more label loads the last two and
 * ends up as the end text it can no longer be clicked in, and a pull-down refresh puts a notice
 * added on the server above the rest. Rows are read through the list's adapter, whose count is two
 * more than the data rows, so every wait subtracts 2 and every read shifts the index by one.
 */
package com.garredex.watercar.employee.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garredex.watercar.employee.MineTestCase;
import com.garredex.watercar.employee.R;
import com.zxxk.kg.listview_test.listview.MyListView;

import org.junit.Test;

import carwash.backend.Notice;

public class NoticesTest extends MineTestCase {

    /** Content and time of data row i (row 0 of the list is the refresh header). */
    private static String row(MyListView list, int i) {
        // A null convertView makes the adapter inflate a fresh row. The i + 1 skips the refresh
        // header at position 0, so row(list, 0) is the first notice.
        View v = list.getAdapter().getView(i + 1, null, list);
        return ((TextView) v.findViewById(R.id.tv_notice_content)).getText() + "|"
                + ((TextView) v.findViewById(R.id.tv_notice_time)).getText();
    }

    /** Opens the notices from the mine tab, its first page of 10 shown. */
    private AnnouncementListActivity notices() {
        tab("10001", "123456", R.id.tab_rb_d);
        AnnouncementListActivity screen = open(R.id.my_announcement, AnnouncementListActivity.class);
        ListAdapter rows = ((MyListView) screen.findViewById(R.id.list_announce)).getAdapter();
        // The count minus the two non-data rows reaches 10 only once the first page has arrived.
        // Returning earlier would let a test read an empty list.
        waitUntil(() -> rows.getCount() - 2 == 10);
        return screen;
    }

    @Test
    public void noticesPageUntilAllLoadedAndRefreshAddsNewerOnTop() {
        AnnouncementListActivity screen = notices();
        MyListView list = (MyListView) screen.findViewById(R.id.list_announce);
        ListAdapter rows = list.getAdapter();
        assertEquals("年终考核将参考评价与排名，请认真对待每一单。|2026-12-01 08:30:00", row(list, 0));
        assertEquals("新版洗车流程培训将于本周五下午举行。|2026-03-02 10:30:00", row(list, 9));

        TextView more = (TextView) screen.findViewById(R.id.more_id);
        more.performClick();
        // Twelve data rows means the second page added two notices, so row 11 is the last one.
        waitUntil(() -> rows.getCount() - 2 == 12);
        assertEquals("元旦假期洗车服务照常进行，请各位按排班上岗。|2026-01-05 09:00:00", row(list, 11));
        assertEquals("全部加载", more.getText().toString());
        assertFalse(more.isClickable());

        Notice newer = new Notice();
        newer.noticeContent = "年会将于下周五举行。";
        newer.creatTime = "2026-12-10 09:00:00";
        // The notice is added on the server before the pull-down, so the refresh brings back 13
        // rows. Its later creation time puts it at row 0, ahead of the notice that was first
        // before.
        server.notices().add(newer);
        pullDown(list);
        waitUntil(() -> rows.getCount() - 2 == 13);
        assertEquals("年会将于下周五举行。|2026-12-10 09:00:00", row(list, 0));
        assertEquals("年终考核将参考评价与排名，请认真对待每一单。|2026-12-01 08:30:00", row(list, 1));
    }

    @Test
    public void aRefreshLeavesTheOlderPagesToLoad() {
        AnnouncementListActivity screen = notices();
        MyListView list = (MyListView) screen.findViewById(R.id.list_announce);
        // A refresh must not mark the list as fully loaded. Load-more still fetches the second
        // page afterwards, which twelve rows confirm.
        refreshThenLoadMore(screen, list);
        waitUntil(() -> list.getAdapter().getCount() - 2 == 12);
        assertEquals("元旦假期洗车服务照常进行，请各位按排班上岗。|2026-01-05 09:00:00", row(list, 11));
    }
}
