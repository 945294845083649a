package net.mirerex.sixs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.mirerex.sixs.activity.AppointmentDrivingActivity;
import net.mirerex.sixs.activity.AppointmentMaintainActivity;
import net.mirerex.sixs.activity.InsurancePriceActivity;
import net.mirerex.sixs.activity.SearchActivity;
import net.mirerex.sixs.view.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Appointment search (issue 8): opened from the three menus, searching by phone, time, plate or
 * contact at the API stand-in, and footer paging.
 */
public class SearchTest extends ApiTestBase {

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    @Test
    public void eachMenuOpensSearchTitledWithItsService() {
        assertEquals("预约维保查询", title(openFromMenu(AppointmentMaintainActivity.class)));
        assertEquals("保险询价查询", title(openFromMenu(InsurancePriceActivity.class)));
        assertEquals("预约试驾查询", title(openFromMenu(AppointmentDrivingActivity.class)));
    }

    @Test
    public void phoneSearchListsTheCustomersAppointments() throws Exception {
        SearchActivity a = openFromMenu(AppointmentMaintainActivity.class);
        pick(a, 0);
        search(a, "13812345678");
        final ListView list = (ListView) a.findViewById(R.id.search_result_list);
        waitForRows(list, 3);
        // after the header, newest first: 101 (未处理), 112 (处理中), 111
        View row = rowView(list, 2);
        assertEquals("京A12345", text(row, R.id.maintain_car_number));
        assertEquals("处理中", text(row, R.id.status_text));
        assertEquals("大保养", text(row, R.id.current_statue));
        assertEquals(color(R.color.handle), background(row, R.id.status_color));
        assertEquals(color(R.color.unhandle), background(rowView(list, 1), R.id.status_color));
    }

    @Test
    public void badPhoneNumbersAreRefused() {
        SearchActivity a = openFromMenu(AppointmentMaintainActivity.class);
        pick(a, 0);
        String[][] cases = {{"", "手机号不能为空！"}, {"1381234567", "你输入手机号长度不合法！"},
                {"17012345678", "你输入的手机号不合法！"}, {"15412345678", "你输入的手机号不合法！"}};
        for (String[] c : cases) {
            search(a, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
        }
    }

    @Test
    public void contactSearchIsTypedText() throws Exception {
        SearchActivity a = openFromMenu(AppointmentDrivingActivity.class);
        pick(a, 3);
        EditText field = (EditText) a.findViewById(R.id.et_appointment_time);
        assertTrue(field.isFocusable());
        assertEquals("请输入联系人姓名", field.getHint().toString());
        search(a, "");
        assertEquals("请输入联系人姓名！", ShadowToast.getTextOfLatestToast());
        search(a, "吴敏");
        ListView list = (ListView) a.findViewById(R.id.search_result_list);
        waitForRows(list, 1);
        // driving rows show the car model
        assertEquals("奥迪 Q5L", text(rowView(list, 1), R.id.driving_car_name));
    }

    @Test
    public void timeSearchUsesTheDatePicker() throws Exception {
        SearchActivity a = openFromMenu(InsurancePriceActivity.class);
        pick(a, 2);
        pick(a, 1);
        EditText field = (EditText) a.findViewById(R.id.et_appointment_time);
        assertTrue(!field.isFocusable());
        search(a, "");
        assertEquals("请输入要查询的时间！", ShadowToast.getTextOfLatestToast());
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        dialog.getDatePicker().updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-"
                + today.get(Calendar.DAY_OF_MONTH), field.getText().toString());
        a.findViewById(R.id.tv_search).performClick();
        ListView list = (ListView) a.findViewById(R.id.search_result_list);
        // insurance asked today: 204 and 201, the projects shown in the row
        waitForRows(list, 2);
        assertEquals("交强险、车损险、第三者责任险(100万)", text(rowView(list, 1), R.id.insurance_content));
    }

    @Test
    public void footerPullLoadsNextPageThenSaysNoMore() throws Exception {
        SearchActivity a = openFromMenu(AppointmentMaintainActivity.class);
        pick(a, 2);
        search(a, "京A");
        ListView list = (ListView) a.findViewById(R.id.search_result_list);
        waitForRows(list, 10);
        PullToRefreshView pull = (PullToRefreshView) a.findViewById(R.id.refreshable_view);
        pullUp(list, pull);
        waitForRows(list, 16);
        pullUp(list, pull);
        idleUntil(toast("没有更多记录了"));
        assertEquals(17, list.getCount());
        // pulling down does nothing here: refresh is switched off
        ShadowToast.reset();
        drag(pull, 300);
        shadowOf(a.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrFailedSearch() throws Exception {
        SearchActivity a = openFromMenu(AppointmentMaintainActivity.class);
        pick(a, 0);
        search(a, "13812345678");
        ListView list = (ListView) a.findViewById(R.id.search_result_list);
        waitForRows(list, 3);
        // a number with no appointments empties the list
        search(a, "13600000000");
        idleUntil(toast("没有更多记录了"));
        assertEquals(1, list.getCount());
        // a failed request hides the list and says so
        System.setProperty("server.url", "http://127.0.0.1:1/index.php");
        search(a, "13812345678");
        idleUntil(toast(RuntimeEnvironment.getApplication().getString(R.string.net_problem)));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Clicks the search entry of a menu and opens the search screen it asks for. */
    private static SearchActivity openFromMenu(Class<? extends Activity> menu) {
        Activity m = Robolectric.buildActivity(menu).setup().get();
        m.findViewById(R.id.function).findViewById(R.id.function2).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
    }

    /** Picks a condition from the picker popup. */
    private static void pick(SearchActivity a, int position) {
        a.findViewById(R.id.rl_spinner).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.lv_list);
        items.performItemClick(null, position, position);
    }

    private static void search(SearchActivity a, String value) {
        ((EditText) a.findViewById(R.id.et_appointment_time)).setText(value);
        a.findViewById(R.id.tv_search).performClick();
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getCount() == rows + 1;
            }
        });
    }

    /** Scrolls the list to its end and drags it up. */
    private static void pullUp(ListView list, PullToRefreshView pull) {
        list.setSelection(list.getCount() - 1);
        layout(pull);
        drag(pull, -300);
    }

    static void layout(View v) {
        v.getRootView().measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        v.getRootView().layout(0, 0, 320, 470);
    }

    /** A finger put down in the middle of the view and moved by dy (down when positive). */
    static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 3, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row, int id) {
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
