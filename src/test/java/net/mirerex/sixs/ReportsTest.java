/*
 * Drives the report screens through Robolectric. Each test signs in, reaches a screen by clicking
 * its menu entry and replaying the Intent that Robolectric recorded, sets dates through the real
 * DatePickerDialog, then taps search and waits on the main looper until a result view appears. The
 * counts helper flattens one result block into a single string, total first and then whichever
 * status fields the block holds, so one assertion checks all of a service's numbers. Dates are
 * given as day offsets turned into Calendars by day().
 */
package net.mirerex.sixs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.mirerex.sixs.activity.AppointmentDrivingActivity;
import net.mirerex.sixs.activity.AppointmentMaintainActivity;
import net.mirerex.sixs.activity.InsurancePriceActivity;
import net.mirerex.sixs.activity.PhaseReportActivity;
import net.mirerex.sixs.activity.ServiceManagementActivity;
import net.mirerex.sixs.activity.StatisticsReportActivity;
import net.mirerex.sixs.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Reports: the phase report screen of each service and the statistics screen's daily
 * and phase tabs, counted by the API stand-in from its sample data (days relative to today).
 * Counts read as "sum unhandled handling unarrived arrived cancelled" (insurance: "sum unhandled
 * handling replied").
 */
public class ReportsTest extends ApiTestBase {

    /**
     * Reused wherever a test expects the current day's numbers, so a change to that day's sample
     * counts is made in one place.
     */
    private static final String TODAY_UPKEEP = "5 3 0 1 0 1";
    private static final String TODAY_INSURANCE = "2 1 1 0";
    private static final String TODAY_DRIVE = "2 1 0 0 0 1";

    @Before
    public void setUp() throws Exception {
        // Each test starts from signIn in ApiTestBase; refusedOrFailedRequestShowsNoResult later
        // overwrites the stored token to provoke a refusal.
        signIn();
    }

    @Test
    public void phaseReportShowsTheCountsOfItsService() throws Exception {
        // five days ago up to today: both ends included
        Object[][] cases = {{AppointmentMaintainActivity.class, "预约维保", "15 9 2 2 1 1"},
                {InsurancePriceActivity.class, "保险询价", "5 2 2 1"},
                {AppointmentDrivingActivity.class, "预约试驾", "5 2 1 1 0 1"}};
        // Each case builds a fresh menu and report screen, so nothing from an earlier service's
        // search carries into the next.
        for (Object[] c : cases) {
            // The cast is unchecked because the case table holds plain Objects.
            @SuppressWarnings("unchecked")
            Activity a = openPhaseReport((Class<? extends Activity>) c[0]);
            // Offsets go through day(), so the start is the run's current date minus five days.
            pickDate(a, R.id.rl_start_time, -5);
            pickDate(a, R.id.rl_end_time, 0);
            // A phase report shows its single result block in container; search returns once it
            // turns visible.
            View result = search(a, R.id.container);
            // The service name in the block shows the report matches the menu it was opened from.
            assertEquals(c[1], text(result, R.id.result_name));
            assertEquals(c[2], counts(result));
        }
    }

    @Test
    public void phaseReportRefusesUnsetOrReversedDates() throws Exception {
        Activity a = openPhaseReport(AppointmentMaintainActivity.class);
        // With no date set, search only toasts; the same toast follows when only the start is set,
        // so both fields must be filled.
        a.findViewById(R.id.tv_search).performClick();
        assertEquals("请设置正确的时间", ShadowToast.getTextOfLatestToast());
        pickDate(a, R.id.rl_start_time, 0);
        a.findViewById(R.id.tv_search).performClick();
        assertEquals("请设置正确的时间", ShadowToast.getTextOfLatestToast());
        // An end one day before the start gets a different toast from a missing date.
        pickDate(a, R.id.rl_end_time, -1);
        a.findViewById(R.id.tv_search).performClick();
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        // The progress bar stays gone, so none of the refused searches started loading.
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
        // the same day on both ends is a range
        pickDate(a, R.id.rl_end_time, 0);
        // The search runs only now, with end equal to start, and returns the current day's counts.
        assertEquals(TODAY_UPKEEP, counts(search(a, R.id.container)));
    }

    @Test
    public void dailyTabOpensOnTodayAndStepsDays() throws Exception {
        // The statistics screen is reached through the service menu's entry, which also checks
        // that the entry starts StatisticsReportActivity.
        ServiceManagementActivity m = Robolectric.buildActivity(ServiceManagementActivity.class).setup().get();
        m.findViewById(R.id.statistics_report).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(StatisticsReportActivity.class.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(StatisticsReportActivity.class, next).setup().get();
        assertEquals("统计报表", text(a, R.id.title_text));
        // The daily tab loads the current day without any date being picked.
        assertDay(a, 0, TODAY_UPKEEP, TODAY_INSURANCE, TODAY_DRIVE);
        // arrow_left moves one day back, and the expected counts change to the previous day's.
        a.findViewById(R.id.arrow_left).performClick();
        assertDay(a, -1, "3 2 1 0 0 0", "1 1 0 0", "1 1 0 0 0 0");
        a.findViewById(R.id.arrow_right).performClick();
        assertDay(a, 0, TODAY_UPKEEP, TODAY_INSURANCE, TODAY_DRIVE);
        // A second step right would pass the current day, so it is refused with a toast instead of
        // a load.
        a.findViewById(R.id.arrow_right).performClick();
        assertEquals("时间不能晚于今天", ShadowToast.getTextOfLatestToast());
        // After that refusal the detail view is expected gone, not left showing the current day's
        // counts.
        assertEquals(View.GONE, a.findViewById(R.id.sv_detail).getVisibility());
    }

    @Test
    public void phaseTabShowsAllThreeServicesForARange() throws Exception {
        // Built without an Intent, so the screen needs no extras to open on its daily tab.
        Activity a = Robolectric.buildActivity(StatisticsReportActivity.class).setup().get();
        assertDay(a, 0, TODAY_UPKEEP, TODAY_INSURANCE, TODAY_DRIVE);
        a.findViewById(R.id.function2).performClick();
        // The tab switch is posted, so the looper is idled before the label colour is read.
        shadowOf(a.getMainLooper()).idle();
        // The chosen tab's label turns white; it is expected back to red once the daily tab is
        // chosen again.
        assertEquals(a.getResources().getColor(R.color.white),
                ((TextView) a.findViewById(R.id.function2_name)).getCurrentTextColor());
        pickDate(a, R.id.rl_start_time, -5);
        pickDate(a, R.id.rl_end_time, 0);
        // In the phase tab the result is sv_detail holding all three service blocks, not a single
        // container.
        View result = search(a, R.id.sv_detail);
        // These totals equal those of each service's own phase report over the same six days.
        assertEquals("15 9 2 2 1 1", counts(result.findViewById(R.id.appoint_maintain_count)));
        assertEquals("5 2 2 1", counts(result.findViewById(R.id.insurace_price_count)));
        assertEquals("5 2 1 1 0 1", counts(result.findViewById(R.id.appoint_driving_count)));
        // back to the daily tab
        a.findViewById(R.id.function1).performClick();
        // Returning to the daily tab shows the current day's counts again.
        assertDay(a, 0, TODAY_UPKEEP, TODAY_INSURANCE, TODAY_DRIVE);
        assertEquals(a.getResources().getColor(R.color.red),
                ((TextView) a.findViewById(R.id.function2_name)).getCurrentTextColor());
    }

    @Test
    public void refusedOrFailedRequestShowsNoResult() throws Exception {
        final Activity a = openPhaseReport(InsurancePriceActivity.class);
        pickDate(a, R.id.rl_start_time, 0);
        pickDate(a, R.id.rl_end_time, 0);
        // an unknown token: the answer is not 200, so nothing is shown and nothing said
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", "no-such-token");
        // Reset so the later assertNull sees only toasts from this search.
        ShadowToast.reset();
        a.findViewById(R.id.tv_search).performClick();
        // No result view will appear, so the hidden progress bar is what marks the end of the
        // request.
        idleUntil(shown(a.findViewById(R.id.progress_bar), View.GONE));
        assertEquals(View.GONE, a.findViewById(R.id.container).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        // no server
        System.setProperty("server.url", "http://127.0.0.1:1/index.php");
        a.findViewById(R.id.tv_search).performClick();
        idleUntil(shown(a.findViewById(R.id.progress_bar), View.GONE));
        // A failed connection is toasted, unlike the refused answer above, which showed nothing.
        assertEquals(a.getString(R.string.net_problem), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.container).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Clicks the phase report entry of a service menu and opens the screen it asks for. */
    private static Activity openPhaseReport(Class<? extends Activity> menu) {
        // setup() runs create, start and resume, so the menu's views exist to be clicked.
        Activity m = Robolectric.buildActivity(menu).setup().get();
        // The entry is looked up inside R.id.function, so the lookup finds the one in that block.
        m.findViewById(R.id.function).findViewById(R.id.function1).performClick();
        // Robolectric records the Intent instead of starting the screen; replaying it into
        // buildActivity hands PhaseReportActivity the menu's extras.
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(PhaseReportActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PhaseReportActivity.class, next).setup().get();
    }

    /** Taps a date field and confirms the day that many days from today in its picker. */
    private static void pickDate(Activity a, int viewId, int days) {
        a.findViewById(viewId).performClick();
        // The click shows a DatePickerDialog, and the latest dialog is the one just opened.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = day(days);
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so no adjustment is
        // needed.
        dialog.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button fires the date-set listener as a user's confirm would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the listener posted before the next step reads the screen.
        shadowOf(a.getMainLooper()).idle();
    }

    /** Taps search and waits for the result view with that id to show. */
    private static View search(final Activity a, final int resultId) throws Exception {
        a.findViewById(R.id.tv_search).performClick();
        idleUntil(visible(a.findViewById(resultId)));
        return a.findViewById(resultId);
    }

    /** Waits for the daily tab to show that day and checks its three services' counts. */
    private static void assertDay(final Activity a, int days, String upkeep, String insurance, String drive)
            throws Exception {
        shadowOf(a.getMainLooper()).idle(); // a tab switch puts its fragment in first
        // The daily tab shows sv_detail once the chosen day's counts have loaded.
        idleUntil(visible(a.findViewById(R.id.sv_detail)));
        Calendar c = day(days);
        // Month plus one gives the shown month, and %02d pads: month index 2 and day 5 read as
        // -03-05.
        assertEquals(String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH)), text(a, R.id.tv_date));
        assertEquals(upkeep, counts(a.findViewById(R.id.appoint_maintain_count)));
        assertEquals(insurance, counts(a.findViewById(R.id.insurace_price_count)));
        assertEquals(drive, counts(a.findViewById(R.id.appoint_driving_count)));
        // The drive block's own label is checked as well as its numbers.
        assertEquals("预约试驾", text(a.findViewById(R.id.appoint_driving_count), R.id.result_name));
    }

    /** The total and the status counts one result block shows, in screen order. */
    private static String counts(View block) {
        // Status counts sit inside handle_status, while the total is read from the block itself.
        View status = block.findViewById(R.id.handle_status);
        StringBuilder s = new StringBuilder(text(block, R.id.total_count));
        int[] ids = {R.id.unhandled_count, R.id.handling_count, R.id.unarrived_count, R.id.arrived_count,
                R.id.canceled_count, R.id.replied_count};
        // Missing ids are skipped, so the same helper reads the four-number insurance block and
        // the six-number appointment blocks; the order of ids fixes the order in the string.
        for (int id : ids) {
            if (status.findViewById(id) != null) {
                s.append(' ').append(text(status, id));
            }
        }
        return s.toString();
    }

    /**
     * The current moment is shifted by whole days; add rolls over month and year ends, so -5 on
     * the 3rd lands late in the previous month.
     */
    private static Calendar day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }
}
