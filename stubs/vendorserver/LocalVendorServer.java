// Local replacement for the vendor's web servers, which cannot be reached from here: one small HTTP server on
// this machine (127.0.0.1) with the four services the app calls, each doing its job and recording what it got.
//   /sendy/api_to_send_lockforwhatsapp.php  recovery e-mail sender: mails "passowrd" to "email"; answers "success"
//   /InstallTracking.aspx                   install tracking: records the install and its referrer
//   /feedback                               feedback form (POST: email, reason, log)
//   /store/details?id=PACKAGE               store page showing the version published for the package
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalVendorServer implements AutoCloseable {
    public static final String MAIL_PATH = "/sendy/api_to_send_lockforwhatsapp.php";
    public static final String INSTALL_PATH = "/InstallTracking.aspx";
    public static final String FEEDBACK_PATH = "/feedback";
    public static final String STORE_PATH = "/store/details";

    /** The e-mails sent: each is the fields of one request. */
    public final List<Map<String, String>> mails = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> installs = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> publishedVersions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalVendorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(MAIL_PATH, exchange -> {
            Map<String, String> fields = parse(exchange.getRequestURI().getRawQuery());
            boolean sent = !fields.getOrDefault("email", "").isEmpty() && !fields.getOrDefault("passowrd", "").isEmpty();
            if (sent) {
                mails.add(fields);
            }
            reply(exchange, 200, sent ? "{\"status\":\"success\"}" : "{\"status\":\"missing email or passcode\"}");
        });
        server.createContext(INSTALL_PATH, exchange -> {
            installs.add(parse(exchange.getRequestURI().getRawQuery()));
            reply(exchange, 200, "OK");
        });
        server.createContext(FEEDBACK_PATH, exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "POST only");
                return;
            }
            Map<String, String> fields = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (fields.getOrDefault("email", "").isEmpty()) {
                reply(exchange, 400, "email missing");
                return;
            }
            feedback.add(fields);
            reply(exchange, 200, "received");
        });
        server.createContext(STORE_PATH, exchange -> {
            String version = publishedVersions.get(parse(exchange.getRequestURI().getRawQuery()).getOrDefault("id", ""));
            if (version == null) {
                reply(exchange, 404, "<html><body>Not found</body></html>");
                return;
            }
            reply(exchange, 200, "<html><body><div class=\"hAyfc\">Updated</div><div class=\"hAyfc\">Size</div><div class=\"hAyfc\">Installs</div>"
                    + "<div class=\"hAyfc\"><div>Current Version</div><span><div><span>" + version + "</span></div></span></div></body></html>");
        });
        server.start();
    }

    /** The address of this server, with the given path. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Makes the store page of the package show this version. */
    public void publish(String packageName, String version) {
        publishedVersions.put(packageName, version);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return fields;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
