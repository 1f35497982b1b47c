// Stand-in for the app's backend: answers http://<any host>/json?mod=M&method=F&s={json} for every mod/method the app
// calls, keeping its state in memory, plus /last_version.txt, uploaded files and generated pictures.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {

    /** A call's handler: returns what goes under "Data", or throws {@link Fail} for {"Error": ...}. */
    public interface Handler {
        Object handle(JsonObject s, Request request);
    }

    /** A refused call: its message is sent as {"Error": message}. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** One call: its s parameter, its other form fields and its uploaded files. */
    public static class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        /** The app's session cookies (user_id of the signed-in user). */
        public final Map<String, String> cookies = new HashMap<>();
    }

    public final Store store = new Store();
    /** Other GET paths an area serves: path prefix -> the bytes for the rest of the path (e.g. a QR picture). */
    public final Map<String, java.util.function.Function<String, byte[]>> pages = new HashMap<>();
    /** When set, each call is printed with the start of its reply. */
    public boolean verbose;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;

    public StubServer() {
        Comm.register(this);
        Settings.register(this);
        Account.register(this);
        Problems.register(this);
        Chat.register(this);
        Profile.register(this);
        Circle.register(this);
    }

    /** Sets the handler of a call; returns the one it had. */
    public Handler route(String mod, String method, Handler handler) {
        return routes.put(mod + "." + method, handler);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Points this JVM's HTTP at the server, as the app's runs and tests do. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            if (path.equals("/last_version.txt")) {
                send(exchange, 200, "text/plain; charset=utf-8", store.updateText.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                byte[] file = store.files.get(path.substring("/files/".length()));
                send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", picture(path));
            } else if (page(path) != null) {
                send(exchange, 200, "image/png", pages.get(page(path)).apply(path.substring(page(path).length())));
            } else if (path.endsWith("/json") || path.equals("/json")) {
                Request request = new Request();
                readQuery(uri.getRawQuery(), request.params);
                readBody(exchange, request);
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                for (String pair : cookie == null ? new String[0] : cookie.split(";\\s*")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        request.cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
                String reply = call(request);
                send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String page(String path) {
        for (String prefix : pages.keySet()) {
            if (path.startsWith(prefix)) {
                return prefix;
            }
        }
        return null;
    }

    private String call(Request request) {
        String mod = request.params.get("mod");
        String method = request.params.get("method");
        Handler handler = routes.get(mod + "." + method);
        JsonObject reply = new JsonObject();
        if (handler == null) {
            reply.addProperty("Error", "unknown call " + mod + "." + method);
            return reply.toString();
        }
        String s = request.params.get("s");
        JsonObject json = new JsonObject();
        if (s != null && !s.trim().isEmpty()) {
            try {
                JsonElement parsed = JsonParser.parseString(s);
                if (parsed.isJsonObject()) {
                    json = parsed.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                reply.addProperty("Error", "bad request");
                return reply.toString();
            }
        }
        // a call that names no user is the signed-in user's (the app's session cookie)
        if (!json.has("user_id") && request.cookies.containsKey("user_id")) {
            json.addProperty("user_id", request.cookies.get("user_id"));
        }
        try {
            synchronized (store) {
                reply.add("Data", gson.toJsonTree(handler.handle(json, request)));
            }
        } catch (Fail fail) {
            reply = new JsonObject();
            reply.addProperty("Error", fail.getMessage());
        }
        if (verbose) {
            String text = reply.toString();
            System.out.println("SERVER " + mod + "." + method + " -> " + text.substring(0, Math.min(160, text.length())));
        }
        return reply.toString();
    }

    private static void readQuery(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return text;
        }
    }

    private static void readBody(HttpExchange exchange, Request request) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length == 0) {
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, request);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            readQuery(new String(body, StandardCharsets.UTF_8), request.params);
        } else {
            // a raw JSON body stands for the s parameter
            request.params.put("s", new String(body, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small picture for any /img/ path: one solid square whose colour follows from the name. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.6f, 0.8f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on 127.0.0.1:" + port);
    }
}
