/*
 * Drives MyCouponsActivity under Robolectric after signing in: each test types a code, taps search
 * and checks the result views, toasts and the mark-used flow. search() expects a request to start,
 * so it asserts the progress dialog shows and then waits for it to close. searchRefused() expects
 * the code to be refused before any request, so it only drains the main looper and asserts no
 * dialog appeared. In the first test the order matters: the used code is checked before the unused
 * one is shown and then marked used.
 */
package net.mirerex.sixs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.mirerex.sixs.activity.MyCouponsActivity;
import net.mirerex.sixs.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Coupons: look up a coupon code (luckdraw type 1) and mark it used (type 2).
 */
public class CouponsTest extends ApiTestBase {

    private MyCouponsActivity mCoupons;

    /**
     * Each test gets a new activity; signIn runs first so the screen is built in the signed-in
     * state.
     */
    @Before
    public void openCoupons() throws Exception {
        signIn();
        mCoupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
    }

    @Test
    public void usedThenUnusedCodeShowEachStateAndTheUnusedOneIsMarkedUsed() throws Exception {
        // The already-used code comes first, so the later switch to the unused state shows that a
        // new search repaints every state view.
        search("MNOP9012QRST3456UVWX");
        assertUsed();

        search("ABCD1234EFGH5678IJKL");
        assertEquals(View.VISIBLE, mCoupons.findViewById(R.id.result_info).getVisibility());
        assertEquals("保养代金券", text(mCoupons, R.id.coupons_type_name));
        assertEquals("未使用", text(mCoupons, R.id.coupons_state_name));
        assertEquals(color(R.color.arrived),
                ((TextView) mCoupons.findViewById(R.id.coupons_state_name)).getCurrentTextColor());
        assertEquals("100元保养代金券", text(mCoupons, R.id.coupons_info));
        assertEquals("ABCD1234EFGH5678IJKL", text(mCoupons, R.id.coupons_code_info));
        assertEquals("张伟", text(mCoupons, R.id.coupons_receiver_name));
        assertEquals("13812345678", text(mCoupons, R.id.phone_info));
        assertEquals(View.VISIBLE, mCoupons.findViewById(R.id.used_sumbit).getVisibility());
        assertEquals(View.GONE, mCoupons.findViewById(R.id.used).getVisibility());

        // The submit button only opens a confirmation dialog; the request goes out when its
        // positive button is clicked, and the same views must then flip to the used state.
        mCoupons.findViewById(R.id.used_sumbit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(toast("提交成功"));
        assertUsed();
    }

    @Test
    public void badCodesFindNoCoupon() throws Exception {
        // An empty code and a code shorter than the expected length are both refused locally, each
        // with its own toast.
        assertEquals("请输入验证码", searchRefused(""));
        assertEquals("请输入正确的验证码", searchRefused("ABCD1234"));

        // A well-formed code that the server does not know reaches the server and gets a toast
        // instead of a result.
        search("ZZZZ1234EFGH5678IJKL");
        assertEquals("请输入有效验证码", ShadowToast.getTextOfLatestToast());
        // Nothing listens on loopback port 1, so the connection fails and the network-problem
        // string must be toasted while the result panel stays invisible.
        System.setProperty("server.url", "http://127.0.0.1:1/index.php");
        search("ABCD1234EFGH5678IJKL");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_problem),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, mCoupons.findViewById(R.id.result_info).getVisibility());
    }

    /** Types the code, taps search and waits until the answer closes the progress dialog. */
    private void search(String code) throws Exception {
        ((EditText) mCoupons.findViewById(R.id.input_verification_code)).setText(code);
        mCoupons.findViewById(R.id.coupons_search).performClick();
        // A progress dialog showing right after the click proves a request was started; the helper
        // then waits for it to close.
        assertTrue(DialogUtils.isShowing());
        waitForDialogClosed();
    }

    private String searchRefused(String code) {
        ((EditText) mCoupons.findViewById(R.id.input_verification_code)).setText(code);
        mCoupons.findViewById(R.id.coupons_search).performClick();
        // Draining the main looper runs any work the click posted, so a toast is in place before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DialogUtils.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The used state: the label text and its color, the used marker visible and the submit button
     * gone. This is the exact opposite of the unused state checked in the first test.
     */
    private void assertUsed() {
        assertEquals("已使用", text(mCoupons, R.id.coupons_state_name));
        assertEquals(color(R.color.coupons_text_color),
                ((TextView) mCoupons.findViewById(R.id.coupons_state_name)).getCurrentTextColor());
        assertEquals(View.VISIBLE, mCoupons.findViewById(R.id.used).getVisibility());
        assertEquals(View.GONE, mCoupons.findViewById(R.id.used_sumbit).getVisibility());
    }
}
