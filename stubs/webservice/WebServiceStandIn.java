package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's web service (feedback, usage reports, leaderboard, challenge, activation
 * and payments), a server this project can't have: a small HTTP server on this machine, which the
 * app's URL strings report_url and mobile_query_url point at. Every request is a form post whose
 * "location" names what it asks; the handlers registered for it answer from what the server was
 * sent and holds. Tests and the start command start it.
 */
public class WebServiceStandIn {

    public static final int PORT = 8642;

    /** Answers one request; params are the posted form fields. */
    public interface Handler {
        String answer(Map<String, String> params);
    }

    private static WebServiceStandIn running;

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> nextAnswers = new HashMap<>();
    private final List<Map<String, String>> received = new ArrayList<>();

    private WebServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        AppHandlers.register(this);
        PurchaseHandlers.register(this);
        ChallengeHandlers.register(this);
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized WebServiceStandIn start() throws IOException {
        if (running == null) {
            running = new WebServiceStandIn();
            running.server.start();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public void register(String location, Handler handler) {
        handlers.put(location, handler);
    }

    /** Gives the next request under a location this answer instead of its handler's (a test's call). */
    public synchronized void answerNext(String location, String answer) {
        nextAnswers.put(location, answer);
    }

    /** What the server was sent under a location, oldest first. */
    public synchronized List<Map<String, String>> received(String location) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> params : received) {
            if (location.equals(params.get("location"))) {
                found.add(params);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String answer;
        int status = 200;
        synchronized (this) {
            received.add(params);
            Handler handler = handlers.get(params.get("location"));
            String next = nextAnswers.remove(params.get("location"));
            if (next != null) {
                answer = next;
            } else if (handler == null) {
                status = 404;
                answer = "{\"message\":\"Unknown request\"}";
            } else {
                answer = handler.answer(params);
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
