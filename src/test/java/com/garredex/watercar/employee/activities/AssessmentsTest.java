/*
 * Runs the employee's assessment screens in Robolectric against the test server. list() calls tab
 * with the seeded login and the fourth tab, opens the assessment list, and waits until the total
 * reads "(12)", so the first page is loaded before any row is read. The tests read rows through
 * the list adapter, page with the more button, pull to refresh after adding an assessment on the
 * server, and follow clicks into the detail screen and from its photo grid into the large-image
 * viewer. assertShown checks the same view ids in a list row and in the detail window, so both
 * layouts must keep those ids.
 */
package com.garredex.watercar.employee.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garredex.watercar.employee.MineTestCase;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.adapter.GridImageAdapter;
import com.garredex.watercar.employee.views.MyGridView;
import com.garredex.watercar.employee.vo.UserAccess;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxxk.kg.listview_test.listview.MyListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collection;

import carwash.backend.Assessment;

public class AssessmentsTest extends MineTestCase {

    /** Ratings, comment, time, user and the love (true) or dislike icon shown in a row or the detail. */
    private static void assertShown(View v, float quality, float attitude, float speed, String comment, String time,
            String user, boolean love) {
        // Ratings are compared with a delta of 0, so each star value must match exactly. The
        // attitude rating is read from ratingBar_altitude.
        assertEquals(quality, ((RatingBar) v.findViewById(R.id.ratingBar_quality)).getRating(), 0);
        assertEquals(attitude, ((RatingBar) v.findViewById(R.id.ratingBar_altitude)).getRating(), 0);
        assertEquals(speed, ((RatingBar) v.findViewById(R.id.ratingBar_speed)).getRating(), 0);
        assertEquals(comment, ((TextView) v.findViewById(R.id.tv_assess_content)).getText().toString());
        assertEquals(time, ((TextView) v.findViewById(R.id.tv_assess_time)).getText().toString());
        assertEquals(user, ((TextView) v.findViewById(R.id.tv_user_name)).getText().toString());
        // The expected icon depends on love: true expects ic_love and false expects ic_dislike.
        // drawableRes reports which resource the ImageView was given.
        assertEquals(love ? R.drawable.ic_love : R.drawable.ic_dislike,
                drawableRes((ImageView) v.findViewById(R.id.img_header)));
    }

    private UserAssessListActivity list() {
        tab("10001", "123456", R.id.tab_rb_d);
        UserAssessListActivity screen = open(R.id.my_user_assess, UserAssessListActivity.class);
        // The total sits in parentheses. Waiting on it means the first answer has been handled and
        // the adapter holds the first page.
        waitUntil(() -> "(12)".equals(text(screen, R.id.access_all_num)));
        return screen;
    }

    /** Data row i of the list (row 0 of the list is the refresh header). */
    private static View row(MyListView list, int i) {
        // Adding 1 skips the header row. A null convertView makes the adapter build a fresh row,
        // so the check does not depend on which rows are on screen.
        return list.getAdapter().getView(i + 1, null, list);
    }

