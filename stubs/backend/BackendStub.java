// Stand-in for the app's backend (backend.example): a small local HTTP server that answers the
// banner API from banners.json and serves the pictures it names. Its data folder is the system
// property backend.dir, by default stubs/backend relative to the working directory.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * start reads banners.json once, so edits to it show only after a restart, while each png is read
 * afresh per request. One handler takes every path, answers non-GET requests with 405 and closes
 * each exchange in its finally block. The fetchInfo path returns the object under the
 * applicationId query parameter; a missing or empty parameter, or an unknown or non-object entry,
 * gives an ErrorDescription object still with status 200. A picture is sent only when its
 * canonical file lies directly in the pictures folder, else 404.
 */
public final class BackendStub {
    public static final int DEFAULT_PORT = 19887;
    static final String FETCH_INFO_PATH = "/index.php/api/fetchInfo";
    static final String PICTURES_PATH = "/pictures/";

    private BackendStub() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("BackendStub listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        final File dataDir = new File(System.getProperty("backend.dir", "stubs/backend"));
        final JsonObject banners;
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "banners.json").toPath(), StandardCharsets.UTF_8)) {
            banners = new Gson().fromJson(reader, JsonObject.class);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    if (!"GET".equals(exchange.getRequestMethod())) {
                        sendError(exchange, 405, "Method not allowed");
                    } else if (FETCH_INFO_PATH.equals(path)) {
                        String appId = queryParameters(exchange.getRequestURI().getRawQuery()).get("applicationId");
                        if (appId == null || appId.isEmpty()) {
                            sendJson(exchange, 200, error("Missing parameter applicationId"));
                        } else if (!banners.has(appId) || !banners.get(appId).isJsonObject()) {
                            sendJson(exchange, 200, error("Unknown application " + appId));
                        } else {
                            sendJson(exchange, 200, banners.get(appId).getAsJsonObject());
                        }
                    } else if (path.startsWith(PICTURES_PATH) && path.endsWith(".png")) {
                        File picturesDir = new File(dataDir, "pictures").getCanonicalFile();
                        File picture = new File(picturesDir, path.substring(PICTURES_PATH.length())).getCanonicalFile();
                        if (picture.isFile() && picturesDir.equals(picture.getParentFile())) {
                            send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
                        } else {
                            sendError(exchange, 404, "Not found");
                        }
                    } else {
                        sendError(exchange, 404, "Not found");
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> queryParameters(String rawQuery) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                parameters.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    private static JsonObject error(String description) {
        JsonObject json = new JsonObject();
        json.addProperty("ErrorDescription", description);
        return json;
    }

    private static void sendError(HttpExchange exchange, int status, String description) throws IOException {
        sendJson(exchange, status, error(description));
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
