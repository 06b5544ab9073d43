/*
 * Tests three screens: one extends a task's expected completion time, one records a negotiated
 * cancellation, and one retreats by order number. Each test checks the server's reservation record
 * afterwards. Tasks are opened through TaskDetailTest.openTask, or the screens are started
 * directly with id and order number extras. dragUp drives the time pickers with raw touch events.
 * submit fills in a reason, clicks, and waits for the progress dialog to close. The answers map
 * replaces the server's replies to test non-JSON and error replies.
 */
package com.garredex.watercar.employee.activities;

import static com.garredex.watercar.employee.activities.TaskDetailTest.openTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garredex.watercar.employee.AppTestCase;
import com.garredex.watercar.employee.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CancelAndExtendTest extends AppTestCase {

    /** Drags the picker up by that many items (40 px each) and lets it come to rest. */
    private static void dragUp(View picker, int items) {
        // Every event uses the same down time and event time; only the y coordinate changes.
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        for (int i = 1; i <= items; i++) {
            // Each move is 40 px higher than the last, so n moves carry the picker n items up from
            // y = 200.
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 200 - 40 * i, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 200 - 40 * items, 0));
        // The condition is always true, so this only lets pending main-looper work run while the
        // picker settles.
        waitUntil(() -> true);
    }

    private static void assertMain(Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void orderExtensionMovesTheExpectedCompletionTimeOn() {
        MyTaskDetailActivity detail = openTask(1); // 102, expected 2026-12-01 15:30:00
        detail.findViewById(R.id.order_extend).performClick();
        OrderExtendActivity extend = start(OrderExtendActivity.class, nextStarted(detail));
        assertEquals("WC20261201003", text(extend, R.id.order_number_text));
        // Dragging two items up from 00 selects 02 hours. The picker announces its choice in a
        // toast.
        dragUp(extend.findViewById(R.id.hour_pv), 2);
        assertEquals("选择了 02 时", ShadowToast.getTextOfLatestToast());
        dragUp(extend.findViewById(R.id.minute_pv), 5);
        dragUp(extend.findViewById(R.id.second_pv), 1);
        ((EditText) extend.findViewById(R.id.cause_text)).setText("车主要求加洗内饰");
        extend.findViewById(R.id.extends_commit).performClick();
        assertMain(nextStarted(extend));
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        // The expected time was 15:30:00. Adding 2 h, 5 min and 1 s gives 17:35:01, so the picked
        // duration is added to the old expected time.
        assertEquals("2026-12-01 17:35:01", server.reservation("102").expectedCompletionTime);
    }

    @Test
    public void negotiatedCancellationIsRecorded() {
        MyTaskDetailActivity detail = openTask(0);
        detail.findViewById(R.id.retreat).performClick();
        NegotiateSingleBack back = start(NegotiateSingleBack.class, nextStarted(detail));
        // Task index 0 is reservation 101, which is checked below.
        assertEquals("WC20261201004", text(back, R.id.order_number_text));
        ((EditText) back.findViewById(R.id.cause_text)).setText("车主临时出差");
        back.findViewById(R.id.button_retreate).performClick();
        assertMain(nextStarted(back));
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("协商退单", server.reservation("101").state);
        assertEquals("车主临时出差", server.reservation("101").cause);
    }

    @Test
    public void retreatByOrderNumberIsRecordedAndCloses() {
        // This screen takes the order number rather than the id. Reservation 103 holds this
        // number.
        RetreatActivity retreat = start(RetreatActivity.class, intent(RetreatActivity.class).putExtra("Order_num", "WC20261201002"));
        assertEquals("订单号：WC20261201002", text(retreat, R.id.tv_order_number));
        ((EditText) retreat.findViewById(R.id.edit_order_cause)).setText("车辆已送修");
        retreat.findViewById(R.id.btn_retreat).performClick();
        waitForToast("协商退单成功");
        // A successful retreat closes the screen.
        assertTrue(retreat.isFinishing());
        assertEquals("协商退单", server.reservation("103").state);
        assertEquals("车辆已送修", server.reservation("103").cause);
    }

    /** Sends a reason from the screen and waits for the answer; what the screen then starts, or null. */
    private static Intent submit(Activity screen, int button) {
        ((EditText) screen.findViewById(R.id.cause_text)).setText("车主改约");
        screen.findViewById(button).performClick();
        // The progress dialog closes once the reply is handled. getLatestDialog must not be null
        // here, so the click must have sent a request.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // This returns null when the screen started nothing after the reply.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aReplyThatIsNotJsonOrHasNoErrorIsAFailure() {
        Intent extend = intent(OrderExtendActivity.class).putExtra("id", "102").putExtra("order_number", "WC20261201003");
        Intent back = intent(NegotiateSingleBack.class).putExtra("id", "102").putExtra("order_number", "WC20261201003");
        // A reply that is not JSON leaves the screen in place and shows a toast.
        answers.put("reservation/extensionOrder.action", "<html>502 Bad Gateway</html>");
        answers.put("reservation/negotiationBack.action", "<html>502 Bad Gateway</html>");
        assertNull(submit(start(OrderExtendActivity.class, extend), R.id.extends_commit));
        assertEquals("没有数据!", ShadowToast.getTextOfLatestToast());
        // Resetting the toast keeps the next assertion from passing on the toast left by the first
        // screen.
        ShadowToast.reset();
        assertNull(submit(start(NegotiateSingleBack.class, back), R.id.button_retreate));
        assertEquals("没有数据!", ShadowToast.getTextOfLatestToast());

        // A JSON reply whose response is "error" still returns to the main screen, but with a
        // failure toast. The two kinds of bad reply end differently.
        answers.put("reservation/extensionOrder.action", "{\"response\":\"error\"}");
        answers.put("reservation/negotiationBack.action", "{\"response\":\"error\"}");
        assertMain(submit(start(OrderExtendActivity.class, extend), R.id.extends_commit));
        assertEquals("提交失败!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertMain(submit(start(NegotiateSingleBack.class, back), R.id.button_retreate));
        assertEquals("提交失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyReasonsAreRefusedAndSendNothing() {
        OrderExtendActivity extend = start(OrderExtendActivity.class,
                intent(OrderExtendActivity.class).putExtra("id", "102").putExtra("order_number", "WC20261201003"));
        extend.findViewById(R.id.extends_commit).performClick();
        assertEquals("理由不能为空!", ShadowToast.getTextOfLatestToast());

        NegotiateSingleBack back = start(NegotiateSingleBack.class,
                intent(NegotiateSingleBack.class).putExtra("id", "102").putExtra("order_number", "WC20261201003"));
        back.findViewById(R.id.button_retreate).performClick();
        assertEquals("理由不能为空!", ShadowToast.getTextOfLatestToast());

        RetreatActivity retreat = start(RetreatActivity.class, intent(RetreatActivity.class).putExtra("Order_num", "WC20261201003"));
        ((EditText) retreat.findViewById(R.id.edit_order_cause)).setText("  ");
        retreat.findViewById(R.id.btn_retreat).performClick();
        assertEquals("退订原因不能为空", ShadowToast.getTextOfLatestToast());

        // a request would have shown its progress dialog at once
        assertNull(ShadowDialog.getLatestDialog());
    }
}
