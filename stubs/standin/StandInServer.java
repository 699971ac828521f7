/*
 * STAND-IN for the SDK's server, which cannot be had. It answers only the paths that Endpoints
 * names. A request is accepted when its service key belongs to one of the apps given at start,
 * and for authentication only when the package name it carries is that app's too. Every request
 * is printed on one line: path, verdict and body.
 *
 * Alone: StandInServer <port> <serviceKey>=<packageName> ...
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.core.internal.common.Endpoints;

public class StandInServer {
    public static final List<String> PATHS = Arrays.asList(Endpoints.AUTH_PATH, Endpoints.LOGIN_PATH,
            Endpoints.AGREED_PATH, Endpoints.PUSH_TOKEN_PATH, Endpoints.ADVERTISING_ID_PATH,
            Endpoints.DEVICE_INFO_PATH, Endpoints.WEBVIEW_PATH, Endpoints.EVENT_PATH, Endpoints.DISPATCH_PATH);

    /** Service key to package name. */
    public final Map<String, String> apps;
    /** Every request received, as "path verdict body". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final HttpServer server;

    public StandInServer(int port, Map<String, String> apps) throws IOException {
        this.apps = apps;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod()) || !PATHS.contains(path)) {
            answer(exchange, 404, "{\"result\":\"not found\"}");
            return;
        }
        boolean accepted = accepts(path, body);
        String verdict = accepted ? "accepted" : "refused";
        String line = path + " " + verdict + " " + body;
        received.add(line);
        System.out.println(line);
        answer(exchange, accepted ? 200 : 403, "{\"result\":\"" + verdict + "\"}");
    }

    public boolean accepts(String path, String body) {
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String packageName = apps.get(text(request.get("serviceKey")));
            if (packageName == null) return false;
            if (!Endpoints.AUTH_PATH.equals(path)) return true;
            JsonElement deviceInfo = request.get("deviceInfo");
            return deviceInfo != null && deviceInfo.isJsonObject()
                    && packageName.equals(text(deviceInfo.getAsJsonObject().get("packageName")));
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    public static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> apps = new HashMap<>();
        for (String app : Arrays.copyOfRange(args, 1, args.length)) {
            String[] keyAndPackage = app.split("=", 2);
            apps.put(keyAndPackage[0], keyAndPackage[1]);
        }
        StandInServer standIn = new StandInServer(Integer.parseInt(args[0]), apps);
        System.out.println("Stand-in server listening on port " + standIn.port() + " for " + apps.size() + " app(s)");
    }
}
