/*
 * Shared base for the Robolectric screen tests. Once per class it starts a local HTTP server with
 * sample data and sets server.url, so every HttpHelper request goes to that server. HttpHelper
 * answers on a background thread and posts to the paused main looper. Tests therefore wait with
 * idleUntil, which alternately sleeps and drains that looper. The other helpers read views, fake
 * drag gestures, and send requests or log in the way the app's own classes do.
 */
package net.mirerex.sixs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sun.net.httpserver.HttpServer;

import net.mirerex.sixs.utils.DialogUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the screen tests: starts the API stand-in on a free port with its sample data and points
 * the app at it through the system property server.url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    /**
     * Static, so the per-class start and stop hooks and every test share one server.
     */
    protected static HttpServer sServer;
    protected static String sServerUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick any free port; the actual port is read back from the bound
        // address below.
        sServer = standin.ApiServer.start(0, "stubs/standin/data.json");
        // Kept so that restoreServerUrl can undo tests that point server.url at an unreachable
        // address.
        sServerUrl = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/index.php";
        // HttpHelper reads this property on every request, so all later calls go to the local
        // server.
        System.setProperty("server.url", sServerUrl);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop(0);
        // Cleared so that later test classes in the same JVM fall back to Config.SERVER_URL unless
        // they set it again.
        System.clearProperty("server.url");
    }

    @After
    public void restoreServerUrl() {
        // Tests that aim at an unreachable port to provoke failures get the working address back,
        // even when they fail before restoring it themselves.
        System.setProperty("server.url", sServerUrl);
    }

    /** Runs the main looper until the condition holds (answers arrive from a background thread). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Draining once before the first check lets tasks that are already queued run before the
        // condition is tested.
        shadowOf(Looper.getMainLooper()).idle();
        // Up to 1000 rounds of a 10 ms sleep, about ten seconds, before giving up.
        for (int i = 0; !condition.call(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out waiting for the condition");
            }
            // The sleep gives the background request thread time to work; idle then runs any
            // callback it has posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the progress dialog (DialogUtils) is closed, as an answer does. */
    protected static void waitForDialogClosed() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reply callbacks close the progress dialog, which makes its state usable as
                // the finished signal.
                return !DialogUtils.isShowing();
            }
        });
    }

    /** The text of a TextView found in an activity or below a view. */
    protected static String text(Object parent, int id) {
        // Activity and View both have findViewById but share no common type, hence the branch; any
        // other parent fails the View cast.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    protected static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an older toast with the same text does not
                // satisfy the condition.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    protected static Callable<Boolean> visible(View v) {
        return shown(v, View.VISIBLE);
    }

    protected static Callable<Boolean> shown(final View v, final int visibility) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Visibility is read at each check, not when the Callable is created.
                return v.getVisibility() == visibility;
            }
        };
    }

    protected static View row(ListView list, int position) {
        // A fresh row is built from the adapter instead of reading a laid-out child, so this works
        // even on a list that was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    protected static int background(View row, int id) {
        // Expects a ColorDrawable background and returns its ARGB colour for comparison with
        // color().
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    protected static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /** Scrolls a list to its end and pulls it up. */
    protected static void pullUp(ListView list) {
        // Selecting the last row brings the end of the list into view, which the container's
        // pull-up check requires.
        list.setSelection(list.getCount() - 1);
        // The parent is the refresh container; -300 moves the finger 300 px up.
        drag((View) list.getParent(), -300);
    }

    /** Lays the screen out, then moves a finger from the view's middle by dy (down when positive). */
    protected static void drag(View v, int dy) {
        View root = v.getRootView();
        // A fixed 320 by 470 px layout gives every view a real size, so gesture coordinates and
        // the top and bottom checks have actual positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        long t = SystemClock.uptimeMillis();
        // The coordinates are local to v and start at its centre.
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Example for dy = -300: the first move goes 100 px up, past the touch slop, so the
        // container can take the gesture; the second move reaches 300 px, and the UP event keeps
        // that distance.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 3, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Sends one request to the stand-in, as another client of the store would, and waits for its answer. */
    protected static void send(String action, JSONObject body) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the waiting code can
        // read.
        final boolean[] done = new boolean[1];
        HttpHelper.sendPost(action, body, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> r) {
                done[0] = true;
            }
        }, null);
        // Returns only after the reply callback has run, so the server's data has changed before
        // the test continues.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Logs in at the stand-in and stores token and user name as LoginActivity does. */
    protected static void signIn() throws Exception {
        // Stays null until a callback runs; either callback sets a non-null value, which ends the
        // wait below.
        final String[] token = new String[1];
        HttpHelper.sendPost("login", JsonUtils.makeJson("username", "admin", "password", "123456"),
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        token[0] = JsonUtils.getUserToken(responseResult.result);
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // A failed login stores "" as the token, so the wait ends instead of
                        // running until the timeout.
                        token[0] = "";
                    }
                });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token[0] != null;
            }
        });
        // Stored only after the wait, so the saved token is the final value.
        SPUtils.put(UIUtils.getContext(), "token", token[0]);
        SPUtils.put(UIUtils.getContext(), "username", "admin");
    }
}
