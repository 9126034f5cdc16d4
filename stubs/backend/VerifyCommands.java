/*
 * Part of the backend stand-in (see BackendStandIn): the verification commands: mobile-mail
 * accounts (80-84), mail verification (121, 122, 131), MoJoy mail verification (129, 130),
 * telephone verification (88, 90, 92, 123, 128) and telephone login (109). It keeps the mail
 * accounts, the bound addresses and numbers, the issued codes with their expiry and the failure
 * counts in memory and answers from them. A mail or SMS it sends lands in an inbox per address or
 * number, which the test reads with lastMessage(to), as the user reads a mail or an SMS.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VerifyCommands {
    private static final Map<BackendStandIn, VerifyCommands> OF = new ConcurrentHashMap<>();
    static final int FAIL_LIMIT = 5;
    static final int DAILY_MESSAGES = 20;
    /** The platform type under which an account keeps the number it logs in with by telephone. */
    static final int TELEPHONE_LOGIN = 18;

    /** Seconds an issued code stays valid (a test may shorten it). */
    public int codeLifetime = 300;
    /** The commands received, as "cmd" or "cmd/action", in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final Accounts accounts;
    private final Random random = new Random();
    private final Map<String, List<String>> inboxes = new ConcurrentHashMap<>();
    /** Mobile-mail accounts: address to {password, gameAccount}. */
    private final Map<String, String[]> mailAccounts = new ConcurrentHashMap<>();
    /** One verification per kind ("mail", "mojoy", "phone") and account id, or "tl" and number. */
    private final Map<String, Verification> verifications = new ConcurrentHashMap<>();
    /** Robot codes issued to a device for telephone login. */
    private final Map<String, String> robotCodes = new ConcurrentHashMap<>();

    static class Verification {
        String bound = "";
        String target = "";
        String code;
        long expiry;
        int failCount;
        int failHistory;
        int messageCount;
        long passUntil;

        boolean dailyLock() {
            return failCount >= FAIL_LIMIT;
        }

        boolean lockForever() {
            return failHistory >= 4 * FAIL_LIMIT;
        }
    }

    public static VerifyCommands of(BackendStandIn backend) {
        return OF.get(backend);
    }

    private VerifyCommands(Accounts accounts) {
        this.accounts = accounts;
    }

    /** The last mail or SMS sent to an address or number, or null. */
    public String lastMessage(String to) {
        List<String> inbox = inboxes.get(to);
        return inbox == null || inbox.isEmpty() ? null : inbox.get(inbox.size() - 1);
    }

    static void register(BackendStandIn backend) throws JSONException {
        VerifyCommands v = new VerifyCommands(Accounts.of(backend));
        OF.put(backend, v);
        // A mobile-mail login (platform 19) names its user by the token "gameAccount,mail".
        v.accounts.uidOfToken.put(19, token -> token.split(",")[0]);
        // Telephone verification data of the settings reply (12): the area codes, the prefix
        // rewrites and the number rules (number length -> prefixes it may start with).
        backend.settings.put("areaCodeList", v.areaCodes(0))
                .put("reviseFormatList", new JSONObject().put("+88609", "+8869").put("+810", "+81"))
                .put("verifyPhoneNumberRule", new JSONObject()
                        .put("13", new JSONObject().put("0", "+8869").put("1", "+81"))
                        .put("12", new JSONObject().put("0", "+852")));

        v.on(backend, 80, 801, v::createMailAccount);
        v.on(backend, 82, 821, v::loginMailAccount);
        v.on(backend, 83, 831, v::forgotMailPassword);
        v.on(backend, 84, 841, v::modifyMailPassword);
        v.on(backend, 122, 1221, (rq, rp) -> v.mailStatus(v.verification("mail", rq), rp));
        v.on(backend, 130, 1301, (rq, rp) -> v.mailStatus(v.verification("mojoy", rq), rp));
        v.on(backend, 121, 1211, (rq, rp) -> v.mailBind("mail", rq, rp));
        v.on(backend, 129, 1291, (rq, rp) -> v.mailBind("mojoy", rq, rp));
        v.on(backend, 131, 1311, (rq, rp) -> rp.put("mode", "stand-in")
                .put("subtitle", ("1".equals(rq.optString("type")) ? "Mail" : "MoJoy mail") + " verification")
                .put("msg", "Your verification code: ABC-123456 (language " + rq.optInt("language_code") + ")"));
        v.on(backend, 123, 1231, (rq, rp) -> rp.put("areaCodeList", v.areaCodes(rq.optInt("language_code"))));
        v.on(backend, 88, 89, (rq, rp) -> v.phoneStatus(v.verification("phone", rq), rp));
        v.on(backend, 90, 91, v::phoneBind);
        v.on(backend, 92, 93, v::phonePass);
        v.on(backend, 128, 1281, (rq, rp) -> rp.put("mode", "stand-in").put("lan", rq.optInt("language_code"))
                .put("telephoneNumber", rq.optString("telephoneNumber"))
                .put("msg", "Your verification code: 123456"));
        v.on(backend, 109, 110, v::telephoneLogin);
    }

    interface Answer {
        void answer(JSONObject request, JSONObject reply) throws JSONException;
    }

    /** Registers a command whose one reply entry (status "0" unless the answer puts another) it fills. */
    private void on(BackendStandIn backend, int cmd, int replyCode, Answer answer) {
        backend.register(cmd, (request, batch) -> {
            received.add(request.has("action") ? cmd + "/" + request.getInt("action") : String.valueOf(cmd));
            answer.answer(request, batch.add(replyCode, "0"));
        });
    }

    /** The area codes named in a language: traditional Chinese (41), English (others but Thai); none in Thai (36). */
    private JSONObject areaCodes(int language) throws JSONException {
        boolean tw = language == 41;
        return language == 36 ? new JSONObject() : new JSONObject().put("0", tw ? "+886 (台灣)" : "+886 (Taiwan)")
                .put("1", tw ? "+81 (日本)" : "+81 (Japan)").put("2", tw ? "+852 (香港)" : "+852 (Hong Kong)");
    }

    /** The verification of a kind for the account a logged-in request comes from. */
    private Verification verification(String kind, JSONObject request) {
        Accounts.Account account = accounts.ofRequest(request);
        return verifications.computeIfAbsent(kind + ":" + (account == null ? "" : account.accountId),
                k -> new Verification());
    }

    /** Issues a new code for the verification and sends it to the address or number. */
    private void issue(Verification v, String to, String text) {
        v.target = to;
        v.code = String.format("%06d", random.nextInt(1000000));
        v.expiry = now() + codeLifetime;
        inboxes.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(String.format(text, v.code));
    }

    /** Checks a submitted code: 0 right, 1 wrong (counted as a failure), 2 none issued or expired. */
    private int check(Verification v, String code) {
        if (v.code == null || v.expiry <= now()) {
            v.code = null;
            return 2;
        }
        if (!v.code.equals(code)) {
            v.failCount++;
            v.failHistory++;
            return 1;
        }
        v.code = null;
        return 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private long remaining(Verification v) {
        return v.code == null ? 0 : Math.max(0, v.expiry - now());
    }

    private boolean boundElsewhere(String kind, String value, Verification self) {
        for (Map.Entry<String, Verification> e : verifications.entrySet()) {
            if (e.getKey().startsWith(kind + ":") && e.getValue() != self && e.getValue().bound.equals(value)) {
                return true;
            }
        }
        return false;
    }

    // Mobile-mail accounts: the reply carries status 0 and the mail API code ("1" success).

    private void createMailAccount(JSONObject rq, JSONObject rp) throws JSONException {
        String mail = rq.getString("mobilemailaccount");
        if (mailAccounts.putIfAbsent(mail, new String[]{rq.getString("mobilemailpassword"),
                "MM" + (100000 + mailAccounts.size())}) != null) {
            rp.put("code", "-13");
            return;
        }
        rp.put("code", "1");
    }

    /** The mail account whose address and password the request gives; null (code -8 / -9) otherwise. */
    private String[] signedIn(JSONObject rq, JSONObject rp) throws JSONException {
        String[] account = mailAccounts.get(rq.getString("mobilemailaccount"));
        if (account == null) {
            rp.put("code", "-8");
        } else if (!account[0].equals(rq.getString("mobilemailpassword"))) {
            rp.put("code", "-9");
        } else {
            return account;
        }
        return null;
    }

    private void loginMailAccount(JSONObject rq, JSONObject rp) throws JSONException {
        String[] account = signedIn(rq, rp);
        if (account != null) {
            rp.put("code", "1").put("gameaccount", account[1]);
        }
    }

    private void modifyMailPassword(JSONObject rq, JSONObject rp) throws JSONException {
        String[] account = signedIn(rq, rp);
        if (account != null) {
            account[0] = rq.getString("newmobilemailpassword");
            rp.put("code", "1");
        }
    }

    private void forgotMailPassword(JSONObject rq, JSONObject rp) throws JSONException {
        String mail = rq.getString("mobilemailaccount");
        String[] account = mailAccounts.get(mail);
        if (account == null) {
            rp.put("code", "-8");
            return;
        }
        account[0] = "pw" + String.format("%06d", random.nextInt(1000000));
        inboxes.computeIfAbsent(mail, k -> new CopyOnWriteArrayList<>()).add("Your new password: " + account[0]);
        rp.put("code", "1");
    }

    // Mail and MoJoy mail verification.

    private void mailStatus(Verification v, JSONObject rp) throws JSONException {
        rp.put("bind", v.bound.isEmpty() ? "0" : "1").put("bindMail", v.bound)
                .put("bindFailCount", v.failCount).put("bindFailTime", 0).put("bindFailHistory", v.failHistory)
                .put("verifyCodeExpiryTime", remaining(v))
                .put("dailyLock", v.dailyLock() ? 1 : 0).put("lockForever", v.lockForever() ? 1 : 0);
    }

    private void mailBind(String kind, JSONObject rq, JSONObject rp) throws JSONException {
        Verification v = verification(kind, rq);
        if (rq.getInt("action") == 1) {
            String mail = rq.getString("mail");
            if (boundElsewhere(kind, mail, v)) {
                rp.put("status", "2");
            } else if (v.dailyLock() || v.lockForever()) {
                rp.put("status", "4").put("dailyLock", v.dailyLock() ? 1 : 0).put("lockForever", v.lockForever() ? 1 : 0);
            } else {
                String prefix = "" + (char) ('A' + random.nextInt(26)) + (char) ('A' + random.nextInt(26));
                issue(v, mail, prefix + "-%s is your verification code.");
                rp.put("verifyCodeExpiryTime", codeLifetime).put("prefix", prefix);
            }
        } else if (check(v, rq.getString("verifyCode")) == 0) {
            v.bound = v.target;
        } else {
            rp.put("status", "6");
        }
    }

    // Telephone verification.

    private void phoneStatus(Verification v, JSONObject rp) throws JSONException {
        rp.put("bind", v.bound.isEmpty() ? "0" : "1").put("boundPhoneNumber", v.bound)
                .put("bindFailCount", v.failCount).put("bindFailTime", 0).put("bindFailHistory", v.failHistory)
                .put("verifyCodeExpiryTime", remaining(v)).put("passTime", Math.max(0, v.passUntil - now()))
                .put("dailyLock", v.dailyLock() ? 1 : 0).put("lockForever", v.lockForever() ? 1 : 0);
    }

    private void phoneBind(JSONObject rq, JSONObject rp) throws JSONException {
        Verification v = verification("phone", rq);
        if (rq.getInt("action") == 1) {
            String number = rq.getString("telephoneNumber");
            if (!v.bound.isEmpty()) {
                rp.put("status", "3");
            } else if (boundElsewhere("phone", number, v)) {
                rp.put("status", "2");
            } else if (v.dailyLock() || v.lockForever()) {
                rp.put("status", "1");
            } else if (remaining(v) > 0) {
                rp.put("status", "8");
            } else {
                issue(v, number, "%s is your verification code.");
                rp.put("verifyCodeExpiryTime", codeLifetime);
            }
            return;
        }
        int result = check(v, rq.getString("verifyCode"));
        if (result == 0) {
            v.bound = v.target;
            rp.put("passTime", Math.max(0, v.passUntil - now()));
        } else {
            rp.put("status", "6").put("canTryAgain", result == 1 && !v.dailyLock() ? "1" : "0");
        }
    }

    private void phonePass(JSONObject rq, JSONObject rp) throws JSONException {
        Verification v = verification("phone", rq);
        if (v.bound.isEmpty()) {
            rp.put("status", "4");
        } else if (rq.getInt("action") == 1) {
            issue(v, v.bound, "%s is your verification code.");
            rp.put("verifyCodeExpiryTime", codeLifetime);
        } else {
            int result = check(v, rq.getString("verifyCode"));
            if (result == 0) {
                v.passUntil = now() + codeLifetime;
                rp.put("passTime", codeLifetime);
            } else {
                rp.put("status", "6").put("canTryAgain", result == 1 && !v.dailyLock() ? "1" : "0");
            }
        }
    }

    // Telephone login: 1 issues a robot check code, 2 sends an SMS code to the number, 3 logs the
    // number's account in.

    private void telephoneLogin(JSONObject rq, JSONObject rp) throws JSONException {
        String device = rq.optString("session");
        int action = rq.getInt("action");
        if (action == 1) {
            String robot = String.format("%04d", random.nextInt(10000));
            robotCodes.put(device, robot);
            rp.put("verifyCode", robot);
            return;
        }
        String number = rq.getString("telephoneNumber");
        Verification v = verifications.computeIfAbsent("tl:" + number, k -> new Verification());
        if (action == 2) {
            if (!rq.getString("verifyCode").equals(robotCodes.get(device))) {
                rp.put("status", "1");
            } else if (v.messageCount >= DAILY_MESSAGES) {
                rp.put("status", "4");
            } else {
                v.messageCount++;
                issue(v, number, "%s is your login code.");
                rp.put("expiry", codeLifetime).put("messageCount", v.messageCount);
            }
            return;
        }
        if (check(v, rq.getString("verifyCode")) != 0 || !number.equals(v.target)) {
            rp.put("status", "6");
            return;
        }
        // The account whose verified number this is, else the one this number logged in before,
        // else a new one.
        Accounts.Account account = null;
        for (Map.Entry<String, Verification> e : verifications.entrySet()) {
            if (e.getKey().startsWith("phone:") && e.getValue().bound.equals(number)) {
                account = accounts.byAccountId(e.getKey().substring(6));
            }
        }
        if (account == null) {
            account = accounts.byPlatform(TELEPHONE_LOGIN, number);
        }
        boolean created = account == null;
        if (created) {
            account = accounts.create(device);
        }
        account.platformUids.putIfAbsent(TELEPHONE_LOGIN, number);
        rp.put("data", new JSONObject().put("0", account.accountId).put("1", account.playerId)
                .put("2", created ? "1" : "0").put("3", created ? account.password : "")
                .put("4", Integer.toString(account.passwordVersion)));
    }
}
