/*
 * Tests start-up and the home screen: splash timing and routing by the first-start flag and the
 * stored token, the guide pager, login checks and success, home counts and permission-gated
 * entries, logout, the double back exit, the update download and the About screen's update check.
 * Most tests build an activity, act on its views and read what Robolectric recorded: the next
 * started Intent, the latest toast or dialog, and values in SPUtils. Time moves through the main
 * looper's idleFor, except in the back key test, which sleeps over two seconds of real time.
 */
package net.mirerex.sixs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mirerex.sixs.activity.*;
import net.mirerex.sixs.utils.DialogUtils;
import net.mirerex.sixs.utils.FileUtils;
import net.mirerex.sixs.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Start and home: splash routing, guide, login, home, logout and exit, update and About.
 */
public class StartAndHomeTest extends ApiTestBase {

    /**
     * The Robolectric application serves as the Context for SPUtils, strings and system services.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void splashCachesCouriersAndRoutesAfterOneSecond() throws Exception {
        // start is read before the splash opens, so idling to one millisecond short of start plus
        // PAUSE_TIME stays before the splash routes.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = open(SplashActivity.class);
        // The splash caches the courier JSON through FileUtils; the wait ends once it holds the
        // expected entry.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return FileUtils.getExpressJson(mApp).contains("顺丰速运");
            }
        });
        // With start 100, now 400 and PAUSE_TIME 1000, this idles 699 ms, landing one millisecond
        // early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                start + SplashActivity.PAUSE_TIME - 1 - SystemClock.uptimeMillis()));
        // No screen has been started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // assertRoute idles a full PAUSE_TIME more, passing the deadline; a first start routes to
        // the guide.
        assertRoute(GuideActivity.class, splash);

        // With FIRST_START false and no token, a new splash routes to login.
        SPUtils.put(mApp, SplashActivity.FIRST_START, false);
        assertRoute(LoginActivity.class, open(SplashActivity.class));
        // Once signed in, the splash routes to the home screen.
        signIn();
        assertRoute(MainActivity.class, open(SplashActivity.class));
    }

    @Test
    public void guideDotFollowsPageAndLastButtonOpensLogin() throws Exception {
        GuideActivity guide = open(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.dot_wraper);
        // One dot per pager page.
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        assertFocusedDot(dots, 0);
        // Passing false skips the scroll animation, so the page and its dot change at once.
        pager.setCurrentItem(1, false);
        assertFocusedDot(dots, 1);

        guide.findViewById(R.id.gogogo).performClick();
        assertOpened(LoginActivity.class, guide);
        assertTrue(guide.isFinishing());
        assertRoute(LoginActivity.class, open(SplashActivity.class)); // later starts skip it
    }

    @Test
    public void loginRefusesEmptyWrongUnreachableAndOffline() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // An account of spaces alone counts as empty, and no loading dialog appears.
        setText(login, R.id.et_manage_account, "  ");
        setText(login, R.id.et_manage_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("账号或密码不能为空", text(login, R.id.error_message));
        assertFalse(DialogUtils.isShowing());
        setText(login, R.id.et_manage_account, "admin");
        // Editing a field clears the error message.
        assertEquals("", text(login, R.id.error_message));

        setText(login, R.id.et_manage_pwd, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password closes the dialog without opening a screen or storing a token.
        waitForDialogClosed();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SPUtils.get(mApp, "token", ""));

        setText(login, R.id.et_manage_pwd, "123456");
        // Nothing listens on port 1 of the loopback address, so login fails to connect and toasts
        // fail_to_login.
        System.setProperty("server.url", "http://127.0.0.1:1/index.php");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(toast(mApp.getString(R.string.fail_to_login)));

        // With no active network, the toast is read without idling, and no loading dialog is
        // shown.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(mApp.getString(R.string.net_problem), ShadowToast.getTextOfLatestToast());
        assertFalse(DialogUtils.isShowing());
    }

    @Test
    public void loginOpensHomeWithCountsAndOnlyPermittedEntries() throws Exception {
        final LoginActivity login = open(LoginActivity.class);
        // The trailing space is dropped, as the home screen shows the bare name.
        setText(login, R.id.et_manage_account, "clerk ");
        setText(login, R.id.et_manage_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The token stored on success is the one for this account.
        assertEquals("clerk-token-0002", SPUtils.get(mApp, "token", ""));
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The home screen gets permission flags as string extras; with orderStatue 0 the order
        // entry is refused below, while upkeepStatue 1 goes with the appointment entries opening.
        assertEquals("0", intent.getStringExtra("orderStatue"));
        assertEquals("1", intent.getStringExtra("upkeepStatue"));
        MainActivity main = waitForCounts(
                Robolectric.buildActivity(MainActivity.class, intent).setup().get());
        assertEquals("clerk", text(main, R.id.tv_username));
        assertEquals("2", text(main, R.id.order_number));
        assertEquals("5", text(main, R.id.maintain_number));
        assertEquals("2", text(main, R.id.insurance_number));
        assertEquals("2", text(main, R.id.driving_number));

        // Refused entries start no screen and show exactly one permissions_remind toast.
        assertRefused(main, R.id.ll_order_manage);
        assertRefused(main, R.id.ll_insurance_search);
        assertOpens(main, R.id.ll_appointment_maintenance, AppointmentMaintainActivity.class);
        assertOpens(main, R.id.ll_appointment_driver, AppointmentDrivingActivity.class);
        assertOpens(main, R.id.ll_coupons_management, MyCouponsActivity.class);
        assertOpens(main, R.id.ll_service_management, ServiceManagementActivity.class);
        assertOpens(main, R.id.about, AboutActivity.class);
    }

    @Test
    public void logoutClearsCacheAndOpensPrefilledLogin() throws Exception {
        signIn();
        // order_data is seeded so that logout clearing it can be seen.
        SPUtils.put(mApp, "order_data", "[]");
        MainActivity main = waitForCounts(open(MainActivity.class));
        main.findViewById(R.id.tv_exit).performClick();
        // The positive button of the confirm dialog logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SPUtils.get(mApp, "token", ""));
        assertEquals("", SPUtils.get(mApp, "username", ""));
        assertEquals("", SPUtils.get(mApp, "order_data", ""));
        assertTrue(main.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Built from the Intent main recorded, so this is the login screen logout opened.
        assertEquals("admin", text(login, R.id.et_manage_account));
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = open(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only toasts.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Sleeping past two seconds makes the next press a new first press, so main does not
        // finish.
        Thread.sleep(2001);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());

        // MainActivity ends with System.exit(0); the exit is refused so that the test run lives.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            // This press falls within two seconds of the previous one, so it exits.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException expected) {
            // The screen is already finishing when exit is refused.
            assertTrue(main.isFinishing());
        } finally {
            // The manager is removed even when the test fails, so later tests can exit normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void newerVersionFoundAtStartIsOfferedDownloadedAndInstalled() throws Exception {
        // The app saves the apk at /sdcard/6S.apk; on this host that folder may need making.
        File sdcard = new File("/sdcard");
        // made records whether the test created /sdcard, so only a folder it made is removed.
        boolean made = !sdcard.isDirectory() && sdcard.mkdirs();
        assertTrue(sdcard.isDirectory());
        File apk = new File(sdcard, "6S.apk");
        // Deleting any old apk first makes the later length check prove a fresh download.
        apk.delete();
        signIn();
        // The splash's update check stores new_app_url once a newer version is found.
        open(SplashActivity.class);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !"".equals(SPUtils.get(mApp, "new_app_url", ""));
            }
        });
        // The home screen consumes new_app_url, clearing it and offering the update in a dialog.
        waitForCounts(open(MainActivity.class));
        assertEquals("", SPUtils.get(mApp, "new_app_url", ""));
        // Accepting starts the download; the install Intent is recorded once it completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(mApp).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The MIME type of an Android package archive, so the system offers to install it.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(apk.length() > 0);
        apk.delete();
        if (made) {
            sdcard.delete();
        }
    }

    @Test
    public void aboutShowsVersionAndChecksForUpdate() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("示例车服1.0.0", text(about, R.id.version_info));
        about.findViewById(R.id.rl_check_update).performClick();
        // A loading dialog shows while the check runs.
        assertTrue(DialogUtils.isShowing());
        waitForDialogClosed();
        // At version 1.0.0 the check finds a newer version and shows an alert.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Raising versionName in the shadow package manager makes the app current, so the check
        // only toasts not_updated_yet.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .versionName = "1.0.1";
        about.findViewById(R.id.rl_check_update).performClick();
        waitForDialogClosed();
        assertEquals(mApp.getString(R.string.not_updated_yet), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void assertRoute(Class<?> screen, Activity splash) {
        // Idling a full PAUSE_TIME always passes the splash's deadline, whenever it was opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.PAUSE_TIME));
        assertTrue(splash.isFinishing());
        assertOpened(screen, splash);
    }

    private static void assertOpened(Class<?> screen, Activity activity) {
        assertEquals(screen.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertOpens(Activity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        assertOpened(screen, activity);
    }

    private void assertRefused(Activity activity, int id) {
        // The count taken before the click shows that exactly one toast follows.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(mApp.getString(R.string.permissions_remind), ShadowToast.getTextOfLatestToast());
    }

    private static void assertFocusedDot(LinearLayout dots, int focused) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            // The drawable's source resource id tells the focused dot from the normal ones.
            assertEquals(i == focused ? R.drawable.dot_focus : R.drawable.dot_normal,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }

    private static MainActivity waitForCounts(final MainActivity main) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // order_number gets text only once the counts have loaded.
                return text(main, R.id.order_number).length() > 0;
            }
        });
        return main;
    }

    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
