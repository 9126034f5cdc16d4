/*
 * Part of the backend stand-in (see BackendStandIn): the accounts it holds in memory.
 * Each backend has its own Accounts (Accounts.of(backend)); other areas' command files use it to
 * find the account a request belongs to (ofRequest) and to change it.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Accounts {
    /** One account: ids, password, devices, bound platforms and its current login. */
    public static class Account {
        public final String accountId;
        public final String playerId;
        public volatile String password;
        public volatile int passwordVersion = 1;
        /** Devices that logged in to this account. */
        public final List<String> deviceIds = new CopyOnWriteArrayList<>();
        /** Bound platforms, as reply 47 "3" sends them: key (e.g. "_GO_") → value; bind commands change it. */
        public final JSONObject platforms = new JSONObject();
        /** Platform uids this account logs in with: platform type → uid. */
        public final Map<Integer, String> platformUids = new ConcurrentHashMap<>();
        /** The current login (set by cmd 44): token, session, pass key; null before. */
        public volatile String token, session, passKey;
        /** True until the account's first stored-account login (cmd 44). */
        public volatile boolean isNew = true;

        Account(String accountId, String playerId, String password) {
            this.accountId = accountId;
            this.playerId = playerId;
            this.password = password;
        }
    }

    /**
     * How a platform login's token names the user: platform type → (token → uid). A platform
     * without an entry is known by the token itself. The platform commands fill it.
     */
    public final Map<Integer, java.util.function.Function<String, String>> uidOfToken = new ConcurrentHashMap<>();

    private static final Map<BackendStandIn, Accounts> ALL = new ConcurrentHashMap<>();
    private final List<Account> accounts = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    /** The accounts of this backend. */
    public static Accounts of(BackendStandIn backend) {
        return ALL.computeIfAbsent(backend, b -> new Accounts());
    }

    /** A new account (account id, player id, password) for the device, or null for no device. */
    public synchronized Account create(String deviceId) {
        Account account = new Account(digits(16, "0123456789abcdef") + digits(16, "0123456789abcdef"),
                "1" + digits(9, "0123456789"), digits(8, "abcdefghjkmnpqrstuvwxyz23456789"));
        if (deviceId != null && !deviceId.isEmpty()) {
            account.deviceIds.add(deviceId);
        }
        accounts.add(account);
        return account;
    }

    public Account byDevice(String deviceId) {
        for (Account a : accounts) if (a.deviceIds.contains(deviceId)) return a;
        return null;
    }

    public Account byAccountId(String accountId) {
        for (Account a : accounts) if (a.accountId.equals(accountId)) return a;
        return null;
    }

    public Account byPlayerId(String playerId) {
        for (Account a : accounts) if (a.playerId.equals(playerId)) return a;
        return null;
    }

    /** The account whose current login session is this one. */
    public Account bySession(String session) {
        for (Account a : accounts) if (session != null && session.equals(a.session)) return a;
        return null;
    }

    public Account byPassKey(String passKey) {
        for (Account a : accounts) if (passKey != null && !passKey.isEmpty() && passKey.equals(a.passKey)) return a;
        return null;
    }

    /** The account bound to this platform uid. */
    public Account byPlatform(int platformType, String uid) {
        for (Account a : accounts) if (uid != null && uid.equals(a.platformUids.get(platformType))) return a;
        return null;
    }

    /**
     * The account a request comes from: by the pass key in its "keys", else by its "session" as
     * a login session, else by its "session" as a device id; null if none.
     */
    public Account ofRequest(JSONObject request) {
        JSONArray keys = request.optJSONArray("keys");
        Account account = keys == null ? null : byPassKey(keys.optString(0, ""));
        if (account == null) account = bySession(request.optString("session", null));
        if (account == null) account = byDevice(request.optString("session", ""));
        return account;
    }

    /** The uid that a platform login's token names. */
    public String uidOf(int platformType, String token) {
        java.util.function.Function<String, String> f = uidOfToken.get(platformType);
        return f == null ? token : f.apply(token);
    }

    /** Starts a new login of the account: fresh token, session and pass key. */
    public synchronized Account login(Account account, String deviceId) {
        account.token = "t" + digits(24, "0123456789abcdef");
        account.session = "s" + digits(24, "0123456789abcdef");
        account.passKey = "k" + digits(24, "0123456789abcdef");
        if (deviceId != null && !deviceId.isEmpty() && !account.deviceIds.contains(deviceId)) {
            account.deviceIds.add(deviceId);
        }
        return account;
    }

    private String digits(int n, String alphabet) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return s.toString();
    }
}
