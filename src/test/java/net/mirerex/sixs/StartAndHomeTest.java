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
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mirerex.sixs.activity.AboutActivity;
import net.mirerex.sixs.activity.AppointmentDrivingActivity;
import net.mirerex.sixs.activity.AppointmentMaintainActivity;
import net.mirerex.sixs.activity.GuideActivity;
import net.mirerex.sixs.activity.LoginActivity;
import net.mirerex.sixs.activity.MainActivity;
import net.mirerex.sixs.activity.MyCouponsActivity;
import net.mirerex.sixs.activity.ServiceManagementActivity;
import net.mirerex.sixs.activity.SplashActivity;
import net.mirerex.sixs.utils.DialogUtils;
import net.mirerex.sixs.utils.FileUtils;
import net.mirerex.sixs.utils.SPUtils;

import org.junit.Assume;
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
 * Jobs 1-6: splash routing, guide, login, home, logout and exit, update and About.
 */
public class StartAndHomeTest extends ApiTestBase {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void splashCachesCouriersAndRoutesAfterOneSecond() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return FileUtils.getExpressJson(mApp).contains("顺丰速运");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(GuideActivity.class.getName(), routeOf(splash));

        SPUtils.put(mApp, SplashActivity.FIRST_START, false);
        assertEquals(LoginActivity.class.getName(),
                routeOf(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        signIn();
        assertEquals(MainActivity.class.getName(),
                routeOf(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void guideDotFollowsPageAndLastButtonOpensLogin() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.dot_wraper);
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        assertFocusedDot(dots, 0);
        pager.setCurrentItem(1, false);
        assertFocusedDot(dots, 1);
        shadowOf(Looper.getMainLooper()).idle();

        guide.findViewById(R.id.gogogo).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // A later start skips the guide.
        assertEquals(LoginActivity.class.getName(),
                routeOf(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void loginRefusesEmptyWrongUnreachableAndOffline() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView error = (TextView) login.findViewById(R.id.error_message);
        setText(login, R.id.et_manage_account, "  ");
        setText(login, R.id.et_manage_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("账号或密码不能为空", error.getText().toString());
        assertFalse(DialogUtils.isShowing());
        setText(login, R.id.et_manage_account, "admin");
        assertEquals("", error.getText().toString());

        setText(login, R.id.et_manage_pwd, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !DialogUtils.isShowing();
            }
        });
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SPUtils.get(mApp, "token", ""));

        setText(login, R.id.et_manage_pwd, "123456");
        System.setProperty("server.url", "http://127.0.0.1:1/index.php");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast(mApp.getString(R.string.fail_to_login));

        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(mApp.getString(R.string.net_problem), ShadowToast.getTextOfLatestToast());
        assertFalse(DialogUtils.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginStoresTokenAndOpensMainWithStatuses() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, R.id.et_manage_account, "clerk ");
        setText(login, R.id.et_manage_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("orderStatue"));
        assertEquals("1", main.getStringExtra("upkeepStatue"));
        assertEquals("0", main.getStringExtra("insuranceStatue"));
        assertEquals("1", main.getStringExtra("driveStatue"));
        assertEquals("clerk-token-0002", SPUtils.get(mApp, "token", ""));
        assertEquals("clerk", SPUtils.get(mApp, "username", ""));
    }

    @Test
    public void homeShowsCountsAndOpensOnlyPermittedEntries() throws Exception {
        SPUtils.put(mApp, "token", "clerk-token-0002");
        SPUtils.put(mApp, "username", "clerk");
        MainActivity main = startMain();
        assertEquals("clerk", text(main, R.id.tv_username));
        assertEquals("2", text(main, R.id.order_number));
        assertEquals("5", text(main, R.id.maintain_number));
        assertEquals("2", text(main, R.id.insurance_number));
        assertEquals("2", text(main, R.id.driving_number));

        String refused = mApp.getString(R.string.permissions_remind);
        assertEquals(refused, clickAndToast(main, R.id.ll_order_manage));
        assertEquals(refused, clickAndToast(main, R.id.ll_insurance_search));
        assertOpens(main, R.id.ll_appointment_maintenance, AppointmentMaintainActivity.class);
        assertOpens(main, R.id.ll_appointment_driver, AppointmentDrivingActivity.class);
        assertOpens(main, R.id.ll_coupons_management, MyCouponsActivity.class);
        assertOpens(main, R.id.ll_service_management, ServiceManagementActivity.class);
        assertOpens(main, R.id.about, AboutActivity.class);
    }

    @Test
    public void homeWithoutAnswerToastsAndKeepsEntriesClosed() throws Exception {
        signIn();
        System.setProperty("server.url", "http://127.0.0.1:1/index.php");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast(mApp.getString(R.string.net_problem));
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.ll_order_manage).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertOpens(main, R.id.ll_coupons_management, MyCouponsActivity.class);
    }

    @Test
    public void logoutClearsCacheAndOpensPrefilledLogin() throws Exception {
        signIn();
        SPUtils.put(mApp, "order_data", "[]");
        MainActivity main = startMain();
        main.findViewById(R.id.tv_exit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SPUtils.get(mApp, "token", ""));
        assertEquals("", SPUtils.get(mApp, "username", ""));
        assertEquals("", SPUtils.get(mApp, "order_data", ""));
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("admin", text(login, R.id.et_manage_account));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        // MainActivity ends with System.exit(0); the exit is refused here so the test run lives.
        SecurityManager refuseExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(refuseExit);
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException expected) {
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void newerVersionFoundAtStartIsOfferedDownloadedAndInstalled() throws Exception {
        File sdcard = new File("/sdcard");
        Assume.assumeTrue(sdcard.isDirectory() || sdcard.mkdirs());
        File apk = new File(sdcard, "6S.apk");
        apk.delete();
        signIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !"".equals(SPUtils.get(mApp, "new_app_url", ""));
            }
        });
        startMain();
        assertEquals("", SPUtils.get(mApp, "new_app_url", ""));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(mApp).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(apk.length() > 0);
        apk.delete();
    }

    @Test
    public void aboutShowsVersionAndChecksForUpdate() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("示例车服1.0.0", text(about, R.id.version_info));
        about.findViewById(R.id.rl_check_update).performClick();
        assertTrue(DialogUtils.isShowing());
        waitForDialogClosed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .versionName = "1.0.1";
        about.findViewById(R.id.rl_check_update).performClick();
        waitForDialogClosed();
        assertEquals(mApp.getString(R.string.not_updated_yet), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private String routeOf(Activity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.PAUSE_TIME));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private MainActivity startMain() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(main, R.id.order_number).length() > 0;
            }
        });
        return main;
    }

    private static void assertFocusedDot(LinearLayout dots, int focused) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            assertEquals(i == focused ? R.drawable.dot_focus : R.drawable.dot_normal,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }

    private static void assertOpens(Activity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        assertEquals(screen.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String clickAndToast(Activity activity, int id) {
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForToast(final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitForDialogClosed() throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !DialogUtils.isShowing();
            }
        });
    }

    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
