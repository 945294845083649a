/*
 * Robolectric tests of the appointment screens against the local server. The three menu screens
 * must open HandleStatusActivity with the right type and state extras. The list screen must page,
 * refresh, and show its empty and failure states. The detail screens must show their data and
 * change an appointment's state through confirmation dialogs. Failures are produced by pointing
 * server.url at port 1 on localhost.
 */
package net.mirerex.sixs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import net.mirerex.sixs.activity.AppointmentDrivingActivity;
import net.mirerex.sixs.activity.AppointmentMaintainActivity;
import net.mirerex.sixs.activity.DrivingDetailActivity;
import net.mirerex.sixs.activity.HandleStatusActivity;
import net.mirerex.sixs.activity.InsuranceDetailActivity;
import net.mirerex.sixs.activity.InsurancePriceActivity;
import net.mirerex.sixs.activity.MaintainDetailActivity;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Appointments: menus, status lists and detail screens. The stand-in keeps its changes
 * for the whole class, so each test uses its own appointments; the list screens share one event
 * center, so each test ends the screens it opened.
 */
public class AppointmentsTest extends ApiTestBase {

    /**
     * Controllers of every screen opened through open, in the order they were opened.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // A fresh login per test stores the token that the screens send with their requests.
        signIn();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : mOpened) {
            // Runs each screen down through pause, stop and destroy, so it no longer reacts once
            // its test is over.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void statusRowsOpenTheirStatesList() {
        // The five status rows shared by the maintain and drive menus, matched by index to the
        // state codes "0" to "4".
        int[] five = {R.id.status_unhandled, R.id.status_handling, R.id.status_unarrived,
                R.id.status_arrived, R.id.status_canceled};
        String[] fiveStates = {"0", "1", "2", "3", "4"};
        // The last argument is the type extra each menu must send: "0" for maintain, "2" for
        // drive, "1" for insurance.
        menuRows(AppointmentMaintainActivity.class, five, fiveStates, "0");
        menuRows(AppointmentDrivingActivity.class, five, fiveStates, "2");
        // The insurance menu has only three rows, and its replied row maps to state "5".
        menuRows(InsurancePriceActivity.class, new int[] {R.id.status_unhandled,
                R.id.status_handling, R.id.status_replied}, new String[] {"0", "1", "5"}, "1");
    }

    @Test
    public void listLoadsMorePagesAndPullToRefreshReloadsIt() throws Exception {
        // 11 maintain appointments are 未处理: a page of 10, newest first, then one more
        Activity a = open(list("0", "0"));
        // State "0" must give the title 未处理.
        assertEquals("未处理", text(a, R.id.title_text));
        // The first page holds 10 of the 11 rows.
        ListView list = waitForRows(a, 10);
        assertEquals("京A34567 小保养", rowText(list));
        // Scrolling to the last row and then laying out is what loads the next page, after which
        // the 11th row arrives.
        list.setSelection(list.getCount() - 1);
        list.measure(0, 0); // lays the rows out, which tells the container the end is in view
        list.layout(0, 0, 320, 400);
        waitForRows(a, 11);
        ((in.srain.cube.views.ptr.PtrFrameLayout) a.findViewById(R.id.load_more_list_view_ptr_frame))
                .autoRefresh(true);
        // autoRefresh reloads from the first page, so the count drops back to 10.
        waitForRows(a, 10);
    }

    @Test
    public void emptyStateAndFailedRequests() throws Exception {
        // Kept so this screen can be refreshed at the end of the test; insurance (type "1") in
        // state "4" starts with no appointments.
        ActivityController<HandleStatusActivity> emptyList = list("1", "4");
        Activity empty = open(emptyList);
        // An empty reply shows no_order and hides the list container.
        idleUntil(visible(empty.findViewById(R.id.no_order)));
        assertEquals(View.GONE, empty.findViewById(R.id.load_more_list_view_ptr_frame).getVisibility());

        // Nothing is expected to listen on port 1, so every request from here on fails with an
        // IOException.
        System.setProperty("server.url", "http://127.0.0.1:1/index.php");
        Activity a = open(list("1", "0"));
        TextView noData = (TextView) a.findViewById(R.id.no_data);
        idleUntil(visible(noData));
        assertEquals("加载失败，点击重试", noData.getText().toString());
        // A failed list request must show both toasts, with the network-problem one last.
        assertEquals(UIUtils.getResource().getString(R.string.net_problem), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("获取数据失败,请重试"));
        Activity d = open(detail(MaintainDetailActivity.class, "112", "1"));
        // The detail screen hides its progress bar after the failure, while its container stays
        // hidden.
        idleUntil(shown(d.findViewById(R.id.progress_bar), View.GONE));
        assertEquals(View.GONE, d.findViewById(R.id.container).getVisibility());

        // Back to the working server; tapping no_data retries the same list, which holds 2
        // insurance appointments in state "0".
        System.setProperty("server.url", sServerUrl);
        noData.performClick();
        waitForRows(a, 2);
        // appointments the server does not know: the detail screens stay empty
        Activity unknown = open(detail(MaintainDetailActivity.class, "999", "1"));
        // The maintain and drive detail screens must both handle an unknown id the same way.
        Activity unknownDrive = open(detail(DrivingDetailActivity.class, "999", "1"));
        idleUntil(shown(unknown.findViewById(R.id.progress_bar), View.GONE));
        idleUntil(shown(unknownDrive.findViewById(R.id.progress_bar), View.GONE));
        assertEquals(View.GONE, unknown.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, unknownDrive.findViewById(R.id.container).getVisibility());

        // a refused list (unknown token) ends its refresh as a failed one does
        String token = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        // An unknown token makes the server refuse the list, and the screen must react with the
        // same toast as a failed request.
        SPUtils.put(UIUtils.getContext(), "token", "no-such-token");
        // Reset so that only a toast from the next request can satisfy the wait.
        ShadowToast.reset();
        open(list("0", "0"));
        idleUntil(toast("获取数据失败,请重试"));

        // an inquiry cancelled meanwhile shows on the empty list's next refresh
        send("task", JsonUtils.makeJson("token", token, "type", "1", "id", "201", "state", "2"));
        // Pausing and then resuming is what makes the list reload.
        emptyList.pause().resume();
        // Once a row exists, the list container comes back and the empty view hides.
        waitForRows(empty, 1);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.load_more_list_view_ptr_frame).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.no_order).getVisibility());
    }

    @Test
    public void rowOpensTheDetailWithItsData() throws Exception {
        // maintain 处理中: 112 is the newest
        Activity a = open(list("0", "1"));
        // openRow taps the first data row and waits for the detail container.
        Activity d = openRow(a, MaintainDetailActivity.class);
        assertEquals("京A12345", text(d, R.id.car_number));
        assertEquals("12000", text(d, R.id.miles));
        assertEquals("张伟", text(d, R.id.user_name));
        assertEquals("15:00", text(d, R.id.maintain_time));
        // For an appointment in state "1", the post-accept controls show and the accept button is
        // hidden.
        assertEquals(View.VISIBLE, d.findViewById(R.id.after_accepted_appointment).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btn_accept_appointment).getVisibility());
    }

    @Test
    public void acceptMovesItToHandlingAndOutOfTheUnhandledList() throws Exception {
        // drive 未处理: 301 (newest) and 302
        ActivityController<HandleStatusActivity> c = list("2", "0");
        Activity a = open(c);
        Activity d = openRow(a, DrivingDetailActivity.class);
        assertEquals("大众 途观L", text(d, R.id.type_name));
        d.findViewById(R.id.btn_accept_appointment).performClick();
        // Accepting asks for confirmation first; confirm presses the dialog's positive button.
        confirm();
        // The accepted layout appears only after the server has replied.
        idleUntil(visible(d.findViewById(R.id.after_accepted_appointment)));
        assertEquals(View.GONE, d.findViewById(R.id.btn_accept_appointment).getVisibility());
        // Resuming reloads the list; the accepted appointment left state "0", so one row remains.
        c.pause().resume();
        assertEquals("吴敏 奥迪 Q5L", rowText(waitForRows(a, 1))); // 302 is left
    }

    @Test
    public void finishArrivedAndCancelChangeTheState() throws Exception {
        // Maintain 113 in state "1": finishing it shows the unarrived section, and marking it
        // arrived hides that section again.
        Activity m = open(detail(MaintainDetailActivity.class, "113", "1"));
        m.findViewById(R.id.btn_finish_appointment).performClick();
        // Returns once the reply has closed the progress dialog, so the layout already reflects
        // the answer.
        confirmAndWait();
        assertEquals(View.VISIBLE, m.findViewById(R.id.unArrived).getVisibility());
        m.findViewById(R.id.arrived_appointment).performClick();
        confirmAndWait();
        assertEquals(View.GONE, m.findViewById(R.id.unArrived).getVisibility());

        // Drive 304 in state "2": cancelling hides its unarrived section.
        Activity d = open(detail(DrivingDetailActivity.class, "304", "2"));
        d.findViewById(R.id.btn_maintain_cancel).performClick();
        confirmAndWait();
        assertEquals(View.GONE, d.findViewById(R.id.unarrived).getVisibility());

        // a failed request leaves the layout as it was
        Activity m2 = open(detail(MaintainDetailActivity.class, "112", "1"));
        Activity d2 = open(detail(DrivingDetailActivity.class, "303", "1"));
        // Both detail screens finish loading before the address is broken, so only the button
        // requests fail.
        idleUntil(visible(m2.findViewById(R.id.container)));
        idleUntil(visible(d2.findViewById(R.id.container)));
        System.setProperty("server.url", "http://127.0.0.1:1/index.php");
        m2.findViewById(R.id.btn_finish_appointment).performClick();
        confirmAndWait();
        // After the failed finish, unArrived stays hidden, as it was before the click.
        assertEquals(View.GONE, m2.findViewById(R.id.unArrived).getVisibility());
        d2.findViewById(R.id.btn_finish_appointment).performClick();
        confirmAndWait();
        assertEquals(View.GONE, d2.findViewById(R.id.unarrived).getVisibility());
    }

    @Test
    public void newDateAndTimeAreSentAndShown() throws Exception {
        Activity d = open(detail(DrivingDetailActivity.class, "303", "1"));
        d.findViewById(R.id.change_date).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2030, 0, 15);
        // updateDate takes a zero-based month, so month 0 appears as 01 in the date text checked
        // below.
        TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
        time.setHour(9);
        time.setMinute(5);
        // Pressing the positive button sends the new date and time to the server, and a 修改成功 toast
        // confirms the change.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(toast("修改成功"));
        assertEquals("2030-01-15", text(d, R.id.drive_date));
        // The minute is zero-padded but the hour is not: 9 and 5 give 9:05.
        assertEquals("9:05", text(d, R.id.drive_time));
    }

    @Test
    public void insuranceReplyNeedsAPriceAndShowsAsReplied() throws Exception {
        // insurance 处理中: 204 is the newest
        Activity d = openRow(open(list("1", "1")), InsuranceDetailActivity.class);
        EditText price = (EditText) d.findViewById(R.id.et_reply_price);
        assertEquals(View.VISIBLE, price.getVisibility());
        d.findViewById(R.id.btn_reply_inquiry).performClick();
        // The empty-price toast is checked without draining the looper, so it must be shown
        // synchronously on the click.
        assertEquals("请填写你要查询的价格", ShadowToast.getTextOfLatestToast());
        price.setText("3200");
        d.findViewById(R.id.btn_reply_inquiry).performClick();
        // After a reply with 3200, the reply info shows and the reply button hides.
        idleUntil(visible(d.findViewById(R.id.rl_reply_info)));
        assertEquals("3200", text(d, R.id.reply_price));
        assertEquals(View.GONE, d.findViewById(R.id.btn_reply_inquiry).getVisibility());
    }

    @Test
    public void dialButtonOpensTheDialerWithTheCustomersNumber() throws Exception {
        Activity d = open(detail(MaintainDetailActivity.class, "112", "1"));
        idleUntil(visible(d.findViewById(R.id.container)));
        d.findViewById(R.id.make_call).performClick();
        // The dial intent is only recorded, not run, so its action and tel: data can be checked.
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13812345678", dial.getDataString());
    }

    // ---------------------------------------------------------------- helpers

    private static void menuRows(Class<? extends Activity> menuClass, int[] rows, String[] states, String type) {
        // setup builds the menu fully so that its rows can be clicked.
        Activity menu = Robolectric.buildActivity(menuClass).setup().get();
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            // getNextStartedActivity also removes the intent from the queue, so each row's check
            // sees only its own intent.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(HandleStatusActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(states[i], next.getStringExtra("state"));
            assertEquals(type, next.getStringExtra("type"));
        }
    }

    private <T extends Activity> T open(ActivityController<T> c) {
        mOpened.add(c);
        if (c.get() instanceof HandleStatusActivity) {
            // Not made visible: once laid out, the pull-to-refresh header scrolls on the animation
            // clock, which stands still under the paused looper. Unlaid, it has no height to scroll.
            return c.create().start().postCreate(null).resume().postResume().get();
        }
        // All other screens go through setup and become visible.
        return c.setup().get();
    }

    /**
     * The type and state extras choose which appointments the list requests; for example ("2","0")
     * lists drive appointments in state "0".
     */
    private static ActivityController<HandleStatusActivity> list(String type, String state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandleStatusActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("state", state);
        return Robolectric.buildActivity(HandleStatusActivity.class, intent);
    }

