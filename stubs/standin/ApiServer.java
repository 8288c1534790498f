// Stand-in for the app's API server: every form post of HttpUtil and GsonFrame with a "method"
// field (whatever host the code names), the coupon gateway of WebServiceClient (/gateway/jeb_0xx.do),
// common.appUpload, GuideActivity's city list and the IP lookup of LoginMainActivity. It runs on
// 127.0.0.1 only, keeps its state in memory (Db) and starts the push stand-in (PushServer) with it.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The API stand-in. Each area class registers its methods in {@link #METHODS} (keyed by the
 * "method" form field) or {@link #PATHS} (keyed by the request path); a handler gets the form
 * fields and returns what is sent back as JSON (a String goes out as it is). A handler throws
 * {@link Fail} to answer with the code's own error shape: code "0009" and sub_errors[0].message.
 */
public class ApiServer {

    public interface Handler {
        Object handle(Map<String, String> p) throws Exception;
    }

    /** An error answer: {"code":"0009","msg":message,"sub_errors":[{"code":sub,"message":message}]}. */
    public static class Fail extends RuntimeException {
        final String sub;

        public Fail(String sub, String message) {
            super(message);
            this.sub = sub;
        }
    }

    static final Map<String, Handler> METHODS = new HashMap<>();
    static final Map<String, Handler> PATHS = new HashMap<>();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The one state of the stand-ins; each start() begins with a new one. */
    static Db db = new Db();
    /** The stand-in's own base URL; the URLs of images and pages it returns start with it. */
    static String base = "";
    private static HttpServer http;
    private static ExecutorService pool;

    /**
     * Starts the API stand-in and the push stand-in on free ports of 127.0.0.1 (or the API on the
     * given port) and returns the API's base URL, e.g. "http://127.0.0.1:41235".
     */
    public static synchronized String start(int port) throws Exception {
        stop();
        db = new Db();
        METHODS.clear();
        PATHS.clear();
        AccountApi.register();
        OrderApi.register();
        WalletApi.register();
        ServiceApi.register();
        CharterRentApi.register();
        // the controls of a run (also for the stand-ins started alone): the back end's side
        PATHS.put("/standin/driverEvent", p -> Db.rec("sent",
                OrderApi.driverEvent(p.get("orderId"), num(p.get("optionType"), 0))));
        PATHS.put("/standin/smsCode", p -> Db.rec("code", db.codes.get(p.get("phone"))));
        PATHS.put("/standin/orders", p -> {
            List<Db.Rec> out = new java.util.ArrayList<>();
            for (Db.Rec o : db.orders.values()) {
                if (p.get("phone") == null || o.s("loginMobile").equals(p.get("phone"))) {
                    out.add(Db.rec("orderId", o.s("orderId"), "kind", o.s("kind"), "orderStatus", o.get("orderStatus"),
                            "tripStatus", o.s("tripStatus"), "payStatus", o.s("payStatus"), "total", OrderApi.total(o)));
                }
            }
            return out;
        });
        PATHS.put("/standin/credit", p -> {
            Db.Rec u = db.users.get(p.get("phone"));
            if (u == null) {
                throw new Fail("standin:USER_NOT_FIND", "用户不存在");
            }
            u.put("balance", OrderApi.round(u.d("balance") + dbl(p.get("amount"))));
            WalletApi.record(u, 0, 0, dbl(p.get("amount")), 0, 0, null);
            return Db.rec("balance", u.d("balance"));
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", ApiServer::exchange);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        PushServer.start();
        log("API stand-in on " + base + ", push stand-in on 127.0.0.1:" + PushServer.port());
        return base;
    }

    public static String start() throws Exception {
        return start(0);
    }

    /** Starts both stand-ins and turns the app's setting (HttpUtil.standIn) on for them. */
    public static String startForApp() throws Exception {
        String b = start();
        com.calridex.XYNetCarPassenger.utils.HttpUtil.standIn(b, PushServer.port());
        return b;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
        PushServer.stop();
    }

    /** Starts the stand-ins alone: args [apiPort] (default 0, a free port). */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }

    /**
     * Makes the driver of an order act, as the dispatch back end would: the order's state follows
     * and the passenger's push session gets the event. optionType as PushService and the order
     * screens read it: 1 accepted, 2 refresh, 3 arrived, 4 trip started, 5 trip ended, 6 driver
     * cancelled, 7 keep waiting?, 8 logged in on another device.
     */
    public static synchronized boolean driverEvent(String orderId, int optionType) {
        return OrderApi.driverEvent(orderId, optionType);
    }

    /** The SMS code the stand-in last issued to a phone (it is also in the log), or null. */
    public static synchronized String smsCode(String phone) {
        return db.codes.get(phone);
    }

    static void log(String text) {
        System.out.println("[standin] " + text);
    }

    // ---- answers ----

    static Db.Rec ok(Object response) {
        Db.Rec m = Db.rec("code", "0000", "msg", "success");
        if (response != null) {
            m.put("response", response);
        }
        return m;
    }

    static Db.Rec err(String sub, String message) {
        return Db.rec("code", "0009", "msg", message,
                "sub_errors", Collections.singletonList(Db.rec("code", sub, "message", message)));
    }

    /** {"totalCount":n,"result":[page]} of a list, paged by the pageNo/pageSize fields (1-based). */
    static Db.Rec page(Map<String, String> p, List<?> rows) {
        int size = num(p.get("pageSize"), 10);
        int no = num(p.get("pageNo"), 1);
        int from = Math.min(rows.size(), Math.max(0, (no - 1) * size));
        return Db.rec("totalCount", rows.size(), "pageNo", no, "pageSize", size,
                "result", rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A money amount as the code shows it: two decimals. */
    static String money(double v) {
        return String.format("%.2f", v);
    }

    // ---- HTTP ----

    private static void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            String host = ex.getRequestURI().getHost();
            if (host != null && !"127.0.0.1".equals(host)) {
                // A proxied request (HttpUtil's setting) for an address the code names outside.
                log("proxied " + ex.getRequestURI());
            }
            Handler h = PATHS.get(path);
            if (h == null && "POST".equals(ex.getRequestMethod())) {
                h = METHODS.get(p.get("method"));
                if (h == null) {
                    log("unknown method " + p.get("method") + " " + p);
                    send(ex, 200, "application/json", GSON.toJson(err("isv.invalid-method", "方法不存在")));
                    return;
                }
            }
            if (h == null) {
                h = PATHS.get("GET");
                p.put("__path", path);
            }
            Object answer;
            String text;
            synchronized (ApiServer.class) {
                try {
                    answer = h.handle(p);
                } catch (Fail f) {
                    answer = path.startsWith("/gateway/") ? Db.rec("success", "0", "error_msg", f.getMessage())
                            : err(f.sub, f.getMessage());
                }
                text = answer instanceof String || answer instanceof byte[] ? String.valueOf(answer) : GSON.toJson(answer);
            }
            if (answer instanceof byte[]) {
                send(ex, 200, path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".jpg") ? "image/jpeg" : "image/png", answer);
                return;
            }
            log(p.get("method") + " " + path + " <- " + p + "\n    -> " + (text.length() > 600 ? text.substring(0, 600) + "…" : text));
            send(ex, 200, answer instanceof String && text.startsWith("<") ? "text/html; charset=utf-8"
                    : "application/json; charset=utf-8", text);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws Exception {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return m;
        }
        for (String pair : Arrays.asList(text.split("&"))) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }
}
