// Stand-in for the gateway server (console, ctl and hotel APIs), written for this app's tests and start.
package stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A small HTTP server on 127.0.0.1 that answers the paths the app posts under /console, /ctl and
 * /hotel (see com.core.http.HttpWorker) with {"code", "message", "data"}. It holds its data in
 * memory (Store): the accounts come from stubs/server/accounts.json (or the command line), the
 * starting hotels, rooms, gateways and reference lists from stubs/server/data.json.
 * <p>
 * /login issues a token; every other path needs "Authorization: Bearer &lt;token&gt;" and answers
 * code 810015 without a known one. Wrong input answers code 500 and a message.
 * <p>
 * Start: {@code java -cp <test classes>:<gson> stubs.gateway.GatewayServer [port [accounts.json [data.json]]]}
 * and point the app at it with {@code -Dgateway.url=http://127.0.0.1:PORT}.
 */
public class GatewayServer {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 500;
    public static final int CODE_TOKEN_INVALID = 810015;

    private static final String[] API_PREFIXES = {"/console", "/ctl", "/hotel"};

    /**
     * One path's work: computes the answer's data from the request and the store.
     */
    interface Route {
        JsonElement handle(Req req) throws ApiException;
    }

    /**
     * Wrong input: answered with code 500 and the message.
     */
    static class ApiException extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiException(String message) {
            this(CODE_FAIL, message);
        }

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer mServer;
    private final Store mStore;
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final Map<String, Integer> mTokens = new HashMap<>();

    private GatewayServer(HttpServer server, Store store) {
        mServer = server;
        mStore = store;
        AccountRoutes.register(this);
        HotelRoutes.register(this);
        TagRoutes.register(this);
        TemplateRoutes.register(this);
        ConfigRoutes.register(this);
        DeviceRoutes.register(this);
    }

    /**
     * Starts the server with the accounts and data files found under stubs/server (searched from
     * the working directory upwards; the system properties gateway.accounts and gateway.data name
     * other files).
     *
     * @param port the port, 0 for any free one
     * @return the running server
     */
    public static GatewayServer start(int port) {
        return start(port, locate("gateway.accounts", "accounts.json"), locate("gateway.data", "data.json"));
    }

    /**
     * Starts the server with the given files.
     *
     * @param port     the port, 0 for any free one
     * @param accounts the accounts file
     * @param data     the starting data file
     * @return the running server
     */
    public static GatewayServer start(int port, Path accounts, Path data) {
        try {
            Store store = Store.load(readJson(accounts), readJson(data));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            GatewayServer gateway = new GatewayServer(server, store);
            server.createContext("/", gateway::exchange);
            server.start();
            return gateway;
        } catch (IOException e) {
            throw new IllegalStateException("gateway stand-in could not start: " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The commands /control/* received so far, oldest first, each as the JSON it was sent with
     * the gateway, device and port it went to.
     *
     * @return the recorded commands
     */
    public List<String> getControlLog() {
        synchronized (mStore) {
            return new ArrayList<>(mStore.controlLog);
        }
    }

    /**
     * Usage: GatewayServer [port [accounts.json [data.json]]]; port 8090 by default.
     */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path accounts = args.length > 1 ? Paths.get(args[1]) : locate("gateway.accounts", "accounts.json");
        Path data = args.length > 2 ? Paths.get(args[2]) : locate("gateway.data", "data.json");
        GatewayServer server = start(port, accounts, data);
        System.out.println("Gateway stand-in listening on " + server.getBaseUrl()
                + " (accounts " + accounts + ", data " + data + ")");
        Thread.currentThread().join();
    }

    void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    Store store() {
        return mStore;
    }

    /**
     * Issues a new token for the account.
     */
    String issueToken(Store.Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, account.id);
        return token;
    }

    private static Path locate(String property, String name) {
        String given = System.getProperty(property);
        if (given != null && !given.isEmpty()) {
            return Paths.get(given);
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("stubs").resolve("server").resolve(name);
            if (Files.isRegularFile(candidate)) {
                return candidate;
            }
            dir = dir.getParent();
        }
        throw new IllegalStateException("gateway stand-in: stubs/server/" + name + " not found from "
                + Paths.get("").toAbsolutePath() + " (set -D" + property + "=FILE)");
    }

    private static JsonObject readJson(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // JsonParser reads leniently, so the files' leading "//" comment line is allowed.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equalsIgnoreCase(ex.getRequestMethod()) && path.startsWith("/avatar/")) {
                send(ex, 200, "image/png", Store.avatarPng(path));
                return;
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                sendJson(ex, 405, answer(405, "只支持POST请求", null));
                return;
            }
            String method = null;
            for (String prefix : API_PREFIXES) {
                if (path.startsWith(prefix + "/")) {
                    method = path.substring(prefix.length());
                    break;
                }
            }
            Route route = method == null ? null : mRoutes.get(method);
            if (route == null) {
                sendJson(ex, 404, answer(404, "接口不存在: " + path, null));
                return;
            }
            String bodyText = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonObject result;
            synchronized (mStore) {
                result = handle(method, route, bodyText, ex.getRequestHeaders().getFirst("Authorization"));
            }
            sendJson(ex, 200, result);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 200, answer(CODE_FAIL, "服务器内部错误: " + e, null));
        } finally {
            ex.close();
        }
    }

    private JsonObject handle(String method, Route route, String bodyText, String authorization) {
        Store.Account account = null;
        if (!"/login".equals(method)) {
            String token = authorization == null ? "" : authorization.trim();
            if (token.regionMatches(true, 0, "Bearer ", 0, 7)) {
                token = token.substring(7).trim();
            }
            Integer accountId = mTokens.get(token);
            account = accountId == null ? null : mStore.account(accountId);
            if (account == null) {
                return answer(CODE_TOKEN_INVALID, "登录状态已过期，请重新登录", null);
            }
        }
        JsonElement body;
        try {
            body = bodyText.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(bodyText);
        } catch (JsonParseException e) {
            return answer(CODE_FAIL, "请求参数不是JSON", null);
        }
        try {
            JsonElement data = route.handle(new Req(method, body, account, getBaseUrl()));
            return answer(CODE_SUCCESS, "操作成功", data == null ? JsonNull.INSTANCE : data);
        } catch (ApiException e) {
            return answer(e.code, e.getMessage(), null);
        }
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("message", message);
        if (data != null) {
            object.add("data", data);
        }
        return object;
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * One request: the method path, its JSON body, the logged-in account (null for /login).
     */
    static final class Req {
        final String method;
        final JsonElement body;
        final Store.Account account;
        final String baseUrl;

        Req(String method, JsonElement body, Store.Account account, String baseUrl) {
            this.method = method;
            this.body = body;
            this.account = account;
            this.baseUrl = baseUrl;
        }

        /**
         * The body as an object; an empty body is an empty object.
         */
        Params params() throws ApiException {
            if (body.isJsonNull()) {
                return new Params(new JsonObject());
            }
            if (!body.isJsonObject()) {
                throw new ApiException("请求参数应为JSON对象");
            }
            return new Params(body.getAsJsonObject());
        }

        /**
         * The body as an array of objects.
         */
        List<Params> list() throws ApiException {
            if (!body.isJsonArray()) {
                throw new ApiException("请求参数应为JSON数组");
            }
            List<Params> items = new ArrayList<>();
            for (JsonElement element : body.getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    throw new ApiException("请求参数应为JSON对象数组");
                }
                items.add(new Params(element.getAsJsonObject()));
            }
            return items;
        }
    }

    /**
     * Typed reads of one JSON object's members; numbers and numeric strings are both accepted.
     */
    static final class Params {
        final JsonObject object;

        Params(JsonObject object) {
            this.object = object;
        }

        boolean has(String key) {
            JsonElement e = object.get(key);
            return e != null && !e.isJsonNull();
        }

        /**
         * The member as text, trimmed; null when absent or null.
         */
        String str(String key) {
            JsonElement e = object.get(key);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        /**
         * The member as text, "" when absent.
         */
        String opt(String key) {
            String s = str(key);
            return s == null ? "" : s;
        }

        /**
         * A non-empty text member, or the message.
         */
        String need(String key, String message) throws ApiException {
            String s = str(key);
            if (s == null || s.isEmpty()) {
                throw new ApiException(message);
            }
            return s;
        }

        /**
         * The member as a number; null when absent, null or "".
         */
        Integer integer(String key) throws ApiException {
            String s = str(key);
            if (s == null || s.isEmpty()) {
                return null;
            }
            try {
                return Integer.valueOf(s);
            } catch (NumberFormatException e) {
                throw new ApiException(key + "格式错误: " + s);
            }
        }

        int integer(String key, int fallback) throws ApiException {
            Integer value = integer(key);
            return value == null ? fallback : value;
        }

        int needInt(String key, String message) throws ApiException {
            Integer value = integer(key);
            if (value == null) {
                throw new ApiException(message);
            }
            return value;
        }

        boolean bool(String key) {
            JsonElement e = object.get(key);
            if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
                return false;
            }
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
            String s = p.getAsString().trim();
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }

        /**
         * Ids given as an array, a single number or comma separated text.
         */
        List<Integer> ids(String key) throws ApiException {
            List<Integer> ids = new ArrayList<>();
            JsonElement e = object.get(key);
            if (e == null || e.isJsonNull()) {
                return ids;
            }
            List<String> parts = new ArrayList<>();
            if (e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    parts.add(item.getAsString());
                }
            } else {
                for (String part : e.getAsString().split(",")) {
                    parts.add(part);
                }
            }
            for (String part : parts) {
                if (part.trim().isEmpty()) {
                    continue;
                }
                try {
                    ids.add(Integer.valueOf(part.trim()));
                } catch (NumberFormatException ex) {
                    throw new ApiException(key + "格式错误: " + part);
                }
            }
            return ids;
        }

        /**
         * Texts given as an array.
         */
        List<String> strings(String key) {
            List<String> list = new ArrayList<>();
            JsonElement e = object.get(key);
            if (e != null && e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    if (!item.isJsonNull()) {
                        list.add(item.getAsString().trim());
                    }
                }
            }
            return list;
        }

        JsonArray array(String key) {
            JsonElement e = object.get(key);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
        }
    }
}