    @Test
    public void listShowsTotalsPagesRefreshesAndOpensAnAssessment() {
        UserAssessListActivity screen = list();
        // 7 loved and 5 disliked make up the total of 12.
        assertEquals("(7)", text(screen, R.id.access_like_num));
        assertEquals("(5)", text(screen, R.id.access_dislike_num));
        MyListView list = (MyListView) screen.findViewById(R.id.list_assess);
        ListAdapter rows = list.getAdapter();
        // The adapter count includes two rows that are not data. The first page holds 10 of the 12
        // assessments.
        assertEquals(10, rows.getCount() - 2);
        assertShown(row(list, 0), 5, 5, 4, "洗得很干净，服务很好！", "2025-11-28 12:00:00", "陈先生", true);
        assertShown(row(list, 2), 3, 4, 3, "轮毂没洗干净。", "2025-11-15 18:20:00", "赵先生", false);

        TextView more = (TextView) screen.findViewById(R.id.more_id);
        more.performClick();
        // The second page adds the remaining 2, so 10 + 2 = 12. Index 11 is then the last, oldest
        // assessment.
        waitUntil(() -> rows.getCount() - 2 == 12);
        assertEquals("林女士", ((TextView) row(list, 11).findViewById(R.id.tv_user_name)).getText().toString());
        // Once every page is loaded, the more button changes its text and stops taking clicks.
        assertEquals("全部加载", more.getText().toString());
        assertFalse(more.isClickable());

        Assessment newer = new Assessment();
        newer.employeeId = "1";
        newer.comment = "又快又好";
        newer.accessTime = "2025-12-02 09:00:00";
        newer.username = "钱先生";
        newer.quality = newer.attitude = newer.speed = 4;
        // The assessment is added straight to the server's list. Employee id "1" is the account
        // that logs in with number 10001.
        server.assessments().add(newer);
        pullDown(list);
        // The refresh puts the new assessment first and raises the count to 13. All three ratings
        // are 4, and it is shown with the love icon.
        waitUntil(() -> rows.getCount() - 2 == 13);
        assertShown(row(list, 0), 4, 4, 4, "又快又好", "2025-12-02 09:00:00", "钱先生", true);
        assertEquals("(13)", text(screen, R.id.access_all_num));

        // Position 2 is data index 1 once the header is skipped. Because the refresh pushed the
        // new assessment to the top, this is the assessment that came first before the refresh.
        list.performItemClick(row(list, 1), 2, 1);
        Intent detail = nextStarted(screen);
        assertEquals(UserAccessInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("陈先生", ((UserAccess) detail.getSerializableExtra("assess_item")).getUsername());
    }

    @Test
    public void aRefreshLeavesTheOlderPagesToLoad() {
        UserAssessListActivity screen = list();
        MyListView list = (MyListView) screen.findViewById(R.id.list_assess);
        refreshThenLoadMore(screen, list);
        // The list is refreshed before more is loaded, and the count still reaches 12 with the
        // oldest entry last. This shows the second page is still fetched after a refresh.
        waitUntil(() -> list.getAdapter().getCount() - 2 == 12);
        assertEquals("林女士", ((TextView) row(list, 11).findViewById(R.id.tv_user_name)).getText().toString());
    }

    private static MyGridView loadedGrid(UserAccessInfoActivity detail) {
        MyGridView grid = (MyGridView) detail.findViewById(R.id.assess_multi_photo_grid);
        // The first assessment has two photos. The grid counts as loaded only when both children
        // report loadSuccess on their ViewHolder tags.
        waitUntil(() -> grid.getChildCount() == 2
                && ((GridImageAdapter.ViewHolder) grid.getChildAt(0).getTag()).loadSuccess
                && ((GridImageAdapter.ViewHolder) grid.getChildAt(1).getTag()).loadSuccess);
        return grid;
    }

    @Test
    public void detailShowsTheAssessmentAndItsPhotoLarge() {
        UserAssessListActivity screen = list();
        MyListView list = (MyListView) screen.findViewById(R.id.list_assess);
        list.performItemClick(row(list, 0), 1, 0);
        UserAccessInfoActivity detail = start(UserAccessInfoActivity.class, nextStarted(screen));
        assertShown(detail.getWindow().getDecorView(), 5, 5, 4, "洗得很干净，服务很好！", "2025-11-28 12:00:00", "陈先生", true);

        MyGridView grid = loadedGrid(detail);
        // The memory cache is cleared before the viewer opens, so the check below sees only what
        // the viewer itself loaded.
        ImageLoader.getInstance().clearMemoryCache();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = nextStarted(detail);
        String[] images = next.getStringArrayExtra("images");
        // images carries the URL of every photo. Index 1 is the second photo, which was the one
        // clicked.
        assertTrue(images[1], images[1].endsWith("/car_wash/uploadImage/commentImage/m108_2.png"));
        assertEquals(1, next.getIntExtra("position", -1));

        SpaceImageDetailActivity viewer = start(SpaceImageDetailActivity.class, next);
        ImageView large = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> loaded(large));
        Collection<String> cached = ImageLoader.getInstance().getMemoryCache().keys();
        // Universal Image Loader keys memory entries by URI, then "_", then the size. A single key
        // that starts with the clicked URL shows the viewer loaded only that photo.
        assertEquals(1, cached.size());
        assertTrue(cached.iterator().next().startsWith(images[1] + "_"));
        // A click on the large image finishes the viewer.
        large.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void detailKeepsItsPhotosWhenRecreated() {
        UserAssessListActivity screen = list();
        MyListView list = (MyListView) screen.findViewById(R.id.list_assess);
        list.performItemClick(row(list, 0), 1, 0);
        ActivityController<UserAccessInfoActivity> controller =
                Robolectric.buildActivity(UserAccessInfoActivity.class, nextStarted(screen)).setup();
        loadedGrid(controller.get());

        // After recreation the grid must load both photos again. A click must still send the full
        // URL built from the server address.
        UserAccessInfoActivity detail = controller.recreate().get();
        MyGridView grid = loadedGrid(detail);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = nextStarted(detail);
        assertEquals(SpaceImageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.address() + "/car_wash/uploadImage/commentImage/m108_2.png",
                next.getStringArrayExtra("images")[1]);
    }

    @Test
    public void detailOfAnOrderIsFetchedFromTheServer() {
        // The login is done without opening the main screen. The order detail for id 108 shows the
        // evaluation button only after its data arrives.
        login("10001", "123456");
        MyOrderDetailActivity order = start(MyOrderDetailActivity.class,
                intent(MyOrderDetailActivity.class).putExtra("id", "108"));
        View button = order.findViewById(R.id.user_evaluation);
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Intent next = nextStarted(order);
        // Only the order id is passed. The detail screen then fetches the assessment itself,
        // instead of receiving an assess_item extra.
        assertEquals("108", next.getStringExtra("Order_num"));
        UserAccessInfoActivity detail = start(UserAccessInfoActivity.class, next);
        waitUntil(() -> "陈先生".equals(text(detail, R.id.tv_user_name)));
        assertShown(detail.getWindow().getDecorView(), 5, 5, 4, "洗得很干净，服务很好！", "2025-11-28 12:00:00", "陈先生", true);
        loadedGrid(detail);

        // Order 106 has no assessment, so the detail screen answers with a toast.
        start(UserAccessInfoActivity.class, intent(UserAccessInfoActivity.class).putExtra("Order_num", "106"));
        waitForToast("该订单暂无评价");
    }
}
