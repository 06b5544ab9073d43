/*
 * Base class for app tests under Robolectric. Before each test it starts a BackendServer built
 * with port 0, points the app at it through a system property and clears the logged-in user id.
 * After each test it destroys the image loader, stops the server and clears the property.
 * Subclasses can override any action's reply through answers. They drive the UI with helpers that
 * run the main looper until asynchronous replies arrive, start activities, read text, detect
 * loaded photos, simulate a pull-down and log in through LoginActivity.
 */
package com.garredex.watercar.employee;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garredex.watercar.employee.activities.LoginActivity;
import com.garredex.watercar.employee.globe.MyApplication;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import carwash.backend.BackendServer;

/**
 * Runs each test against a fresh server stand-in on 127.0.0.1, the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * JUnit creates a new test instance per test, so each test gets its own server and its own
     * answers map.
     */
    protected BackendServer server;

    /** Bodies the server sends instead of its own answer, by action ("reservation/waterCar.action"). */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // The anonymous subclass checks for an override before falling back to the normal
        // handling.
        server = new BackendServer(0) {
            @Override
            public Response serve(IHTTPSession session) {
                // The key is whatever follows the last "/car_wash/" and any extra slashes after
                // it. For example, /x/car_wash//reservation/waterCar.action gives
                // reservation/waterCar.action.
                String body = answers.get(session.getUri().replaceFirst(".*/car_wash/+", ""));
                // With no override, the server answers as usual.
                if (body == null) {
                    return super.serve(session);
                }
                Response answer = newFixedLengthResponse(body);
                answer.closeConnection(true); // the request's own body is left unread
                return answer;
            }
        };
        server.start();
        System.setProperty(NetAccessAddress.SERVER_PROPERTY, server.address());
        // userId is static, so a value left by an earlier test in the same JVM would otherwise
        // carry over.
        MyApplication.userId = null;
    }

    @After
    public void stopServer() {
        // ImageLoader is a singleton; destroying it keeps one test's setup from reaching the next.
        ImageLoader.getInstance().destroy();
        server.stop();
        System.clearProperty(NetAccessAddress.SERVER_PROPERTY);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Ten-second limit, measured in wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks queued on the main thread, where replies from other threads are
            // posted.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so a condition that is already true
            // returns after a single idle.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // A short sleep gives server and request threads time between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared; an earlier toast with this text does not count.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent);
        // setup() drives the activity through create, start, post-create, resume and visible.
        return controller.setup().get();
    }

    protected static Intent intent(Class<?> clazz) {
        // An explicit intent, with the Robolectric application as the context.
        return new Intent(RuntimeEnvironment.getApplication(), clazz);
    }

    /** The activity's next started intent, waiting for it to come. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Assigning inside the lambda keeps the polled intent, since getNextStartedActivity
        // removes it from the queue.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String text(View view, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if no view has that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // Searches from the decor view, so it finds any view in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A server photo (the seed's are 64x48) is shown rather than a placeholder. */
    protected static boolean loaded(ImageView view) {
        Drawable d = view.getDrawable();
        // Matches by size only, so any image of another size counts as not loaded.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64
                && ((BitmapDrawable) d).getBitmap().getHeight() == 48;
    }

    /** Pulls a pull-to-refresh list down by a finger's 400 px and lets go. */
    protected static void pullDown(ListView list) {
        // Every event shares one timestamp; only the positions change.
        long t = SystemClock.uptimeMillis();
        // DOWN at y=10 sets the start point. Moves from 50 to 410 in steps of 40 (ten moves) bring
        // the finger 400 px down, which MyListView halves to a 200 px pull.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 410; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // UP at the same y releases, which fires a refresh if the header was pulled past its
        // height.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
        // Lets the main looper run posted work once, without waiting for any reply.
        waitUntil(() -> true);
    }

    /** Logs in through the login screen as the app does; returns the screen's next intent. */
    protected static Intent login(String number, String password) {
        // Each call starts a fresh login screen.
        LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_employee_number)).setText(number);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
        // The click runs the app's own login request against the server that startServer set up.
        login.findViewById(R.id.btn_login).performClick();
        // Waits up to ten seconds for the screen to start its next activity, and fails otherwise.
        Intent next = nextStarted(login);
        assertNotNull(next);
        return next;
    }
}
