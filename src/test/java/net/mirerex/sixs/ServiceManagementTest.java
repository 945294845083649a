/*
 * Covers service management: the menu sends a type string with each entry,
 * ServiceManagementHandleActivity loads that type's list, and tapping a row opens
 * ServiceManagementDetailActivity. openList builds the list screen from a hand-made Intent, while
 * openDetail goes through a list and replays the Intent it records. waitForRows takes the
 * pull-to-refresh view turning visible as the sign a load has finished, and unlike the search list
 * this one has no header item, so counts and row indexes start at the first data row.
 */
package net.mirerex.sixs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.mirerex.sixs.activity.ServiceManagementActivity;
import net.mirerex.sixs.activity.ServiceManagementDetailActivity;
import net.mirerex.sixs.activity.ServiceManagementHandleActivity;
import net.mirerex.sixs.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Service management: the menu, the type lists with pull down and pull up, the empty and
 * retry views, and a row's detail, against the API stand-in's sample data.
 */
public class ServiceManagementTest extends ApiTestBase {

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        Activity menu = Robolectric.buildActivity(ServiceManagementActivity.class).setup().get();
        int[] rows = {R.id.appointment_maintain, R.id.insurance_caculate, R.id.appoint_driving};
        // The loop index doubles as the expected type extra: maintain 0, insurance 1, drive 2,
        // sent as strings.
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(ServiceManagementHandleActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(i), next.getStringExtra("type"));
        }
    }

    @Test
    public void listShowsTheTypesRowsWithStatusColours() throws Exception {
        // Type 1 is the insurance list, as its title shows.
        Activity a = openList("1");
        assertEquals("保险询价", text(a, R.id.title_text));
        ListView list = waitForRows(a, 6);
        // newest first: 204 处理中 ... 205 已回复
        View row = row(list, 0);
        assertEquals("京A34567", text(row, R.id.car_number));
        assertEquals("处理中", text(row, R.id.current_state));
        // Handling and replied rows get different swatch colours; row 4 is a replied one.
        assertEquals(color(R.color.handle), background(row, R.id.tv_colors));
        assertEquals(color(R.color.reply), background(row(list, 4), R.id.tv_colors));
        // drive rows show the car model
        assertEquals("大众 途观L", text(row(waitForRows(openList("2"), 6), 0), R.id.car_number));
    }

    @Test
    public void pullUpAddsPagesAndPullDownReloads() throws Exception {
        Activity a = openList("0");
        // A load brings ten rows; one pull up adds seven, and the next pull finds none and toasts.
        ListView list = waitForRows(a, 10);
        pullUp(list);
        waitForRows(a, 17);
        pullUp(list);
        idleUntil(toast("没有更多数据了"));
        // Scrolling to the top makes the 300-pixel drag a pull down, which reloads only the first
        // ten rows.
        list.setSelection(0);
        drag(a.findViewById(R.id.refreshable_view), 300);
        waitForRows(a, 10);
    }

    @Test
    public void emptyTypeAndFailedRequestWithRetry() throws Exception {
        // Type 3 has no rows, so no_data shows its empty text.
        Activity empty = openList("3");
        idleUntil(visible(empty.findViewById(R.id.no_data)));
        assertEquals("暂无数据", text(empty, R.id.no_data));

        // Nothing listens on port 1 of the loopback address, so the first load fails and no_data
        // offers a retry.
        System.setProperty("server.url", "http://127.0.0.1:1/index.php");
        Activity a = openList("0");
        View noData = a.findViewById(R.id.no_data);
        idleUntil(visible(noData));
        assertEquals("加载失败，点击重试", text(a, R.id.no_data));
        // The address is restored from sServerUrl before the tap, so the retry succeeds.
        System.setProperty("server.url", sServerUrl);
        // Tapping no_data retries the load, and it hides again once rows arrive.
        noData.performClick();
        waitForRows(a, 10);
        assertEquals(View.GONE, noData.getVisibility());

        // a refused answer (unknown token) ends the load and says why
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", "no-such-token");
        // Opened after the token change, so its first load is refused and no_data shows the
        // refusal message.
        Activity refused = openList("0");
        idleUntil(visible(refused.findViewById(R.id.no_data)));
        assertEquals("登录已失效，请重新登录", text(refused, R.id.no_data));
    }

    @Test
    public void rowOpensItsDetailWithTheRowsOfItsType() throws Exception {
        // insurance 204: the projects in the insurance row and its own handler
        Activity d = openDetail("1", 0);
        // Insurance rows open a detail titled for a price enquiry.
        assertEquals("询价详情", text(d, R.id.title_text));
        // Insurance shows plate, insurance type and reply rows and hides the date, mileage, car
        // type and service fields.
        assertShown(d, new int[] {R.id.rl_car_number, R.id.rl_insurance_type, R.id.rl_reply_content},
                new int[] {R.id.rl_date, R.id.rl_miles, R.id.rl_car_type, R.id.rl_service_type});
        assertEquals("交强险、车损险、第三者责任险(100万)", text(d, R.id.insurance_type));
        assertEquals("王店长", text(d, R.id.handler_name));
        // maintain 115, handled by 李接待 while admin is signed in
        d = openDetail("0", 0);
        assertShown(d, new int[] {R.id.rl_date, R.id.rl_miles, R.id.rl_service_type},
                new int[] {R.id.rl_car_type, R.id.rl_reply_content, R.id.rl_insurance_type});
        assertEquals("52000", text(d, R.id.miles));
        assertEquals("未到店", text(d, R.id.status));
        assertEquals("李接待", text(d, R.id.handler_name));
        // maintain 101 (newest first: 115, 103, 102, 101) is unhandled: no handler
        assertEquals("", text(openDetail("0", 3), R.id.handler_name));
        // drive 301
        d = openDetail("2", 0);
        // Drive details show the car type and hide plate and service type.
        assertShown(d, new int[] {R.id.rl_car_type}, new int[] {R.id.rl_car_number, R.id.rl_service_type});
        assertEquals("大众 途观L", text(d, R.id.car_type));
    }

    private static Activity openList(String type) {
        // The menu is bypassed; only the type extra is set, as the menu sets it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceManagementHandleActivity.class);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(ServiceManagementHandleActivity.class, intent).setup().get();
    }

    /** Taps a row of a type's list and opens the detail screen it asks for. */
    private static Activity openDetail(String type, int position) throws Exception {
        Activity list = openList(type);
        // -1 waits for any rows; the click then records the detail Intent, with position 0 the
        // first data row.
        waitForRows(list, -1).performItemClick(null, position, position);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ServiceManagementDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(ServiceManagementDetailActivity.class, next).setup().get();
        // Details load after the screen opens, so the container's showing marks them ready.
        idleUntil(visible(d.findViewById(R.id.container)));
        return d;
    }

    /** Waits until the list shows the given number of rows (any, when negative). */
    private static ListView waitForRows(Activity a, final int rows) throws Exception {
        final ListView list = (ListView) a.findViewById(R.id.service_list);
        final View pull = a.findViewById(R.id.refreshable_view);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A negative row count accepts any non-empty list; otherwise the count must match
                // exactly.
                return pull.getVisibility() == View.VISIBLE
                        && (rows < 0 ? list.getCount() > 0 : list.getCount() == rows);
            }
        });
        return list;
    }

    /**
     * Every id in shown must be VISIBLE and every id in hidden GONE; INVISIBLE fails both.
     */
    private static void assertShown(Activity a, int[] shown, int[] hidden) {
        for (int id : shown) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        for (int id : hidden) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
    }
}
