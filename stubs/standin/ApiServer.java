/*
 * ApiServer: a stand-in for the store's API server, which cannot be had here. It is a small
 * working replacement of that HTTP API, run on 127.0.0.1 only, so that the app can be tried and
 * tested. Every answer is computed from the data loaded from a JSON file (see data.json beside
 * this file); changes are kept in memory only, and each start reloads the file.
 *
 * Run:   java -cp <classes>:gson.jar standin.ApiServer <port> <data-file>
 * Tests: HttpServer server = ApiServer.start(0, "stubs/standin/data.json");
 *        ... server.getAddress().getPort() ...; server.stop(0);
 *
 * Protocol (see Config): every POST, to any path (the app uses /index.php), carries
 *   {"header":{"action":"login","version":"1.0.0","param_encry":"0","return_encry":"0"},"body":{...}}
 * and is answered with HTTP 200, Content-Type application/json; charset=utf-8:
 *   {"header":{"statusCode":200,"msg":"..."},"body":{...}}
 * statusCode is a JSON number; 200 is success. Other codes (body is then {}):
 *   -1   not found / bad request (msg says which)
 *   -2   unknown action
 *   -101 unknown token (only for actions whose callers send "token")
 *   -201 wrong user name or password
 *   -203 unknown coupon (luckdraw)
 * Values in answers are JSON strings, except statusCode, express's "shipping_free" (a number) and
 * orderdetail's "is_tip" (a boolean).
 *
 * GET (built from the request's Host header, so they work on whatever port this runs):
 *   /images/goods_<goods_id>.png   a 64x64 solid-colour PNG, the colour varying per goods
 *   <version.path> from the data   the update apk (some bytes)
 *
 * doupdateversion:
 *   request body  {"vernum":"1.0.0"}  (the app's version name; when absent, header.version)
 *   answer        statusCode 200 always, body {"update":"1"|"0","vernum":<latest>,"url":<url>}
 *     newer version in the data:  "update":"1", "url":"http://<host>/download/6S-1.0.1.apk"
 *     app is current (or newer):  "update":"0", "url":""
 *
 * Dates in the data: "add", "order", "ship", "at" and "use" are "<days from today> HH:mm[:ss]"
 * (e.g. "-2 09:30" is two days before the server's today), or an absolute "yyyy-MM-dd HH:mm".
 * They are turned into absolute dates when the file is loaded, so "today" always has entries.
 *
 * Status codes of appointments: 0 未处理, 1 处理中, 2 未到店, 3 已到店, 4 已取消, 5 已回复.
 * Types: "0" maintain (upkeep), "1" insurance, "2" drive. Order status: 0 待付款, 1 待发货,
 * 2 已发货, 3 已完成.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public class ApiServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String IMAGE_PREFIX = "/images/goods_";
    private static final int PAGE_SIZE = 10;
    /** 调用方会带token的请求；未知的token得到-101 */
    private static final String[] TOKEN_ACTIONS = {"homepage", "orderinfo", "startlist",
            "yydetail", "task", "safereply", "report", "yyinfo", "servicelist", "servicedetail",
            "luckdraw"};

    /** 预约的状态码（下标）对应的显示文字 */
    private static final String[] STATUS_TEXT = {"未处理", "处理中", "未到店", "已到店", "已取消", "已回复"};

    private final JsonObject mData;
    private final SimpleDateFormat mDay = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat mSecond = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("API stand-in listening on http://127.0.0.1:"
                + server.getAddress().getPort() + "/index.php");
    }

    /**
     * Loads the data file and starts the server on 127.0.0.1 (port 0: any free port).
     */
    public static HttpServer start(int port, String dataFile) throws IOException {
        final ApiServer api = new ApiServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                api.handle(exchange);
            }
        });
        server.start();
        return server;
    }

    private ApiServer(String dataFile) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(dataFile), UTF8);
        try {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        // 相对日期换算成绝对日期
        for (JsonObject a : list("appointments")) {
            a.addProperty("add_time", absTime(str(a, "add"), false));
            a.addProperty("order_time", absTime(str(a, "order"), false));
        }
        for (JsonObject o : list("orders")) {
            o.addProperty("add_time", absTime(str(o, "add"), true));
            o.addProperty("shipping_time", absTime(str(o, "ship"), true));
        }
        for (JsonObject d : list("deliveries")) {
            for (JsonElement t : d.getAsJsonArray("trace")) {
                JsonObject trace = t.getAsJsonObject();
                trace.addProperty("time", absTime(str(trace, "at"), true));
            }
        }
        for (JsonObject c : list("coupons")) {
            c.addProperty("add_time", absTime(str(c, "add"), true));
            c.addProperty("use_time", absTime(str(c, "use"), true));
        }
    }

    // ------------------------------------------------------------------ HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String base = "http://" + host(exchange);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                String text = new String(readAll(exchange.getRequestBody()), UTF8);
                send(exchange, 200, "application/json; charset=utf-8",
                        GSON.toJson(dispatch(text, base)).getBytes(UTF8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(IMAGE_PREFIX) && path.endsWith(".png")) {
                String goodsId = path.substring(IMAGE_PREFIX.length(), path.length() - 4);
                send(exchange, 200, "image/png", goodsImage(goodsId));
            } else if (path.equals(str(mData.getAsJsonObject("version"), "path"))) {
                String apk = "PK\u0003\u0004 sample update apk, version "
                        + str(mData.getAsJsonObject("version"), "latest") + "\n";
                send(exchange, 200, "application/vnd.android.package-archive", apk.getBytes(UTF8));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(UTF8));
            }
        } finally {
            exchange.close();
        }
    }

    private String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.length() == 0) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return host;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /**
     * 商品图片：纯色PNG，颜色由商品id决定
     */
    private static byte[] goodsImage(String goodsId) throws IOException {
        float hue = (Math.abs(goodsId.hashCode()) * 0.618034f) % 1f;
        int rgb = Color.HSBtoRGB(hue, 0.6f, 0.85f);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 64, 64, filled(64 * 64, rgb), 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int[] filled(int count, int value) {
        int[] values = new int[count];
        Arrays.fill(values, value);
        return values;
    }

    // ------------------------------------------------------------------ dispatch

    private JsonObject dispatch(String text, String base) {
        JsonObject header;
        JsonObject body;
        try {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            header = obj(request, "header");
            body = obj(request, "body");
        } catch (RuntimeException e) {
            return fail(-1, "请求格式错误");
        }
        String action = str(header, "action");
        JsonObject user = null;
        for (JsonObject u : list("users")) {
            if (str(u, "token").length() > 0 && str(u, "token").equals(str(body, "token"))) {
                user = u;
            }
        }
        if (Arrays.asList(TOKEN_ACTIONS).contains(action) && user == null) {
            return fail(-101, "登录已失效，请重新登录");
        }
        switch (action) {
            case "login": return login(body);
            case "homepage": return ok(homepage(user), "");
            case "shipping": return shipping();
            case "doupdateversion": return updateVersion(header, body, base);
            case "orderinfo": return orderInfo(body);
            case "orderdetail": return orderDetail(body, base);
            case "express": return express(body);
            case "shippinginfo": return shippingInfo(body);
            case "startlist": return startList(body);
            case "yydetail": return appointmentDetail(body);
            case "task": return task(body, user);
            case "times": return times(body);
            case "safereply": return safeReply(body, user);
            case "report": return report(body);
            case "yyinfo": return search(body);
            case "servicelist": return serviceList(body);
            case "servicedetail": return serviceDetail(body);
            case "luckdraw": return luckDraw(body);
            default: return fail(-2, "未知的请求: " + action);
        }
    }

    // ------------------------------------------------------------------ login, home, update

    /**
     * login: username, password -> token, username, name, homepage (as the homepage action)
     */
    private JsonObject login(JsonObject body) {
        for (JsonObject u : list("users")) {
            if (str(u, "username").equals(str(body, "username"))
                    && str(u, "password").equals(str(body, "password"))) {
                JsonObject b = new JsonObject();
                b.addProperty("token", str(u, "token"));
                b.addProperty("username", str(u, "username"));
                b.addProperty("name", str(u, "name"));
                b.add("homepage", homepage(u));
                return ok(b, "登录成功");
            }
        }
        return fail(-201, "用户名或密码错误");
    }

    /**
     * homepage: {order,upkeep,insurance,drive}.{sum,status}; sum is the day's count (orders
     * placed today, appointments made today), status the user's permission "1"/"0".
     */
    private JsonObject homepage(JsonObject user) {
        String today = mDay.format(new Date());
        JsonObject permissions = obj(user, "permissions");
        int orders = 0;
        for (JsonObject o : list("orders")) {
            if (str(o, "add_time").startsWith(today)) {
                orders++;
            }
        }
        JsonObject b = new JsonObject();
        b.add("order", sumStatus(orders, str(permissions, "order")));
        b.add("upkeep", sumStatus(countMadeOn("0", today), str(permissions, "upkeep")));
        b.add("insurance", sumStatus(countMadeOn("1", today), str(permissions, "insurance")));
        b.add("drive", sumStatus(countMadeOn("2", today), str(permissions, "drive")));
        return b;
    }

    private int countMadeOn(String type, String day) {
        int count = 0;
        for (JsonObject a : appointments(type)) {
            if (str(a, "add_time").startsWith(day)) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject sumStatus(int sum, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("sum", String.valueOf(sum));
        o.addProperty("status", status.length() == 0 ? "0" : status);
        return o;
    }

    /**
     * shipping: -> name (the courier names)
     */
    private JsonObject shipping() {
        JsonObject b = new JsonObject();
        b.add("name", mData.getAsJsonArray("couriers").deepCopy());
        return ok(b, "");
    }

    /**
     * doupdateversion: see the top of this file.
     */
    private JsonObject updateVersion(JsonObject header, JsonObject body, String base) {
        JsonObject version = obj(mData, "version");
        String sent = str(body, "vernum");
        if (sent.length() == 0) {
            sent = str(header, "version");
        }
        String latest = str(version, "latest");
        boolean newer = compareVersions(latest, sent) > 0;
        JsonObject b = new JsonObject();
        b.addProperty("update", newer ? "1" : "0");
        b.addProperty("vernum", latest);
        b.addProperty("url", newer ? base + str(version, "path") : "");
        return ok(b, newer ? "发现新版本" : "已是最新版本");
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? toInt(pa[i], 0) : 0;
            int y = i < pb.length ? toInt(pb[i], 0) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ orders

    /**
     * orderinfo: status, page, pageSize -> orderlist [{order_sn, goods_amount, order_amount,
     * add_time}], total_page; newest first.
     */
    private JsonObject orderInfo(JsonObject body) {
        List<JsonObject> orders = new ArrayList<JsonObject>();
        for (JsonObject o : list("orders")) {
            if (str(o, "status").equals(str(body, "status"))) {
                orders.add(o);
            }
        }
        sortNewestFirst(orders);
        int size = toInt(str(body, "pageSize"), PAGE_SIZE);
        JsonArray rows = new JsonArray();
        for (JsonObject o : page(orders, toInt(str(body, "page"), 1), size)) {
            JsonObject row = new JsonObject();
            row.addProperty("order_sn", str(o, "order_sn"));
            row.addProperty("goods_amount", money(goodsAmount(o)));
            row.addProperty("order_amount", money(orderAmount(o)));
            row.addProperty("add_time", str(o, "add_time"));
            rows.add(row);
        }
        JsonObject b = new JsonObject();
        b.add("orderlist", rows);
        b.addProperty("total_page", String.valueOf(totalPages(orders.size(), size)));
        return ok(b, "");
    }

    /**
     * orderdetail: order_sn -> goodslist [{goods_id, image, goods_name, goods_attr, goods_number,
     * goods_price}], express {order_amount, add_time, shipping_fee, shipping_time, invoice_no,
     * name, is_tip}, addressinfo {consignee, tel, address}
     */
    private JsonObject orderDetail(JsonObject body, String base) {
        JsonObject order = findOrder(str(body, "order_sn"));
        if (order == null) {
            return fail(-1, "订单不存在");
        }
        JsonArray goods = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("goods_id", str(g, "goods_id"));
            row.addProperty("image", base + IMAGE_PREFIX + str(g, "goods_id") + ".png");
            row.addProperty("goods_name", str(g, "goods_name"));
            row.addProperty("goods_attr", str(g, "goods_attr"));
            row.addProperty("goods_number", str(g, "goods_number"));
            row.addProperty("goods_price", str(g, "goods_price"));
            goods.add(row);
        }
        JsonObject express = new JsonObject();
        express.addProperty("order_amount", money(orderAmount(order)));
        express.addProperty("add_time", str(order, "add_time"));
        express.addProperty("shipping_fee", str(order, "shipping_fee"));
        express.addProperty("shipping_time", str(order, "shipping_time"));
        express.addProperty("invoice_no", str(order, "invoice_no"));
        express.addProperty("name", str(order, "shipping_name"));
        express.addProperty("is_tip", "true".equals(str(order, "is_tip")));
        JsonObject address = new JsonObject();
        address.addProperty("consignee", str(order, "consignee"));
        address.addProperty("tel", str(order, "tel"));
        address.addProperty("address", str(order, "address"));
        JsonObject b = new JsonObject();
        b.add("goodslist", goods);
        b.add("express", express);
        b.add("addressinfo", address);
        return ok(b, "");
    }

    /**
     * express: expressname, expressnumber, order_sn -> stores the delivery; a to-ship order
     * becomes shipped (shipping time now). Answers shipping_time and shipping_free (a number).
     */
    private JsonObject express(JsonObject body) {
        JsonObject order = findOrder(str(body, "order_sn"));
        if (order == null) {
            return fail(-1, "订单不存在");
        }
        order.addProperty("shipping_name", str(body, "expressname").trim());
        order.addProperty("invoice_no", str(body, "expressnumber").trim());
        String msg = "修改成功";
        if ("1".equals(str(order, "status"))) {
            order.addProperty("status", "2");
            order.addProperty("shipping_time", mSecond.format(new Date()));
            msg = "发货成功";
        }
        JsonObject b = new JsonObject();
        b.addProperty("shipping_time", str(order, "shipping_time"));
        b.addProperty("shipping_free", Double.parseDouble(str(order, "shipping_fee")));
        return ok(b, msg);
    }

    /**
     * shippinginfo: invoice_no, shipping_name -> list [{time, content}] newest first (empty when
     * that delivery has no trace)
     */
    private JsonObject shippingInfo(JsonObject body) {
        List<JsonObject> traces = new ArrayList<JsonObject>();
        for (JsonObject d : list("deliveries")) {
            if (str(d, "invoice_no").equals(str(body, "invoice_no").trim())
                    && str(d, "shipping_name").equals(str(body, "shipping_name").trim())) {
                for (JsonElement t : d.getAsJsonArray("trace")) {
                    traces.add(t.getAsJsonObject());
                }
            }
        }
        Collections.sort(traces, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "time").compareTo(str(a, "time"));
            }
        });
        JsonArray rows = new JsonArray();
        for (JsonObject t : traces) {
            JsonObject row = new JsonObject();
            row.addProperty("time", str(t, "time"));
            row.addProperty("content", str(t, "content"));
            rows.add(row);
        }
        JsonObject b = new JsonObject();
        b.add("list", rows);
        return ok(b, "");
    }

    private JsonObject findOrder(String orderSn) {
        for (JsonObject o : list("orders")) {
            if (str(o, "order_sn").equals(orderSn)) {
                return o;
            }
        }
        return null;
    }

    private double goodsAmount(JsonObject order) {
        double sum = 0;
        for (JsonElement e : order.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            sum += Double.parseDouble(str(g, "goods_price")) * toInt(str(g, "goods_number"), 1);
        }
        return sum;
    }

    private double orderAmount(JsonObject order) {
        return goodsAmount(order) + Double.parseDouble(str(order, "shipping_fee"));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    // ------------------------------------------------------------------ appointments

    /**
     * startlist: type, state, page, pageSize -> total_page, list [{id, username, carnum,
     * servicetype, name, mobile}]; newest first.
     */
    private JsonObject startList(JsonObject body) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject a : appointments(str(body, "type"))) {
            if (str(a, "status").equals(str(body, "state"))) {
                rows.add(a);
            }
        }
        sortNewestFirst(rows);
        int size = toInt(str(body, "pageSize"), PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (JsonObject a : page(rows, toInt(str(body, "page"), 1), size)) {
            list.add(copy(a, "id", "username", "carnum", "servicetype", "name", "mobile"));
        }
        JsonObject b = new JsonObject();
        b.addProperty("total_page", String.valueOf(totalPages(rows.size(), size)));
        b.add("list", list);
        return ok(b, "");
    }

    /**
     * yydetail: id, type -> date, time (when it was made), order_time ("yyyy-MM-dd HH:mm", the
     * appointed time; "" for insurance), carnum, name (car model), miles, mileage (= miles),
     * username, mobile, servicetype, projects, insuranceType, content, deal_name, status (code)
     */
    private JsonObject appointmentDetail(JsonObject body) {
        JsonObject a = findAppointment(str(body, "type"), str(body, "id"));
        if (a == null) {
            return fail(-1, "预约不存在");
        }
        String[] made = str(a, "add_time").split(" ");
        JsonObject b = copy(a, "id", "order_time", "carnum", "name", "miles", "username",
                "mobile", "servicetype", "projects", "insuranceType", "content", "deal_name",
                "status");
        b.addProperty("date", made[0]);
        b.addProperty("time", made.length > 1 ? made[1] : "");
        b.addProperty("mileage", str(a, "miles"));
        return ok(b, "");
    }

    /**
     * task: type, id, state ("0" accept -> 处理中, "1" finish -> 未到店, "2" cancel -> 已取消,
     * "3" arrived -> 已到店) -> {id, status (the new code)}; the user becomes its handler.
     */
    private JsonObject task(JsonObject body, JsonObject user) {
        JsonObject a = findAppointment(str(body, "type"), str(body, "id"));
        if (a == null) {
            return fail(-1, "预约不存在");
        }
        String[] next = {"1", "2", "4", "3"};
        int state = toInt(str(body, "state"), -1);
        if (state < 0 || state >= next.length) {
            return fail(-1, "未知的操作");
        }
        a.addProperty("status", next[state]);
        a.addProperty("deal_name", str(user, "name"));
        JsonObject b = new JsonObject();
        b.addProperty("id", str(a, "id"));
        b.addProperty("status", next[state]);
        return ok(b, "操作成功");
    }

    /**
     * times: type, id, date, time -> the new appointed time, order_time "yyyy-MM-dd HH:mm"
     */
    private JsonObject times(JsonObject body) {
        JsonObject a = findAppointment(str(body, "type"), str(body, "id"));
        if (a == null) {
            return fail(-1, "预约不存在");
        }
        a.addProperty("order_time", normDate(str(body, "date")) + " "
                + normTime(str(body, "time"), false));
        JsonObject b = new JsonObject();
        b.addProperty("order_time", str(a, "order_time"));
        return ok(b, "修改成功");
    }

    /**
     * safereply: id, content -> the insurance inquiry gets the reply and becomes 已回复
     */
    private JsonObject safeReply(JsonObject body, JsonObject user) {
        JsonObject a = findAppointment("1", str(body, "id"));
        if (a == null) {
            return fail(-1, "询价不存在");
        }
        a.addProperty("content", str(body, "content"));
        a.addProperty("status", "5");
        a.addProperty("deal_name", str(user, "name"));
        JsonObject b = new JsonObject();
        b.addProperty("id", str(a, "id"));
        b.addProperty("content", str(a, "content"));
        return ok(b, "回复成功");
    }

    /**
     * report: start, end ("yyyy-M-d", padded or not) -> upkeep, insurance, drive, each
     * {sum, list [{count}]}: the appointments made in the range (both days included), counted by
     * status: upkeep and drive 未处理, 处理中, 未到店, 已到店, 已取消; insurance 未处理, 处理中, 已回复.
     */
    private JsonObject report(JsonObject body) {
        String start = normDate(str(body, "start"));
        String end = normDate(str(body, "end"));
        if (start.length() == 0 || end.length() == 0) {
            return fail(-1, "请设置正确的时间");
        }
        JsonObject b = new JsonObject();
        b.add("upkeep", reportOf("0", start, end, new String[] {"0", "1", "2", "3", "4"}));
        b.add("insurance", reportOf("1", start, end, new String[] {"0", "1", "5"}));
        b.add("drive", reportOf("2", start, end, new String[] {"0", "1", "2", "3", "4"}));
        return ok(b, "");
    }

    private JsonObject reportOf(String type, String start, String end, String[] statuses) {
        int sum = 0;
        int[] counts = new int[statuses.length];
        for (JsonObject a : appointments(type)) {
            String day = str(a, "add_time").split(" ")[0];
            if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                sum++;
                for (int i = 0; i < statuses.length; i++) {
                    if (statuses[i].equals(str(a, "status"))) {
                        counts[i]++;
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < statuses.length; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("count", String.valueOf(counts[i]));
            list.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("sum", String.valueOf(sum));
        o.add("list", list);
        return o;
    }

    /**
     * yyinfo: type, condition ("0" phone: equal; "1" date: the appointed or the made day;
     * "2" plate: contains; "3" contact: contains), value, page -> info [{id, order_time, carnum,
     * username, mobile, status (display text), servicetype, add_time, projects, content, name}],
     * total_page; 10 a page, newest first.
     */
    private JsonObject search(JsonObject body) {
        String condition = str(body, "condition");
        String value = str(body, "value").trim();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject a : appointments(str(body, "type"))) {
            boolean match = false;
            if ("0".equals(condition)) {
                match = str(a, "mobile").equals(value);
            } else if ("1".equals(condition)) {
                String day = normDate(value);
                match = str(a, "order_time").startsWith(day + " ")
                        || str(a, "add_time").startsWith(day + " ");
            } else if ("2".equals(condition)) {
                match = value.length() > 0
                        && str(a, "carnum").toUpperCase(Locale.US).contains(value.toUpperCase(Locale.US));
            } else if ("3".equals(condition)) {
                match = value.length() > 0 && str(a, "username").contains(value);
            }
            if (match) {
                rows.add(a);
            }
        }
        sortNewestFirst(rows);
        JsonArray info = new JsonArray();
        for (JsonObject a : page(rows, toInt(str(body, "page"), 1), PAGE_SIZE)) {
            JsonObject row = copy(a, "id", "order_time", "carnum", "username", "mobile",
                    "servicetype", "add_time", "projects", "content", "name");
            row.addProperty("status", statusText(str(a, "status")));
            info.add(row);
        }
        JsonObject b = new JsonObject();
        b.add("info", info);
        b.addProperty("total_page", String.valueOf(totalPages(rows.size(), PAGE_SIZE)));
        return ok(b, "");
    }

    /**
     * servicelist: type, page, pagesize -> list [{id, carnum, name, deal_name, status (display
     * text), username, mobile}], total_page; newest first.
     */
    private JsonObject serviceList(JsonObject body) {
        List<JsonObject> rows = appointments(str(body, "type"));
        sortNewestFirst(rows);
        int size = toInt(str(body, "pagesize"), PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (JsonObject a : page(rows, toInt(str(body, "page"), 1), size)) {
            JsonObject row = copy(a, "id", "carnum", "name", "deal_name", "username", "mobile");
            row.addProperty("status", statusText(str(a, "status")));
            list.add(row);
        }
        JsonObject b = new JsonObject();
        b.add("list", list);
        b.addProperty("total_page", String.valueOf(totalPages(rows.size(), size)));
        return ok(b, "");
    }

    /**
     * servicedetail: type, id -> id, add_time, order_time, carnum, miles, projects, username,
     * mobile, insuranceType, content, name, servicetype, deal_name, status (display text)
     */
    private JsonObject serviceDetail(JsonObject body) {
        JsonObject a = findAppointment(str(body, "type"), str(body, "id"));
        if (a == null) {
            return fail(-1, "预约不存在");
        }
        JsonObject b = copy(a, "id", "add_time", "order_time", "carnum", "miles", "projects",
                "username", "mobile", "insuranceType", "content", "name", "servicetype",
                "deal_name");
        b.addProperty("status", statusText(str(a, "status")));
        return ok(b, "");
    }

    private List<JsonObject> appointments(String type) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject a : list("appointments")) {
            if (str(a, "type").equals(type)) {
                rows.add(a);
            }
        }
        return rows;
    }

    private JsonObject findAppointment(String type, String id) {
        for (JsonObject a : appointments(type)) {
            if (str(a, "id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static String statusText(String status) {
        int i = toInt(status, -1);
        return i >= 0 && i < STATUS_TEXT.length ? STATUS_TEXT[i] : status;
    }

    // ------------------------------------------------------------------ coupons

    /**
     * luckdraw: type "1" + prize_code -> prize {id, prize_code, prize_name, prize_type, status
     * ("0" unused, "1" used), add_time, use_time, mobile, uname}, or -203 for an unknown code;
     * type "2" + pid + status -> that coupon gets the status (use_time now), answers prize too.
     */
    private JsonObject luckDraw(JsonObject body) {
        String type = str(body, "type");
        JsonObject coupon = null;
        for (JsonObject c : list("coupons")) {
            if ("1".equals(type) && str(c, "prize_code").equals(str(body, "prize_code").trim())
                    || "2".equals(type) && str(c, "id").equals(str(body, "pid"))) {
                coupon = c;
            }
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            return fail(-1, "未知的查询类型");
        }
        if (coupon == null) {
            return fail(-203, "无效的验证码");
        }
        String msg = "";
        if ("2".equals(type)) {
            coupon.addProperty("status", str(body, "status"));
            coupon.addProperty("use_time", mSecond.format(new Date()));
            msg = "提交成功";
        }
        JsonObject b = new JsonObject();
        b.add("prize", copy(coupon, "id", "prize_code", "prize_name", "prize_type", "status",
                "add_time", "use_time", "mobile", "uname"));
        return ok(b, msg);
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject ok(JsonObject body, String msg) {
        return answer(200, msg, body);
    }

    private static JsonObject fail(int code, String msg) {
        return answer(code, msg, new JsonObject());
    }

    private static JsonObject answer(int code, String msg, JsonObject body) {
        JsonObject header = new JsonObject();
        header.addProperty("statusCode", code);
        header.addProperty("msg", msg);
        JsonObject response = new JsonObject();
        response.add("header", header);
        response.add("body", body);
        return response;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        JsonArray array = mData.getAsJsonArray(key);
        if (array != null) {
            for (JsonElement e : array) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The value as a string; "" when it is missing or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A new object with the given keys as strings ("" when missing). */
    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.addProperty(key, str(from, key));
        }
        return o;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static List<JsonObject> page(List<JsonObject> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (size <= 0 || from >= rows.size()) {
            return new ArrayList<JsonObject>();
        }
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static int totalPages(int count, int size) {
        return size <= 0 ? 0 : (count + size - 1) / size;
    }

    /** Newest "add_time" first; equal times keep the data's order. */
    private static void sortNewestFirst(List<JsonObject> rows) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "add_time").compareTo(str(a, "add_time"));
            }
        });
    }

    /**
     * "<days from today> HH:mm[:ss]" or "yyyy-M-d HH:mm[:ss]" -> "yyyy-MM-dd HH:mm[:ss]"; "" stays "".
     */
    private String absTime(String value, boolean seconds) {
        if (value.trim().length() == 0) {
            return "";
        }
        String[] parts = value.trim().split("\\s+");
        String day = parts[0];
        if (day.matches("[+-]?\\d+")) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(day.replace("+", "")));
            day = mDay.format(c.getTime());
        } else {
            day = normDate(day);
        }
        return day + " " + normTime(parts.length > 1 ? parts[1] : "00:00", seconds);
    }

    /** "2016-3-5" -> "2016-03-05"; other text is returned trimmed. */
    private static String normDate(String value) {
        String[] parts = value.trim().split("-");
        if (parts.length != 3) {
            return value.trim();
        }
        return parts[0] + "-" + pad(parts[1]) + "-" + pad(parts[2]);
    }

    /** "9:5" -> "09:05" (with ":00" seconds added when asked). */
    private static String normTime(String value, boolean seconds) {
        String[] parts = value.trim().split(":");
        StringBuilder time = new StringBuilder();
        int count = seconds ? 3 : 2;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                time.append(':');
            }
            time.append(i < parts.length ? pad(parts[i]) : "00");
        }
        return time.toString();
    }

    private static String pad(String part) {
        return part.length() == 1 ? "0" + part : part;
    }
}
