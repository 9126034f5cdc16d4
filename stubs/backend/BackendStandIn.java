/*
 * Stand-in for the game's backend server, which can't be had here: a small HTTP server on 127.0.0.1
 * (a free port) that keeps its state in memory and speaks the SDK's wire format. A request is a
 * form POST with the fields p (the JSON, sealed with the SDK's own SafeStringCipher) and e; the
 * reply is an SVRCB batch sealed the same way. The keys are the SDK's own, taken from
 * NetworkDefine at run time. Each command answers from the request it gets and the state held here.
 */
package backend;

import com.pribevan.mars.net.NetworkDefine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pribevan.marssdk.util.SafeStringCipher;

public class BackendStandIn {
    /** One wire command: reads the request and adds its reply entries to the batch. */
    public interface Command {
        void answer(JSONObject request, Batch reply) throws JSONException;
    }

    /** The SVRCB batch of one reply: entries "0", "1", ... in the order they are added. */
    public static class Batch {
        final JSONObject entries = new JSONObject();

        public JSONObject add(int replyCode, String status) throws JSONException {
            JSONObject entry = new JSONObject().put("reply", replyCode).put("status", status);
            entries.put(Integer.toString(entries.length()), entry);
            return entry;
        }
    }

    public static final String GAME_ID = "1001";

    private final HttpServer server;
    final Map<Integer, Command> commands = new ConcurrentHashMap<>();

    /** Fields of the settings reply (12) beyond status and game id; each area adds its own. */
    public final JSONObject settings = new JSONObject();

    private BackendStandIn() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        settings.put("dssSettings", new JSONObject()
                        .put("uploadURL", url("dss/upload"))
                        .put("downloadURL", url("dss/download"))
                        .put("personal_image_uploadURL", url("dss/upload"))
                        .put("message_image_uploadURL", url("dss/upload")))
                .put("siwaSettings", new JSONObject().put("loginURL", url("apple/login")));
        commands.put(NetworkDefine.REQUESTSETTINGS, (request, reply) -> {
            JSONObject entry = reply.add(NetworkDefine.REQUESTSETTINGS_REPLY, "0").put("gameid", GAME_ID);
            for (java.util.Iterator<String> names = settings.keys(); names.hasNext(); ) {
                String name = names.next();
                entry.put(name, settings.get(name));
            }
        });
        LoginCommands.register(this);
        AccountCommands.register(this);
        VerifyCommands.register(this);
        BillingCommands.register(this);
        PlatformCommands.register(this);
        ServiceCommands.register(this);
    }

    public static BackendStandIn start() throws IOException, JSONException {
        BackendStandIn backend = new BackendStandIn();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The service URL: the client setting that points the SDK here. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    String url(String path) {
        return url() + path;
    }

    public void register(int cmd, Command command) {
        commands.put(cmd, command);
    }

    /** Serves a path that isn't a Mars command (uploads, downloads, web pages). */
    public void route(String path, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        serve(exchange, readForm(exchange.getRequestBody()));
    }

    /** Answers a Mars request (form field p) from the command table. */
    void serve(HttpExchange exchange, Map<String, String> form) throws IOException {
        String body;
        try {
            JSONObject request = new JSONObject(SafeStringCipher.decrypt(form.get("p"), key("encryptKey")));
            Command command = commands.get(request.getInt("cmd"));
            if (command == null) {
                send(exchange, 404, "unknown cmd " + request.getInt("cmd"));
                return;
            }
            Batch reply = new Batch();
            command.answer(request, reply);
            body = SafeStringCipher.encrypt(new JSONObject().put("SVRCB", reply.entries).toString(), key("replyKey"));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, String.valueOf(e));
            return;
        }
        send(exchange, 200, body);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8.name()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
            }
        }
        return form;
    }

    /** The SDK's own derived key, read from NetworkDefine as the SDK holds it. */
    private static String key(String name) {
        try {
            Field field = NetworkDefine.class.getDeclaredField(name);
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
