/*
 * Exercises the appointment search screen, reached from a service menu's second entry and driven
 * by choosing a condition in a popup list, typing into one field and tapping search. The list
 * carries a header item, so waitForRows expects getCount() to be one more than the rows asked for,
 * and row index 0 is that header. Tests mix good searches with refused input, an unknown token and
 * an unreachable server, checking toasts, row counts and visibility after each.
 */
package net.mirerex.sixs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import net.mirerex.sixs.activity.AppointmentDrivingActivity;
import net.mirerex.sixs.activity.AppointmentMaintainActivity;
import net.mirerex.sixs.activity.SearchActivity;
import net.mirerex.sixs.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Appointment search from the three menus, against the API stand-in's sample data.
 */
public class SearchTest extends ApiTestBase {

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    @Test
    public void phoneSearchRefusesBadNumbersAndListsTheCustomers() throws Exception {
        // Condition 0 is the phone number search for this menu.
        SearchActivity a = open(AppointmentMaintainActivity.class);
        pick(a, 0);
        String[][] refused = {{"", "手机号不能为空！"}, {"1381234567", "你输入手机号长度不合法！"},
                {"17012345678", "你输入的手机号不合法！"}};
        // Each bad number gets its own toast: empty, wrong length, and an eleven-digit number that
        // is still refused.
        for (String[] c : refused) {
            search(a, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        search(a, "13812345678");
        // Three rows plus the header.
        ListView list = waitForRows(a, 3);
        // after the header, newest first: 101, 112 (处理中), 111
        View row = row(list, 2);
        assertEquals("京A12345", text(row, R.id.maintain_car_number));
        assertEquals("处理中", text(row, R.id.status_text));
        // The status swatch's background colour follows the row's status.
        assertEquals(color(R.color.handle), background(row, R.id.status_color));
    }

    @Test
    public void pickerSwitchesToContactTextOrToTheDatePicker() throws Exception {
        SearchActivity a = open(AppointmentDrivingActivity.class);
        EditText field = (EditText) a.findViewById(R.id.et_appointment_time);
        // Condition 3 turns the field into a contact name field, changing its hint and its
        // empty-input toast.
        pick(a, 3);
        assertEquals("请输入联系人姓名", field.getHint().toString());
        search(a, "");
        assertEquals("请输入联系人姓名！", ShadowToast.getTextOfLatestToast());
        search(a, "吴敏");
        // Index 1 is the first and only data row.
        assertEquals("奥迪 Q5L", text(row(waitForRows(a, 1), 1), R.id.driving_car_name));

        // Condition 1 makes the field a date field: it stops taking focus, and a click opens a
        // DatePickerDialog instead.
        pick(a, 1);
        assertFalse(field.isFocusable());
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        dialog.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        // Unlike the report screens, month and day are not zero padded here: month index 2 and day
        // 5 read as -3-5.
        assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH),
                field.getText().toString());
        a.findViewById(R.id.tv_search).performClick();
        // made today: 301, 306; appointed today: 303
        waitForRows(a, 3);
    }

    @Test
    public void footerPullLoadsNextPageThenSaysNoMore() throws Exception {
        SearchActivity a = open(AppointmentMaintainActivity.class);
        // Condition 2 searches by plate text; the first page fills ten rows.
        pick(a, 2);
        search(a, "京A");
        ListView list = waitForRows(a, 10);
        // a refused page (unknown token) ends the footer's loading, so the next pull loads on
        String token = (String) SPUtils.get(RuntimeEnvironment.getApplication(), "token", "");
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", "no-such-token");
        pullUp(list);
        ViewGroup pull = (ViewGroup) list.getParent();
        // The footer is the last child of the list's parent; its hiding shows the refused page
        // ended its loading.
        idleUntil(shown(pull.getChildAt(pull.getChildCount() - 1), View.GONE));
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", token);
        pullUp(list);
        // The next page adds six rows, making 16.
        waitForRows(a, 16);
        pullUp(list);
        // A third pull finds nothing more, so the list keeps 16 rows plus the header, 17 items.
        idleUntil(toast("没有更多记录了"));
        assertEquals(17, list.getCount());
    }

    @Test
    public void emptyOrFailedSearch() throws Exception {
        SearchActivity a = open(AppointmentMaintainActivity.class);
        pick(a, 0);
        search(a, "13812345678");
        ListView list = waitForRows(a, 3);
        // A number with no appointments leaves only the header, so getCount() is 1.
        search(a, "13600000000");
        idleUntil(toast("没有更多记录了"));
        assertEquals(1, list.getCount());

        // Nothing listens on port 1 of the loopback address, so the search fails to connect.
        System.setProperty("server.url", "http://127.0.0.1:1/index.php");
        search(a, "13812345678");
        idleUntil(toast(RuntimeEnvironment.getApplication().getString(R.string.net_problem)));
        // On failure the list is hidden and the progress bar is gone as well.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
    }

    /** Clicks the search entry of a menu and opens the search screen it asks for. */
    private static SearchActivity open(Class<? extends Activity> menu) {
        Activity m = Robolectric.buildActivity(menu).setup().get();
        m.findViewById(R.id.function).findViewById(R.id.function2).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
    }

    /** Picks a condition from the picker popup. */
    private static void pick(SearchActivity a, int position) {
        // The picker is a PopupWindow; clicking an item of its ListView selects the condition,
        // with the id passed equal to the position.
        a.findViewById(R.id.rl_spinner).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_list)).performItemClick(null, position, position);
    }

    private static void search(SearchActivity a, String value) {
        ((EditText) a.findViewById(R.id.et_appointment_time)).setText(value);
        a.findViewById(R.id.tv_search).performClick();
    }

    /** Waits until the list shows the header and the given number of rows. */
    private static ListView waitForRows(Activity a, final int rows) throws Exception {
        final ListView list = (ListView) a.findViewById(R.id.search_result_list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The extra item is the header.
                return list.getVisibility() == View.VISIBLE && list.getCount() == rows + 1;
            }
        });
        return list;
    }
}
