package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which can't be had: one small HTTP server on 127.0.0.1 that answers
 * every path the app calls, whatever host the app wrote in front of it. Tests start it in-process and
 * put {@link #url()} in the system property {@code server.url}; {@link #main} runs it on its own.
 * Each area of the backend registers its paths from its own file (see {@link #start}).
 */
public final class StubServer {

    /** Answers one request: the parameters of query, form or JSON body in, the JSON reply out. */
    public interface Handler {
        JSONObject handle(Map<String, String> params) throws Exception;
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server with fresh state from the seed file; port 0 takes any free port. */
    public static StubServer start(int port) throws Exception {
        StubServer server = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), Store.load());
        // Seed pictures named by a path on this server ("/images/x.png") get its address.
        for (String section : new String[]{"ads", "cards"}) {
            JSONArray rows = server.store.array(section);
            for (int i = 0; i < rows.length(); i++) {
                String image = rows.getJSONObject(i).optString("image");
                if (image.startsWith("/")) rows.getJSONObject(i).put("image", server.url() + image);
            }
        }
        Accounts.register(server);
        Recharges.register(server);
        International.register(server);
        Cards.register(server);
        Wallet.register(server);
        Reports.register(server);
        Distributor.register(server);
        server.http.createContext("/", server::serve);
        server.http.createContext("/images/", StubServer::picture);
        server.http.start();
        return server;
    }

    /** Registers one handler under one or more URL paths (the same job under several paths). */
    public void on(Handler handler, String... paths) {
        for (String path : paths) routes.put(path, handler);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Handler handler = routes.get(path);
        int code = 200;
        JSONObject reply;
        try {
            if (handler == null) {
                code = 404;
                reply = error("Unknown path " + path);
            } else {
                reply = handler.handle(params(ex));
            }
        } catch (Exception e) {
            code = 500;
            reply = error(String.valueOf(e));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The card and offer pictures: any name under /images/ is one of the project's placeholder images. */
    private static void picture(HttpExchange ex) throws IOException {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/photo.png"));
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        ex.getResponseBody().write(png);
        ex.close();
    }

    /** The error shape most callers toast: {"status":"error","response":..,"message":..}. */
    public static JSONObject error(String message) {
        return json("status", "error", "response", message, "message", message);
    }

    /** A JSON object from key, value, key, value... */
    public static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** Query string, then the body: a JSON object (JSON null values left out) or k=v&k=v. */
    private static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        pairs(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!json.isNull(key)) p.put(key, String.valueOf(json.get(key)));
            }
        } else {
            pairs(body, p);
        }
        return p;
    }

    /**
     * Values come percent-encoded, or unencoded in URLs the app writes itself, so a '+' stays a '+'
     * and a stray '%' is kept as it is.
     */
    private static void pairs(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Runs the server on its own: {@code stubs.StubServer [port]} (default 8089). */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at " + server.url());
    }
}
