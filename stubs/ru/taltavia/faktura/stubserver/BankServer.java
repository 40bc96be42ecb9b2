/*
 * Stand-in for the bank's server, which can't be had here: a small HTTP server on localhost
 * (the JDK's com.sun.net.httpserver). It keeps the bank's state in memory, loaded from the data
 * files beside it, and computes every answer from the request. The app reaches it through the
 * string resources server_url and rss_url.
 */
package ru.taltavia.faktura.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BankServer {

    public static final int PORT = 8765;

    public interface Endpoint {
        JSONObject handle(JSONObject body) throws Exception;
    }

    public interface Page {
        String handle(Map<String, String> query) throws Exception;
    }

    public static final String REDIRECT = "redirect:";

    private static BankServer running;

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, JSONObject> data = new HashMap<>();

    private BankServer() {
        TemplatesApi.register(this);
        PushApi.register(this);
        AccountsApi.register(this);
        PaymentsApi.register(this);
        CardsApi.register(this);
        FeedApi.register(this);
        TransfersApi.register(this);
        FpsApi.register(this);
        AddCardApi.register(this);
    }

    public static synchronized BankServer start() {
        if (running == null) {
            BankServer server = new BankServer();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
                http.createContext("/", server::serve);
                http.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            running = server;
        }
        return running;
    }

    public synchronized void reset() {
        data.clear();
    }

    public synchronized JSONObject data(String name) {
        JSONObject json = data.get(name);
        if (json == null) {
            try (InputStream in = BankServer.class.getResourceAsStream("data/" + name + ".json")) {
                json = new JSONObject(read(in));
            } catch (Exception e) {
                throw new IllegalStateException("data/" + name + ".json", e);
            }
            data.put(name, json);
        }
        return json;
    }

    public void json(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void page(String path, Page page) {
        pages.put(path, page);
    }

    public static JSONObject ok() {
        return error(0, "");
    }

    /** The commission answer (CommissionInfo's shape) for a payment of amount. */
    static JSONObject commission(double amount, double commission) throws JSONException {
        return ok().put("commission", new JSONObject().put("filled", true)
                .put("commissionAmount", commission).put("commissionCurrency", "RUB")
                .put("totalAmount", amount + commission).put("totalCurrency", "RUB"));
    }

    /** A body value, null when absent or JSON null. */
    static String str(JSONObject body, String key) {
        return body.isNull(key) ? null : body.optString(key);
    }

    public static JSONObject error(int result, String message) {
        try {
            return new JSONObject().put("result", result).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        String answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            synchronized (this) {
                if (pages.containsKey(path)) {
                    query.putAll(decode(body));
                    answer = pages.get(path).handle(query);
                    if (answer.startsWith(REDIRECT)) {
                        exchange.getResponseHeaders().set("Location", answer.substring(REDIRECT.length()));
                        status = 302;
                        answer = "";
                    }
                    type = path.endsWith(".xml") ? "application/rss+xml; charset=utf-8" : "text/html; charset=utf-8";
                } else if (endpoints.containsKey(path)) {
                    JSONObject json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject(decode(body));
                    for (Map.Entry<String, String> e : query.entrySet()) {
                        json.put(e.getKey(), e.getValue());
                    }
                    answer = endpoints.get(path).handle(json).toString();
                } else {
                    status = 404;
                    answer = error(404, "Not found: " + path).toString();
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = error(500, String.valueOf(e)).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> decode(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty() || form.trim().startsWith("{")) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
