/*
 * Part of the backend stand-in (see BackendStandIn): the service commands and DSS endpoints.
 * It keeps in memory the character each session set (cmd 136), the gift codes a test added and who
 * redeemed them (cmd 61), the logs sent to it (cmd 30), the DSS session keys it issued (cmd 94 and
 * the stored-account login's reply) and the files uploaded to dss/upload, which dss/download/<key>
 * serves back by the key it gave.
 */
package backend;

import com.pribevan.mars.net.NetworkDefine;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceCommands {
    /** The character each session set: "serverID/characterID/characterName". */
    public static final Map<String, String> characters = new ConcurrentHashMap<>();
    /** Gift code -> gift token, as a test added them. */
    public static final Map<String, String> giftCodes = new ConcurrentHashMap<>();
    /** Character ("serverID/characterID") -> the codes it redeemed. */
    public static final Map<String, Set<String>> redeemed = new ConcurrentHashMap<>();
    /** The logs sent with cmd 30, as the request JSON. */
    public static final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    /** Download key -> the file's bytes. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Set<String> sessionKeys = ConcurrentHashMap.newKeySet();

    static void register(BackendStandIn backend) {
        characters.clear();
        giftCodes.clear();
        redeemed.clear();
        logs.clear();
        files.clear();
        sessionKeys.clear();
        backend.register(NetworkDefine.PlayerCharacterAction, (request, reply) -> {
            characters.put(request.optString("session"), request.getString("serverID") + "/"
                    + request.getString("characterID") + "/" + request.getString("characterName"));
            reply.add(NetworkDefine.PlayerCharacterAction_reply, "0");
        });
        backend.register(NetworkDefine.GiftCodeAction, (request, reply) -> {
            String character = request.getString("serverID") + "/" + request.getString("characterID");
            Set<String> codes = redeemed.computeIfAbsent(character, c -> ConcurrentHashMap.newKeySet());
            if (request.getInt("action") == 2) {
                reply.add(NetworkDefine.GiftCodeAction_reply, "0").put("giftCount", codes.size());
                return;
            }
            String code = request.getString("giftCode");
            String token = giftCodes.get(code);
            if (token == null) {
                reply.add(NetworkDefine.GiftCodeAction_reply, "61009");
            } else if (!codes.add(code)) {
                reply.add(NetworkDefine.GiftCodeAction_reply, "61004");
            } else {
                reply.add(NetworkDefine.GiftCodeAction_reply, "0").put("giftToken", token).put("giftCount", codes.size());
            }
        });
        backend.register(NetworkDefine.SENDLOGTOSERVER, (request, reply) -> {
            logs.add(request);
            reply.add(NetworkDefine.SENDLOGTOSERVER + 1, "0");
        });
        backend.register(NetworkDefine.RequestUploadSessionKey, (request, reply) -> {
            reply.add(NetworkDefine.RequestUploadSessionKey_reply, "0").put("sessionKey", newSessionKey());
        });
        backend.route("/dss/upload", ServiceCommands::upload);
        backend.route("/dss/download/", ServiceCommands::download);
    }

    /** A new DSS session key, which the uploads then accept. */
    static String newSessionKey() {
        String key = UUID.randomUUID().toString();
        sessionKeys.add(key);
        return key;
    }

    /**
     * A multipart POST with upload_file (and upload_file2 for a message image) and DSSSession.
     * The key is "dss/<n>/<file name>". With two files, upload_file is kept as the original
     * ("dss/<n>/L<name>") and upload_file2 as the thumbnail ("dss/<n>/S<name>"), as the SDK reads the key.
     */
    private static void upload(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps each byte as one char, so the file bytes come back unchanged.
        String text = body.toString(StandardCharsets.ISO_8859_1.name());
        Map<String, String> names = new ConcurrentHashMap<>();
        Map<String, byte[]> parts = new ConcurrentHashMap<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = field(headers, "name");
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            String fileName = field(headers, "filename");
            if (fileName != null) {
                names.put(name, fileName);
            }
        }
        JSONObject result = new JSONObject();
        try {
            String session = parts.containsKey("DSSSession") ? new String(parts.get("DSSSession"), StandardCharsets.ISO_8859_1).trim() : "";
            if (!sessionKeys.contains(session) || !parts.containsKey("upload_file")) {
                result.put("status", "7");
            } else {
                String key = "dss/" + files.size() + "/" + names.get("upload_file").replace('/', '_');
                if (parts.containsKey("upload_file2")) {
                    String dir = key.substring(0, key.lastIndexOf('/') + 1);
                    String name = key.substring(key.lastIndexOf('/') + 1);
                    files.put(dir + "L" + name, parts.get("upload_file"));
                    files.put(dir + "S" + name, parts.get("upload_file2"));
                } else {
                    files.put(key, parts.get("upload_file"));
                }
                result.put("status", "0").put("downloadKey", key);
            }
            send(exchange, 200, new JSONObject().put("SVRCB", new JSONObject().put("0", result)).toString()
                    .getBytes(StandardCharsets.UTF_8), null);
        } catch (JSONException e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static void download(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/dss/download/".length());
        byte[] file = files.get(key);
        if (file == null) {
            send(exchange, 404, new byte[0], null);
        } else {
            send(exchange, 200, file, key.substring(key.lastIndexOf('/') + 1));
        }
    }

    private static String field(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String fileName) throws IOException {
        if (fileName != null) {
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
