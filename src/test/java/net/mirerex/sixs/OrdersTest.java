/*
 * Exercises the order screens under Robolectric against a local API server: the four status tabs
 * of OrderManagementActivity, the four detail screens, shipping an order, editing a courier and
 * the logistics trace. setUp signs in and loads the courier list through SplashActivity, because
 * the courier popups in the shipping and editing tests read from it. Most waits go through
 * idleUntil with a condition on a view, because answers arrive on background threads and are
 * handed to the main looper. Tests that repoint the app with the server.url property do so before
 * building the screen that sends the request. The shipping test uses its own server so that the
 * sample orders it ships stay unshipped for the other tests.
 */
package net.mirerex.sixs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.mirerex.sixs.activity.FinishedOrderDetailActivity;
import net.mirerex.sixs.activity.LoginActivity;
import net.mirerex.sixs.activity.LogisticsInfoActivity;
import net.mirerex.sixs.activity.MainActivity;
import net.mirerex.sixs.activity.OrderManagementActivity;
import net.mirerex.sixs.activity.ShippedOrderDetailActivity;
import net.mirerex.sixs.activity.SplashActivity;
import net.mirerex.sixs.activity.ToPayOrderDetailActivity;
import net.mirerex.sixs.activity.ToShipOrderDetailActivity;
import net.mirerex.sixs.utils.FileUtils;
import net.mirerex.sixs.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Orders: the four status tabs, the four detail screens, shipping and editing a
 * delivery, and the logistics trace, against the API stand-in's sample orders.
 */
public class OrdersTest extends ApiTestBase {

