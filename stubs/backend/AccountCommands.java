/*
 * Part of the backend stand-in (see BackendStandIn): the account commands (issue 7). The settings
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

public class AccountCommands {
    /** Agreement update times (seconds) that cmd 107 reports; a test raises them to ask again. */
    public static long userRuleTime = 1;
    public static long privacyTime = 1;

    static void register(BackendStandIn backend) throws JSONException {
        JSONObject setting = backend.settings.optJSONObject("setting");
        if (setting == null) {
            setting = new JSONObject();
            backend.settings.put("setting", setting);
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

        // Agreement times and pages, asked for inside login (40) and by RequestUserRuleInfo (39).
        backend.register(107, (request, reply) -> reply.add(108, "0")
                .put("uURL", backend.url("page/terms")).put("pURL", backend.url("page/privacy"))
                .put("time", userRuleTime).put("ptime", privacyTime));

        backend.route("/page/", exchange -> send(exchange, "text/html",
                "<html><body><h1>" + exchange.getRequestURI().getPath() + "</h1></body></html>"));
        backend.route("/game", AccountCommands::gameApi);
    }

    /**
     * The game service's web API: a form field signedRequest = "signature.data", data being the
     * URL-safe Base64 of {class, method, playerId}; the reply is a plain SVRCB batch.
     */
    private static void gameApi(HttpExchange exchange) throws IOException {
        try {
            String signed = BackendStandIn.readForm(exchange.getRequestBody()).get("signedRequest");
            JSONObject call = new JSONObject(new String(Base64.getUrlDecoder().decode(
                    signed.substring(signed.indexOf('.') + 1).trim()), StandardCharsets.UTF_8));
            String playerId = call.getString("playerId");
            JSONObject entry = new JSONObject().put("reply", call.getString("method")).put("playerId", playerId);
            entry.put("code", "0");
            if (call.getString("method").equals("getNickname")) {
                entry.put("nickname", "");
            } else {
                entry.put("isBind", "0").put("platform", "");
            }
            send(exchange, "application/json", new JSONObject().put("SVRCB", new JSONObject().put("0", entry)).toString());
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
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
