/*
 * Part of the backend stand-in (see BackendStandIn): the third-party sign-in commands.
 * Platform logins (72/132) are LoginCommands', bind (36) and unbind (38) AccountCommands'; here:
 * which uid a platform's token names, the Play Games sync (125), the DMM store's order (124), and
 * stand-ins of the outside pages the sign-ins open: the Twitter OAuth/REST endpoints twitter4j
 * calls (under /twitter/, see twitterProperties) and the Apple sign-in page (/apple/login).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformCommands {
    /** Twitter user who authorises on the stand-in's page; the test sets it (null: the user denies). */
    public static volatile String twitterUser = "tw-user";

    static void register(BackendStandIn backend) throws JSONException {
        Accounts accounts = Accounts.of(backend);
        // The uid in a platform's token: Google's id token (4th field of both sign-in forms),
        // Facebook's user id (2nd of "token,id,name,picture"), Twitter's access token (1st of
        // "token,secret"); other platforms send the uid itself.
        accounts.uidOfToken.put(3, token -> field(token, 3));
        accounts.uidOfToken.put(1, token -> field(token, 1));
        accounts.uidOfToken.put(16, token -> field(token, 1));
        accounts.uidOfToken.put(6, token -> field(token, 0));

        // Bind: data "device,platform,bindMode,token"; unbind: data "platform,token".
        // Play Games: the server auth code sent with the sync, kept for the account it came from.
        Map<String, String> pgsCodes = new ConcurrentHashMap<>();
        backend.register(125, (request, reply) -> {
            Accounts.Account account = accounts.ofRequest(request);
            pgsCodes.put(account != null ? account.accountId : request.getString("session"), request.getString("PGSToken"));
            reply.add(1251, "0");
        });

        // Create order (the DMM store's): a new order id for the product, open until delivered;
        // the order list (135) counts them beside the character's paid Play orders.
        Map<String, java.util.List<String>> openOrders = new ConcurrentHashMap<>();
        AtomicInteger orders = new AtomicInteger();
        backend.register(124, (request, reply) -> {
            JSONObject entry = reply.add(1241, "0");
            Accounts.Account account = accounts.ofRequest(request);
            if (account == null) {
                entry.put("status", "41003");
                return;
            }
            String orderId = "UJ" + (1000 + orders.incrementAndGet());
            openOrders.computeIfAbsent(account.accountId, a -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(orderId);
            entry.put("ujOrderId", orderId).put("productId", String.valueOf(request.get("designId")))
                    .put("ObfuscatedProfileId", "").put("ObfuscatedAccountId", "");
        });
        BackendStandIn.Command paidOrders = backend.commands.get(135);
        backend.register(135, (request, reply) -> {
            paidOrders.answer(request, reply);
            JSONObject entry = reply.entries.getJSONObject(String.valueOf(reply.entries.length() - 1));
            Accounts.Account account = accounts.ofRequest(request);
            java.util.List<String> open = account == null ? null : openOrders.get(account.accountId);
            entry.put("orderListCount", String.valueOf(entry.getInt("orderListCount") + (open == null ? 0 : open.size())));
        });

        // The game's Twitter app keys, and the callback URL the authorisation page returns to.
        backend.settings.put("twitterSettings", new JSONObject().put("apiKey", "stand-in-key")
                .put("apiKeySecret", "stand-in-secret").put("accessToken", "stand-in-app-token")
                .put("accessTokenSecret", "stand-in-app-secret").put("callbackURL", backend.url("twitter/callback")));
        serveTwitter(backend);
        // Apple sign-in page: the web view's page reports its result by console message.
        backend.route("/apple/login", exchange -> send(exchange, 200, "text/html",
                "<html><body><script>console.log(JSON.stringify({code: 'apple-code'}));</script></body></html>"));
    }

    private static String field(String token, int index) {
        String[] fields = token.split(",");
        return index < fields.length ? fields[index] : token;
    }

    /**
     * twitter4j's own settings (system properties) that point it at the stand-in's endpoints;
     * set them before the SDK builds its first Twitter configuration.
     */
    public static Map<String, String> twitterProperties(BackendStandIn backend) {
        Map<String, String> p = new HashMap<>();
        p.put("twitter4j.restBaseURL", backend.url("twitter/1.1/"));
        p.put("twitter4j.uploadBaseURL", backend.url("twitter/upload/"));
        p.put("twitter4j.oauth.requestTokenURL", backend.url("twitter/oauth/request_token"));
        p.put("twitter4j.oauth.authorizationURL", backend.url("twitter/oauth/authorize"));
        p.put("twitter4j.oauth.authenticationURL", backend.url("twitter/oauth/authenticate"));
        p.put("twitter4j.oauth.accessTokenURL", backend.url("twitter/oauth/access_token"));
        return p;
    }

    /** The OAuth 1.0a steps and the status update, as twitter4j calls them. */
    private static void serveTwitter(BackendStandIn backend) {
        Map<String, String> verifiers = new ConcurrentHashMap<>();   // request token -> verifier
        Map<String, String> authorised = new ConcurrentHashMap<>();  // verifier -> user
        Map<String, String> callbacks = new ConcurrentHashMap<>();   // request token -> callback URL
        Map<String, String> tokens = new ConcurrentHashMap<>();      // access token -> user
        AtomicInteger serial = new AtomicInteger();
        backend.route("/twitter/oauth/request_token", exchange -> {
            String token = "rt" + serial.incrementAndGet();
            callbacks.put(token, String.valueOf(oauthParam(exchange, "oauth_callback")));
            send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=rts" + token + "&oauth_callback_confirmed=true");
        });
        // The authorisation page: the user (twitterUser) allows, and is sent back to the callback URL.
        backend.route("/twitter/oauth/authenticate", exchange -> {
            String token = query(exchange, "oauth_token");
            String user = twitterUser;
            if (!callbacks.containsKey(token) || user == null) {
                send(exchange, 200, "text/html", "<html><body>Not authorised</body></html>");
                return;
            }
            String verifier = "v" + serial.incrementAndGet();
            verifiers.put(token, verifier);
            authorised.put(verifier, user);
            exchange.getResponseHeaders().add("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            send(exchange, 302, "text/plain", "");
        });
        backend.route("/twitter/oauth/access_token", exchange -> {
            String token = oauthParam(exchange, "oauth_token");
            String verifier = oauthParam(exchange, "oauth_verifier");
            if (verifier == null || !verifier.equals(verifiers.remove(token))) {
                send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                return;
            }
            String user = authorised.remove(verifier);
            String access = "at-" + user;
            tokens.put(access, user);
            send(exchange, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=ats-" + user + "&user_id=" + Math.abs(user.hashCode()) + "&screen_name=" + user);
        });
        com.sun.net.httpserver.HttpHandler update = exchange -> {
            String user = tokens.get(String.valueOf(oauthParam(exchange, "oauth_token")));
            exchange.getRequestBody().transferTo(OutputStream.nullOutputStream());
            if (user == null) {
                send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                return;
            }
            int id = serial.incrementAndGet();
            send(exchange, 200, "application/json", "{\"created_at\":\"Wed Dec 16 16:00:00 +0000 2026\",\"id\":" + id
                    + ",\"id_str\":\"" + id + "\",\"text\":\"posted\",\"user\":{\"id\":" + Math.abs(user.hashCode()) + ",\"screen_name\":\"" + user
                    + "\",\"name\":\"" + user + "\",\"created_at\":\"Wed Dec 16 16:00:00 +0000 2026\"}}");
        };
        backend.route("/twitter/callback", exchange -> send(exchange, 200, "text/html", "<html><body>Signed in</body></html>"));
        backend.route("/twitter/1.1/statuses/update.json", update);
        backend.route("/twitter/1.1/statuses/update_with_media.json", update);
    }

    /** A parameter of the OAuth request: from its Authorization header, else its form body. */
    private static String oauthParam(HttpExchange exchange, String name) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            for (String part : header.replaceFirst("^OAuth\\s*", "").split(",")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return URLDecoder.decode(kv[1].replace("\"", ""), StandardCharsets.UTF_8.name());
                }
            }
        }
        Map<String, String> form = forms.get(exchange);
        if (form == null) {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            form = type.startsWith("application/x-www-form-urlencoded")
                    ? BackendStandIn.readForm(exchange.getRequestBody()) : new HashMap<String, String>();
            forms.put(exchange, form);
        }
        return form.get(name);
    }

    /** Each request's form body, read once (an exchange's attributes are its context's, shared by all its requests). */
    private static final Map<HttpExchange, Map<String, String>> forms = Collections.synchronizedMap(new WeakHashMap<>());

    private static String query(HttpExchange exchange, String name) throws IOException {
        String q = exchange.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8.name());
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