    /**
     * Builds the screen without starting it; open starts it and records it for closing.
     */
    private static <T extends Activity> ActivityController<T> detail(Class<T> screen, String id, String state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("id", id);
        intent.putExtra("state", state);
        return Robolectric.buildActivity(screen, intent);
    }

    /** Taps the first row (below the blank header) and opens the detail screen it asks for. */
    private <T extends Activity> T openRow(Activity list, Class<T> screen) throws Exception {
        // -1 waits for any row at all.
        ListView rows = waitForRows(list, -1);
        // Position 1 with id 1, because position 0 is the blank header row.
        rows.performItemClick(null, 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T d = open(Robolectric.buildActivity(screen, next));
        idleUntil(visible(d.findViewById(R.id.container)));
        return d;
    }

    /** Waits until the list holds the given number of appointments (any, when negative). */
    private static ListView waitForRows(Activity a, final int count) throws Exception {
        final ListView list = (ListView) a.findViewById(R.id.deal_status_list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Header and footer rows are subtracted, so only appointments are counted.
                int rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
                return count < 0 ? rows > 0 : rows == count;
            }
        });
        return list;
    }

    /** The two texts of the first row (below the blank header). */
    private static String rowText(ListView list) {
        // Position 1, for the same reason as in openRow.
        View row = list.getAdapter().getView(1, null, list);
        return ((TextView) row.findViewById(R.id.maintain_status)).getText() + " "
                + ((TextView) row.findViewById(R.id.current_count)).getText();
    }

    private static void confirm() {
        // Relies on the latest alert dialog being the confirmation that was just opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Confirms and waits for the answer, which closes the progress dialog. */
    private static void confirmAndWait() throws Exception {
        confirm();
        waitForDialogClosed();
    }
}
