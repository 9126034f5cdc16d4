/*
 * Part of the backend stand-in (see BackendStandIn): the account commands. The settings
 * reply's menus, fan pages and agreement pages; the agreement times (107); bind and unbind (36,
 * 38), password (70), nickname (101), delete (126) and restore (134) on the accounts the login
 * commands hold; the game service's nickname and bind lookups; and the web pages the SDK opens.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AccountCommands {
    /** The agreements' update times (seconds) that cmd 107 reports: later than a new player's 0. */
    static final long USER_RULE_TIME = 1, PRIVACY_TIME = 1;
    /** How long a deleted account may still be restored (seconds). */
    static final long REGRET_SECONDS = 7 * 24 * 3600;

    /** Deleted accounts: the time (ms) until which each may be restored. */
    private static final Map<Accounts.Account, Long> deletedUntil = new ConcurrentHashMap<>();
    /** Nicknames the players set (cmd 101), which the game service's getNickname reads. */
    private static final Map<Accounts.Account, String> nicknames = new ConcurrentHashMap<>();

    static void register(BackendStandIn backend) throws JSONException {
        JSONObject setting = backend.settings.optJSONObject("setting");
        if (setting == null) {
            setting = new JSONObject();
            backend.settings.put("setting", setting);
        }
        // The agreement checks are off unless a test turns them on.
        if (!setting.has("TermsOfServices")) {
            setting.put("TermsOfServices", 0);
        }
        if (!setting.has("PrivacyPolicy")) {
            setting.put("PrivacyPolicy", 0);
        }
        setting.put("NewsURL", backend.url("page/news"))
                .put("FaqURL", backend.url("page/faq"))
                .put("AgreementCountDown", 3);
        backend.settings
                .put("menu", new JSONObject().put("0", "BindPlatform").put("1", "AccountManagement")
                        .put("2", "News").put("3", "FanPage").put("4", "Report").put("5", "FAQ")
                        .put("6", "PrivacyPolicy").put("7", "TermsOfServices"))
                .put("management", new JSONObject().put("0", "ChangePassword").put("1", "ChangeAccount")
                        .put("2", "DeleteAccount"))
                .put("socialMedia", new JSONObject()
                        .put("0", new JSONObject().put("Name", "Facebook").put("ID", "").put("URL", backend.url("page/fan-facebook")))
                        .put("1", new JSONObject().put("Name", "Twitter").put("ID", "").put("URL", backend.url("page/fan-x"))))
                .put("eula_default_key", "EN")
                .put("UserRuleURLList", new JSONObject().put("EN", backend.url("page/terms")))
                .put("PrivacyURLList", new JSONObject().put("EN", backend.url("page/privacy")))
                .put("gameServerURL", backend.url("game"));

        Accounts accounts = Accounts.of(backend);

        // Bind (36): data "device,platform,mode,token"; the token names the platform user.
        backend.register(36, (request, reply) -> {
            Accounts.Account account = accounts.ofRequest(request);
            String[] data = request.optString("data").split(",", 4);
            if (account == null || data.length < 4) {
                reply.add(37, "36001");
                return;
            }
            int platform = Integer.parseInt(data[1]);
            String uid = accounts.uidOf(platform, data[3]);
            Accounts.Account owner = accounts.byPlatform(platform, uid);
            if (owner != null || account.platformUids.containsKey(platform)) {
                reply.add(37, owner == account ? "36003" : "36007");
                return;
            }
            account.platformUids.put(platform, uid);
            account.platforms.put(platformKey(platform), new JSONObject().put("uid", uid));
            bindReply(reply.add(37, "0"), account, platform);
        });

        // Unbind (38): data "platform,token".
        backend.register(38, (request, reply) -> {
            Accounts.Account account = accounts.ofRequest(request);
            String[] data = request.optString("data").split(",", 2);
            if (account == null) {
                reply.add(39, "36001");
                return;
            }
            int platform = Integer.parseInt(data[0]);
            if (!account.platformUids.containsKey(platform)) {
                reply.add(39, "36010");
                return;
            }
            account.platformUids.remove(platform);
            account.platforms.remove(platformKey(platform));
            bindReply(reply.add(39, "0"), account, platform);
        });

        // Password (70): "password" and "confirmPassword" (the new one, typed twice, or the
        // old one then the new one); a new password version.
        backend.register(70, (request, reply) -> {
            Accounts.Account account = accounts.ofRequest(request);
            String typed = request.optString("password"), confirm = request.optString("confirmPassword");
            if (account == null) {
                reply.add(71, "71004");
            } else if (!confirm.matches("[a-zA-Z0-9]{6,16}")) {
                reply.add(71, "71001");
            } else if (!typed.equals(confirm) && !typed.equals(account.password)) {
                reply.add(71, "71002");
            } else {
                account.password = confirm;
                account.passwordVersion++;
                reply.add(71, "0").put("password", confirm).put("pwd_version", Integer.toString(account.passwordVersion));
            }
        });

        // Nickname (101).
        backend.register(101, (request, reply) -> {
            Accounts.Account account = accounts.ofRequest(request);
            if (account == null) {
                reply.add(102, "1");
                return;
            }
            nicknames.put(account, request.optString("nickname"));
            reply.add(102, "0");
        });

        // Delete (126): the account may be restored for REGRET_SECONDS; its login ends.
        backend.register(126, (request, reply) -> {
            Accounts.Account account = accounts.ofRequest(request);
            if (account == null || !account.accountId.equals(request.optString("accountId"))
                    || !account.playerId.equals(request.optString("playerId"))) {
                reply.add(1261, "1");
                return;
            }
            deletedUntil.put(account, System.currentTimeMillis() + REGRET_SECONDS * 1000);
            account.token = account.session = account.passKey = null;
            reply.add(1261, "0").put("regretCountDownTime", REGRET_SECONDS);
        });

        // Restore (134): session = device id, and the player id; only while it may be restored.
        backend.register(134, (request, reply) -> {
            Accounts.Account account = accounts.byPlayerId(request.optString("playerId"));
            Long until = account == null ? null : deletedUntil.get(account);
            if (until == null || until < System.currentTimeMillis()
                    || !account.deviceIds.contains(request.optString("session"))) {
                reply.add(1341, "1");
                return;
            }
            deletedUntil.remove(account);
            reply.add(1341, "0");
        });

        // A stored-account login (44) of a deleted account reports error 38 with the time left.
        BackendStandIn.Command login = commandOf(backend, 44);
        backend.register(44, (request, reply) -> {
            Accounts.Account account = accounts.byAccountId(request.optString("0"));
            Long until = account == null ? null : deletedUntil.get(account);
            if (until == null) {
                login.answer(request, reply);
                return;
            }
            long left = Math.max(0, (until - System.currentTimeMillis()) / 1000);
            reply.add(56, "0").put("0", "38").put("waitingToReset", left > 0 ? 1 : 0).put("regretCountDownTime", left);
        });

        // Agreement times and pages, asked for inside login (40) and by RequestUserRuleInfo (39).
        backend.register(107, (request, reply) -> reply.add(108, "0")
                .put("uURL", backend.url("page/terms")).put("pURL", backend.url("page/privacy"))
                .put("time", USER_RULE_TIME).put("ptime", PRIVACY_TIME));

        backend.route("/page/", exchange -> send(exchange, "text/html",
                "<html><body><h1>" + exchange.getRequestURI().getPath() + "</h1></body></html>"));
        backend.route("/game", exchange -> gameApi(exchange, backend, accounts));
    }

    /**
     * The game service's web API: a form field signedRequest = "signature.data", data being the
     * URL-safe Base64 of {class, method, playerId}; the reply is a plain SVRCB batch. A Mars
     * request (the game's own protocols) is answered from the command table.
     */
    private static void gameApi(HttpExchange exchange, BackendStandIn backend, Accounts gameAccounts) throws IOException {
        try {
            Map<String, String> form = BackendStandIn.readForm(exchange.getRequestBody());
            if (form.containsKey("p")) {
                backend.serve(exchange, form);
                return;
            }
            String signed = form.get("signedRequest");
            JSONObject call = new JSONObject(new String(Base64.getUrlDecoder().decode(
                    signed.substring(signed.indexOf('.') + 1).trim()), StandardCharsets.UTF_8));
            String playerId = call.getString("playerId");
            Accounts.Account account = gameAccounts.byPlayerId(playerId);
            if (account == null) {
                account = gameAccounts.byPassKey(playerId);
            }
            JSONObject entry = new JSONObject().put("reply", call.getString("method"));
            if (account == null) {
                entry.put("code", "1");
            } else if (call.getString("method").equals("getNickname")) {
                entry.put("code", "0").put("playerId", account.playerId)
                        .put("nickname", nicknames.getOrDefault(account, ""));
            } else {
                entry.put("code", "0").put("playerId", account.playerId)
                        .put("isBind", account.platformUids.isEmpty() ? "0" : "1")
                        .put("platform", String.join(",", account.platformUids.keySet().stream()
                                .map(String::valueOf).toArray(String[]::new)));
            }
            send(exchange, "application/json", new JSONObject().put("SVRCB", new JSONObject().put("0", entry)).toString());
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    /** Reply 37 / 39: account id, player id, platform, restart flag, the bound-platform list. */
    private static void bindReply(JSONObject entry, Accounts.Account account, int platform) throws JSONException {
        entry.put("0", account.accountId).put("1", account.playerId).put("2", platform).put("3", 0)
                .put("5", account.platforms.toString());
    }

    /** The key the SDK looks for in the bound-platform list. */
    static String platformKey(int platform) {
        switch (platform) {
            case 1: return "_FB_";
            case 16: return "_UJ_FB_";
            case 3: return "_GO_";
            case 6: return "_TW_";
            case 19: return "_UJ_MM_";
            case 21: return "_GC_";
            case 22: return "_DMM_";
            case 23: return "_APPLE_";
            default: return "_" + platform + "_";
        }
    }

    /** A command registered before this file's, to answer through. */
    private static BackendStandIn.Command commandOf(BackendStandIn backend, int cmd) {
        return backend.commands.get(cmd);
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