    @Before
    public void setUp() throws Exception {
        signIn();
        // the courier list comes as the app gets it: SplashActivity's "shipping" request
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The wait ends once FileUtils holds a non-empty courier JSON; pick(0) and pick(1) in
        // later tests need that list.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FileUtils.getExpressJson(RuntimeEnvironment.getApplication()).length() > 0;
            }
        });
    }

    @Test
    public void eachTabListsItsOrdersAndOpensItsDetailScreen() throws Exception {
        OrderManagementActivity a = Robolectric.buildActivity(OrderManagementActivity.class).setup().get();
        // Each row holds the tab's view id, the expected row count, the first order number and the
        // detail activity that a tap must start.
        Object[][] tabs = {{R.id.to_pay, 2, "201603010001", ToPayOrderDetailActivity.class},
                {R.id.to_ship, 2, "201603010003", ToShipOrderDetailActivity.class},
                {R.id.to_receive, 2, "201603010006", ShippedOrderDetailActivity.class},
                {R.id.finished, 1, "201603010007", FinishedOrderDetailActivity.class}};
        for (Object[] tab : tabs) {
            // The to-pay tab is already selected at launch, so only the other three tabs are
            // clicked.
            if (!tab[0].equals(R.id.to_pay)) {
                a.findViewById((Integer) tab[0]).performClick();
            }
            ListView list = orderList(a);
            assertEquals(tab[1], list.getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(tab[2], text(row, R.id.order_number));
            // The item click makes the activity start the detail screen; getNextStartedActivity
            // takes that intent, which must name the right class and carry the order number.
            list.performItemClick(row, 0, 0);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) tab[3]).getName(), next.getComponent().getClassName());
            assertEquals(tab[2], next.getStringExtra("order_number"));
        }
    }

    @Test
    public void lateAnswerOfAnEarlierTabIsIgnored() throws Exception {
        // orderList waits for the first tab's request to finish, so the only request still in
        // flight later is the one from the to-ship tab.
        OrderManagementActivity a = Robolectric.buildActivity(OrderManagementActivity.class).setup().get();
        orderList(a);
        // the to-ship tab asks a server that hands on the stand-in's answer only when let go
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch letGo = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back for the URL below.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The handler runs on the server's thread: it reads the body, signals that the
                // request arrived, and then blocks until the test counts letGo down.
                byte[] request = exchange.getRequestBody().readAllBytes();
                asked.countDown();
                try {
                    letGo.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // The original body is sent unchanged to the shared server and its bytes are
                // relayed with status 200, so the late answer is a genuine to-ship list.
                HttpURLConnection stand = (HttpURLConnection) new URL(sServerUrl).openConnection();
                stand.setDoOutput(true);
                stand.getOutputStream().write(request);
                byte[] answer = stand.getInputStream().readAllBytes();
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        slow.start();
        try {
            // Only the to-ship click goes to the slow server; the URL is restored before the
            // to-receive click, so that tab gets its answer promptly.
            System.setProperty("server.url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/index.php");
            a.findViewById(R.id.to_ship).performClick();
            // The tab switch must happen while the to-ship request is already waiting on the
            // server; otherwise the late answer would not be late.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            System.setProperty("server.url", sServerUrl);
            a.findViewById(R.id.to_receive).performClick();
            assertEquals("201603010006", text(row(orderList(a), 0), R.id.order_number));
            letGo.countDown();
            // After release, this polls every 10 ms for up to about 10 s until the late answer has
            // posted work to the main looper, which makes the looper non-idle. idle() then runs
            // that work.
            for (int i = 0; shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                assertTrue(i < 1000);
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The rows and the activity's order list must both still hold the to-receive data, so
            // the late to-ship answer changed neither the views nor the list behind them.
            assertEquals("201603010006", text(row(orderList(a), 0), R.id.order_number));
            assertEquals("201603010006", a.getOrderInfoList().get(0).getOrder_sn());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            slow.stop(0);
        }
    }

    @Test
    public void detailScreensShowHeaderGoodsAndImages() throws Exception {
        // Each open call names a header view whose text appears only after the detail request is
        // answered.
        ToPayOrderDetailActivity pay = open(ToPayOrderDetailActivity.class, "201603010001", R.id.order_amount);
        assertEquals("398.00", text(pay, R.id.order_amount));
        assertEquals("张伟", text(pay, R.id.user_name));
        ListView goods = (ListView) pay.findViewById(R.id.container);
        assertEquals(3, goods.getCount());
        // Position 1 is the second goods line of the order, the one whose count must read ×2.
        View row = goods.getAdapter().getView(1, null, goods);
        assertEquals("×2", text(row, R.id.goods_count));
        final ImageView image = (ImageView) row.findViewById(R.id.iv_goods);
        // Goods images load on their own after the row is bound, so the test waits until the
        // ImageView has a drawable.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });

        // The two to-ship orders differ only in urgency: the urgent icon is shown for one and gone
        // for the other.
        ToShipOrderDetailActivity urgent = open(ToShipOrderDetailActivity.class, "201603010003", R.id.amount_count);
        assertEquals(View.VISIBLE, urgent.findViewById(R.id.icon_urgent).getVisibility());
        ToShipOrderDetailActivity plain = open(ToShipOrderDetailActivity.class, "201603010004", R.id.amount_count);
        assertEquals(View.GONE, plain.findViewById(R.id.icon_urgent).getVisibility());

        ShippedOrderDetailActivity shipped = open(ShippedOrderDetailActivity.class, "201603010005", R.id.courier_name);
        assertEquals("SF1000000001", text(shipped, R.id.express_number));
        assertEquals("15.00", text(shipped, R.id.freight_count));
        // The logistics button must pass the express number and courier name as the extras
        // LogisticsInfoActivity reads.
        shipped.findViewById(R.id.check_logistics).performClick();
        Intent next = shadowOf(shipped).getNextStartedActivity();
        assertEquals(LogisticsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SF1000000001", next.getStringExtra("invoice_no"));
        assertEquals("顺丰速运", next.getStringExtra("shipping_name"));

        FinishedOrderDetailActivity done = open(FinishedOrderDetailActivity.class, "201603010007", R.id.courier_name);
        assertEquals("中通快递", text(done, R.id.courier_name));
        assertEquals(3, ((ListView) done.findViewById(R.id.container)).getCount());
    }

    @Test
    public void shippingAnOrderMovesItOutOfToShip() throws Exception {
        // an own stand-in, so the shipped orders stay to-ship for the other tests
        HttpServer own = standin.ApiServer.start(0, "stubs/standin/data.json");
        try {
            // Every request in this test goes to the private server, including the logout, login
            // and shipping below.
            System.setProperty("server.url", "http://127.0.0.1:" + own.getAddress().getPort() + "/index.php");
            // log out and in again in the same run: the courier list outlives the logout
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.tv_exit).performClick();
            // Confirming the exit dialog makes MainActivity start the login screen; that intent is
            // used to build LoginActivity.
            confirm(ShadowAlertDialog.getLatestAlertDialog());
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ((EditText) login.findViewById(R.id.et_manage_pwd)).setText("123456");
            login.findViewById(R.id.btn_login).performClick();
            // The login screen finishes itself once the login answer arrives, which marks the
            // login as complete.
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return login.isFinishing();
                }
            });
            final ToShipOrderDetailActivity a = open(ToShipOrderDetailActivity.class, "201603010004", R.id.amount_count);
            // A submit without courier and number is refused locally with a toast, and the entry
            // rows stay visible.
            a.findViewById(R.id.commit).performClick();
            assertEquals("请填写完整的快递信息", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, a.findViewById(R.id.rl_courier_info).getVisibility());
            // an order the server does not know: the refused submit leaves the entry rows
            ToShipOrderDetailActivity unknown = Robolectric.buildActivity(ToShipOrderDetailActivity.class,
                    new Intent().putExtra("order_number", "209901010000")).setup().get();
            unknown.findViewById(R.id.in_choose).performClick();
            pick(0);
            ((EditText) unknown.findViewById(R.id.edit_order_number)).setText("SF556");
            unknown.findViewById(R.id.commit).performClick();
            waitForDialogClosed();
            // The server refused the submit, so the entry rows must still be showing after the
            // progress dialog closes.
            assertEquals(View.VISIBLE, unknown.findViewById(R.id.rl_courier_info).getVisibility());

            a.findViewById(R.id.in_choose).performClick();
            pick(0);
            ((EditText) a.findViewById(R.id.edit_order_number)).setText("SF555");
            a.findViewById(R.id.commit).performClick();
            // The delivery date gets text only when the screen redraws the order as shipped, which
            // signals that the shipping answer was handled.
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text(a, R.id.delivery_date).length() > 0;
                }
            });
            assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
            assertEquals("已发货", text(a, R.id.order_statu));
            assertEquals("顺丰速运", text(a, R.id.courier_name));
            assertEquals("SF555", text(a, R.id.express_number));
            assertEquals("10.0", text(a, R.id.freight_count));
            // After shipping, the entry rows are hidden and the header shows the courier, number
            // and freight.
            assertEquals(View.GONE, a.findViewById(R.id.rl_courier_info).getVisibility());

            // with the other to-ship order shipped too, the tab shows the no-order view
            send("express", JsonUtils.makeJson("expressname", "EMS", "expressnumber", "E1",
                    "order_sn", "201603010003"));
            // orderList waits for the first tab to load before the to-ship tab is clicked, so the
            // two requests do not overlap.
            OrderManagementActivity m = Robolectric.buildActivity(OrderManagementActivity.class).setup().get();
            orderList(m);
            m.findViewById(R.id.to_ship).performClick();
            waitForTab(m);
            // With no to-ship orders left, the tab shows the no-order view in place of the list,
            // so the list id is no longer found.
            assertNotNull(m.findViewById(R.id.no_order));
            assertNull(m.findViewById(R.id.order_profile_list));
        } finally {
            own.stop(0);
        }
    }

    @Test
    public void editingAShippedCourierShowsTheNewDelivery() throws Exception {
        final ShippedOrderDetailActivity a = open(ShippedOrderDetailActivity.class, "201603010006", R.id.courier_name);
        a.findViewById(R.id.editor).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_order_number)).setText(" ");
        confirm(dialog);
        assertEquals("请填写完整的快递信息", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.editor).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The courier field opens the popup; pick(1) selects the second courier, whose name must
        // appear in the dialog's field.
        dialog.findViewById(R.id.select_express).performClick();
        pick(1);
        assertEquals("申通快递", text(dialog.findViewById(R.id.select_express), R.id.choose_company));
        ((EditText) dialog.findViewById(R.id.edit_order_number)).setText("ST777");
        confirm(dialog);
        // The screen reloads after the edit, so the wait lasts until the new express number is
        // shown.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "ST777".equals(text(a, R.id.express_number));
            }
        });
        assertEquals("申通快递", text(a, R.id.courier_name));
    }

    @Test
    public void logisticsListsTheTraceNewestFirstInRedOrSaysThereIsNone() throws Exception {
        LogisticsInfoActivity a = logistics("SF1000000001", "顺丰速运");
        ListView list = (ListView) a.findViewById(R.id.container);
        // The trace is listed newest first: row 0 is in red with its top line hidden, and row 1 is
        // in black.
        assertEquals(3, list.getCount());
        View newest = list.getAdapter().getView(0, null, list);
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("快件正在派送途中,派送员:赵师傅 13900002233", text(newest, R.id.tv_express_content));
        assertEquals("08:40:00", text(newest, R.id.tv_express_time));
        int red = a.getResources().getColor(R.color.red);
        assertEquals(red, ((TextView) newest.findViewById(R.id.tv_express_content)).getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.black),
                ((TextView) older.findViewById(R.id.tv_express_content)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, newest.findViewById(R.id.top_line).getVisibility());
        assertEquals("顺丰速运", text(a, R.id.express_name));

        // For a number with no trace, the no-logistics view shows and the list is given no
        // adapter.
        LogisticsInfoActivity none = logistics("YT2000000002", "圆通速递");
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_loglistics).getVisibility());
        assertNull(((ListView) none.findViewById(R.id.container)).getAdapter());
    }

    @Test
    public void failedRequestsShowTheNetworkProblem() throws Exception {
        // Nothing listens on port 1, so every request made after this line fails.
        System.setProperty("server.url", "http://127.0.0.1:1/index.php");
        String netProblem = RuntimeEnvironment.getApplication().getString(R.string.net_problem);
        final OrderManagementActivity m = Robolectric.buildActivity(OrderManagementActivity.class).setup().get();
        waitForTab(m);
        assertEquals(netProblem, ShadowToast.getTextOfLatestToast());
        // The failed tab request leaves the container with no children, not even an empty list.
        assertEquals(0, ((ViewGroup) m.findViewById(R.id.container)).getChildCount());

        // Clearing toasts ensures that the next assertion sees only the toast from the logistics
        // screen.
        ShadowToast.reset();
        final LogisticsInfoActivity l = Robolectric.buildActivity(LogisticsInfoActivity.class).setup().get();
        // The progress bar going back to GONE marks the end of the failed request; the info panel
        // must stay hidden.
        idleUntil(shown(l.findViewById(R.id.progress_bar), View.GONE));
        assertEquals(netProblem, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, l.findViewById(R.id.rl_info).getVisibility());
    }

    /** Opens a detail screen for the order and waits until the header view has its text. */
    private static <T extends Activity> T open(Class<T> type, String orderSn, final int filledId) throws Exception {
        // Detail screens read the order number from the order_number extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("order_number", orderSn);
        final T a = Robolectric.buildActivity(type, intent).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, filledId).length() > 0;
            }
        });
        return a;
    }

    private static LogisticsInfoActivity logistics(String number, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogisticsInfoActivity.class)
                .putExtra("invoice_no", number).putExtra("shipping_name", name);
        final LogisticsInfoActivity a = Robolectric.buildActivity(LogisticsInfoActivity.class, intent).setup().get();
        // The info panel becomes visible only after the trace answer has been handled, whether
        // there is a trace or not.
        idleUntil(visible(a.findViewById(R.id.rl_info)));
        return a;
    }

    private static void waitForTab(final OrderManagementActivity a) throws Exception {
        // Each tab's request shows the progress bar; its return to GONE marks that the answer was
        // handled.
        idleUntil(shown(a.findViewById(R.id.progress_bar), View.GONE));
    }

    private static ListView orderList(OrderManagementActivity a) throws Exception {
        waitForTab(a);
        // The lookup comes after the wait; it returns null when the tab shows the no-order view.
        return (ListView) a.findViewById(R.id.order_profile_list);
    }

    /** Picks an item of the courier popup, which closes it. */
    private static void pick(int position) {
        // The courier popup is not a dialog, so it is found as the application's latest
        // PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.lv_list)).performItemClick(null, position, position);
        // The popup being closed proves that the item click was handled.
        assertFalse(popup.isShowing());
    }

    /** Taps the dialog's 确定; AlertDialog hands the click on through the main looper. */
    private static void confirm(AlertDialog dialog) {
        // The button click only posts the dialog's listener; idle() runs it before the caller
        // checks the result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
