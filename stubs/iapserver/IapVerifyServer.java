/*
 * Stand-in for the IAP verify server that RequestCenter talks to, which no machine here reaches.
 * A small working server on loopback (JDK com.sun.net.httpserver):
 * - POST /api/client/v1/iap/verify (form fields): needs productId, purchaseToken and
 *   tradeOrderId; records the order by tradeOrderId and answers it VERIFIED and PURCHASED, with
 *   amount and currency as sent and, for a SUBSCRIBE order, a subscription of SUBSCRIPTION_DAYS
 *   from now.
 * - GET /api/client/v1/iap/query?tradeOrderId=...: the recorded order.
 * Answers are {"code":1,"msg":...,"data":{order}} with serverTime now, or a failure code and msg.
 * Point the library at it with the system property zeus.iap.server = getUrl().
 */
package iapserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class IapVerifyServer {

    public static final int SUBSCRIPTION_DAYS = 30;
    private static final int PARAMS_ERROR = 2001;
    private static final int ORDER_NOT_FOUND = 2002;
    private static final String[] ECHOED_FIELDS = {
            "productId", "purchaseToken", "tradeOrderId", "appKey", "orderType", "amount", "currency"};

    private final HttpServer server;
    private final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    /**
     * Starts the server on loopback; port 0 takes any free port.
     */
    public IapVerifyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/client/v1/iap/verify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, verify(parseForm(readBody(exchange.getRequestBody()))));
            }
        });
        server.createContext("/api/client/v1/iap/query", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, query(parseForm(exchange.getRequestURI().getRawQuery())));
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> verify(Map<String, String> form) {
        String tradeOrderId = form.get("tradeOrderId");
        if (isEmpty(form.get("productId")) || isEmpty(form.get("purchaseToken")) || isEmpty(tradeOrderId)) {
            return failure(PARAMS_ERROR, "productId, purchaseToken and tradeOrderId are required");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        for (String field : ECHOED_FIELDS) {
            order.put(field, form.get(field));
        }
        order.put("purchaseStatus", "PURCHASED");
        order.put("verifyStatus", "VERIFIED");
        if ("SUBSCRIBE".equals(form.get("orderType"))) {
            long now = System.currentTimeMillis();
            order.put("subscribeStartTime", format(now));
            order.put("subscribeExpireTime", format(now + TimeUnit.DAYS.toMillis(SUBSCRIPTION_DAYS)));
        }
        orders.put(tradeOrderId, order);
        return success(order);
    }

    private Map<String, Object> query(Map<String, String> params) {
        Map<String, Object> order = orders.get(String.valueOf(params.get("tradeOrderId")));
        if (order == null) {
            return failure(ORDER_NOT_FOUND, "order not found");
        }
        return success(order);
    }

    private Map<String, Object> success(Map<String, Object> order) {
        Map<String, Object> data = new LinkedHashMap<>(order);
        data.put("serverTime", format(System.currentTimeMillis()));
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", 1);
        envelope.put("msg", "success");
        envelope.put("data", data);
        return envelope;
    }

    private static Map<String, Object> failure(int code, String msg) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        return envelope;
    }

    private void answer(HttpExchange exchange, Map<String, Object> envelope) throws IOException {
        byte[] body = gson.toJson(envelope).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String encoded) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return form;
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
