/*
 * Part of the backend stand-in (see BackendStandIn): the login commands. The accounts
 * they answer from are in Accounts.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCommands {
    /** Status codes the SDK's ServerErrorHandler knows. */
    static final String GET_ACCOUNT_ID_FAIL = "41003", PASSWORD_NOT_MATCH = "71002", PLAYER_ID_NOT_EXISTS = "71004";
    /** Reply-56 error codes: login failed, player id not found, password version changed. */
    static final String LOGIN_FAIL = "10", PLAYER_ID_NOT_FOUND = "22", PASSWORD_VERSION = "32";

    static void register(BackendStandIn backend) {
        Accounts accounts = Accounts.of(backend);

        // One-click (guest) login, v2 (69) and old (40): the device's account, or a new one.
        BackendStandIn.Command oneClick = (request, reply) -> {
            String deviceId = request.getString("session");
            Accounts.Account account = accounts.byDevice(deviceId);
            boolean created = account == null;
            if (created) {
                account = accounts.create(deviceId);
            }
            reply.add(42, "0").put("platformId", "9").put("0", account.accountId).put("1", account.playerId)
                    .put("2", created ? "1" : "0").put("3", account.password)
                    .put("4", Integer.toString(account.passwordVersion));
        };
        backend.register(69, oneClick);
        backend.register(40, oneClick);

        // Stored-account login (44): device id, account id, player id, password version; the reply
        // carries a new DSS session key ("5") for the uploads.
        backend.register(44, (request, reply) -> {
            Accounts.Account account = accounts.byAccountId(request.optString("0"));
            if (account == null || !account.playerId.equals(request.optString("1"))) {
                reply.add(56, "0").put("0", LOGIN_FAIL);
                return;
            }
            if (!Integer.toString(account.passwordVersion).equals(request.optString("pwd_version"))) {
                reply.add(56, "0").put("0", PASSWORD_VERSION);
                return;
            }
            boolean isNew = account.isNew;
            accounts.login(account, request.optString("session"));
            account.isNew = false;
            reply.add(47, "0").put("0", account.token).put("1", account.session).put("2", account.passKey)
                    .put("3", account.platforms.toString()).put("5", ServiceCommands.newSessionKey()).put("6", isNew ? "1" : "0");
        });

        // Ids of a player id (43): session = player id.
        backend.register(43, (request, reply) -> {
            Accounts.Account account = accounts.byPlayerId(request.optString("session"));
            if (account == null) {
                reply.add(56, "0").put("0", PLAYER_ID_NOT_FOUND);
                return;
            }
            reply.add(45, "0").put("0", account.accountId).put("1", account.playerId).put("2", "0")
                    .put("3", account.deviceIds.isEmpty() ? "" : account.deviceIds.get(0));
        });

        // Login by player id (41): session "device,platform,1,NOREGID,player id".
        backend.register(41, (request, reply) -> {
            String[] session = request.getString("session").split(",", 5);
            Accounts.Account account = session.length < 5 ? null : accounts.byPlayerId(session[4]);
            if (account == null) {
                reply.add(42, PLAYER_ID_NOT_EXISTS).put("platformId", session[1]);
                return;
            }
            accounts.login(account, session[0]);
            reply.add(42, "0").put("0", account.accountId).put("1", account.playerId).put("2", "0")
                    .put("platformId", session[1]);
        });

        // Platform logins: 72 (a new uid gets a new account) and 132 (existing accounts only).
        backend.register(72, (request, reply) -> platformLogin(accounts, request, reply.add(42, "0"), true));
        backend.register(132, (request, reply) -> platformLogin(accounts, request, reply.add(1321, "0"), false));
    }

    /**
     * Answers a platform login whose session is "device,platform,1,NOREGID,token"; platform 13's
     * token is "player id,password".
     */
    static void platformLogin(Accounts accounts, JSONObject request, JSONObject entry, boolean mayCreate)
            throws JSONException {
        String[] session = request.getString("session").split(",", 5);
        int platform = Integer.parseInt(session[1]);
        String token = session.length < 5 ? "" : session[4];
        entry.put("platformId", session[1]);
        Accounts.Account account;
        boolean created = false;
        if (platform == 13) {
            String[] idAndPassword = token.split(",", 2);
            account = accounts.byPlayerId(idAndPassword[0]);
            if (account == null) {
                entry.put("status", PLAYER_ID_NOT_EXISTS);
                return;
            }
            if (idAndPassword.length < 2 || !account.password.equals(idAndPassword[1])) {
                entry.put("status", PASSWORD_NOT_MATCH);
                return;
            }
        } else {
            String uid = accounts.uidOf(platform, token);
            account = accounts.byPlatform(platform, uid);
            if (account == null && mayCreate) {
                account = accounts.create(null);
                account.platformUids.put(platform, uid);
                created = true;
            }
            if (account == null) {
                entry.put("status", GET_ACCOUNT_ID_FAIL);
                return;
            }
        }
        if (!session[0].isEmpty() && !account.deviceIds.contains(session[0])) {
            account.deviceIds.add(session[0]);
        }
        entry.put("0", account.accountId).put("1", account.playerId).put("2", created ? "1" : "0")
                .put("3", account.password).put("5", Integer.toString(account.passwordVersion));
    }
}
