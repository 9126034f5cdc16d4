/*
 * Runs the SDK's login flows end to end under Robolectric against a local backend and checks the
 * messages the example host receives. Each test first calls start, which launches the backend and
 * the host, waits for the init-completed message and clears the host's message list, so later
 * waitFor calls match only what the test's own steps cause. Login checks compare the success
 * message with the token, session and pass key the backend holds for the account after that login.
 * UI tests open a login panel, act on its views inside the AccountDialogHost dialog and idle the
 * main looper after each action. The backend is stopped after every test.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.BackendStandIn;
import pribevan.marssdk.inner.PrefsAccount;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.ui.AccountDialogHost;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Used as the waitFor prefix and as the start of the full expected message that successOf
     * builds.
     */
    private static final String SUCCESS = "MarsPlatform.doMsgProcessDelegateSuccess";
    /**
     * Set by start; it stays null when a test fails before start runs.
     */
    private BackendStandIn backend;
    @After
    public void stopBackend() {
        // Stopping after each test means the next start gets a fresh backend with no accounts left
        // over.
        if (backend != null) backend.stop();
    }

    /** Starts the backend and the example host and waits until the SDK is initialised. */
    private Accounts start() throws Exception {
        return start(null);
    }

    /** The same, with the platform order (settings "platform") the settings reply gives. */
    private Accounts start(JSONObject platforms) throws Exception {
        backend = BackendStandIn.start();
        // The entry is replaced before the host launches, so the SDK reads it in its first
        // settings reply; loginMainPagePlatformListStartsALogin passes
        // {"0":"GooglePlay","1":"UJOneClick"}.
        if (platforms != null) backend.settings.put("platform", platforms);
        ExampleHostRun.launch(backend.url());
        // waitFor returns null on timeout, as the assertNull checks elsewhere rely on, so a
        // missing init message fails the test here after 20 s.
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
        // Without this clear, a later waitFor could match a message sent during init.
        ExampleHostActivity.messages.clear();
        return Accounts.of(backend);
    }

    /** The login-success message the backend's current login of this account gives. */
    private static String successOf(Accounts.Account a) {
        // Reads the account's current fields, so call it after the login being checked, because a
        // new login changes the session. With token "t", session "s" and pass key "k" it gives
        // "MarsPlatform.doMsgProcessDelegateSuccess [[t, s, k]]".
        return SUCCESS + " [[" + a.token + ", " + a.session + ", " + a.passKey + "]]";
    }

    private Accounts.Account guestLogin(Accounts accounts) throws Exception {
        LoginMgr.Instance().LoginByOneClickV2();
        String success = ExampleHostActivity.waitFor(SUCCESS, 20000);
        // The account is looked up by the player id the SDK now holds, so the equality ties the
        // SDK's state to the backend's record.
        Accounts.Account account = accounts.byPlayerId(LoginMgr.Instance().GetPlayerID());
        assertEquals(successOf(account), success);
        // Cleared so that a later waitFor(SUCCESS) cannot match this login's message.
        ExampleHostActivity.messages.clear();
        return account;
    }

    private static void idle() {
        // Robolectric's main looper runs posted UI work only when idled, so each UI step needs
        // this before its effect can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time and the loop returns quietly on timeout, so callers
        // assert the condition themselves afterwards.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // The sleep gives background threads, such as network replies, time to post their
            // results between idles.
            Thread.sleep(10);
        }
    }

    private static void tap(View view) {
        // Down and up share one timestamp at point (1, 1) in view coordinates. Going through
        // dispatchTouchEvent rather than performClick lets the view's touch handling see the tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static <T extends View> T view(String name) {
        // Looks the view up in the decor view of the dialog AccountDialogHost shows, using the id
        // that UjTools resolves by name. The generic return spares callers a cast, but a wrong
        // type fails with ClassCastException at the assignment.
        View root = AccountDialogHost.getInstance().getDialog().getWindow().getDecorView();
        return root.findViewById(UjTools.GetResourceId("id", name));
    }

    @Test
    public void guestLoginV2EndsInLoginSuccess() throws Exception {
        Accounts accounts = start();
        Accounts.Account account = guestLogin(accounts);
        // The one-click password the SDK stores must match the one the backend issued.
        assertEquals(account.password, LoginMgr.Instance().GetOneClickPassword());
    }

    @Test
    public void oldGuestLoginEndsInLoginSuccess() throws Exception {
        Accounts accounts = start();
        LoginMgr.Instance().LoginByOneClick();
        String success = ExampleHostActivity.waitFor(SUCCESS, 20000);
        assertEquals(successOf(accounts.byPlayerId(LoginMgr.Instance().GetPlayerID())), success);
    }

    @Test
    public void guestLoginAfterThePasswordChangedReportsIt() throws Exception {
        Accounts accounts = start();
        Accounts.Account account = guestLogin(accounts);
        // Raising the version on the backend's record makes the next one-click login see a changed
        // password, which is expected to give both the password-modified message and a delegate
        // error, each with 32.
        account.passwordVersion++;
        LoginMgr.Instance().LoginByOneClickV2();
        assertEquals("MarsPlatform.doMsgProcessPasswordHadBeenModified [[32]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessPasswordHadBeenModified", 20000));
        assertTrue(ExampleHostActivity.messages.contains("MarsPlatform.doMsgProcessDelegateError [[32]]"));
    }

    @Test
    public void storedAccountLoginEndsInANewLogin() throws Exception {
        Accounts accounts = start();
        Accounts.Account account = guestLogin(accounts);
        String firstSession = account.session;
        LoginMgr.Instance().LoginByHashAccountId();
        String success = ExampleHostActivity.waitFor(SUCCESS, 20000);
        assertEquals(successOf(account), success);
        // account.session is read after the second login, so it holds the session the backend
        // issued for that login.
        assertFalse(firstSession.equals(account.session));

        // A linked Play Games id stored for another player is not taken as this one's: the link is asked for.
        PrefsStore.getInstance().setStringForever("PGS_UID", "pgs-1");
        PrefsAccount.forPlayer("another-player").setUidLinked("pgs-other");
        JSONObject[] sent = new JSONObject[1];
        // The handler for command 44 stores the request in a one-element array, since a lambda can
        // capture only effectively final locals. Its reply makes the login end in a delegate
        // error, so the test can check what was sent.
        backend.register(44, (request, reply) -> {
            sent[0] = request;
            reply.add(56, "0").put("0", "41003");
        });
        LoginMgr.Instance().LoginByHashAccountId();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateError", 20000));
        // The request carries the device-wide PGS_UID and not the uid stored for the other player.
        assertEquals("pgs-1", sent[0].optString("PGSLinkRequest"));
    }

    /** A login reply with a nonzero status logs no one in: old one-click (40), then 41 after a guest login. */
    @Test
    public void failedLoginRepliesLogNoOneIn() throws Exception {
        Accounts accounts = start();
        Accounts.Account other = accounts.create("another-device");
        // Command 40 is answered with status "41003" and another device's account and player ids,
        // so a login that ignored the status would log into that account.
        backend.register(40, (request, reply) -> reply.add(42, "41003").put("platformId", "9")
                .put("0", other.accountId).put("1", other.playerId).put("2", "0"));
        LoginMgr.Instance().LoginByOneClick();
        assertEquals("MarsPlatform.doMsgProcessDelegateError [[41003]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateError", 20000));
        // A 2 s wait that ends in null shows that no success message followed the error.
        assertNull(ExampleHostActivity.waitFor(SUCCESS, 2000));
        guestLogin(accounts);
        // After a real guest login, this lookup is expected to fail with 71004 and, again, to log
        // no one in.
        LoginMgr.Instance().RequestHashedAccountIdBySns(0, "99999999");
        assertEquals("MarsPlatform.doMsgProcessDelegateError [[71004]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateError", 20000));
        assertNull(ExampleHostActivity.waitFor(SUCCESS, 2000));
    }

    @Test
    public void playerIdLoginWithAWrongPasswordReportsIt() throws Exception {
        Accounts accounts = start();
        Accounts.Account account = accounts.create("another-device");
        LoginMgr.Instance().LoginByPlayerIDWithPassword(account.playerId, "wrong1234");
        assertEquals("MarsPlatform.doMsgProcessDelegateError [[71002]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateError", 20000));
    }

    /** Job 3 through frame 114: a malformed player id is refused before any request. */
    @Test
    public void accountLoginFrameChecksFormatsThenLogsIn() throws Exception {
        Accounts accounts = start();
        // The account is created for another device, so the SDK has no stored login for it and
        // must use the player id and password typed in.
        Accounts.Account account = accounts.create("another-device");
        MarsPlatform.OpenLoginPasswordPanel();
        idle();
        assertEquals(114, AccountDialogHost.getInstance().getCurrentFrameID());
        ((TextView) view("inputFieldAccount")).setText("12ab");
        ((TextView) view("inputFieldPassword")).setText(account.password);
        view("loginButton").performClick();
        // "12ab" fails the frame's account-format check. The layout shows an error, and no
        // "MarsPlatform." message arrives within 500 ms, which shows that no request went out.
        assertNotNull(((TextInputLayout) view("inputFieldLayoutAccount")).getError());
        assertNull(ExampleHostActivity.waitFor("MarsPlatform.", 500));
        Thread.sleep(1100); // the frame's click throttle
        ((TextView) view("inputFieldAccount")).setText(account.playerId);
        view("loginButton").performClick();
        String success = ExampleHostActivity.waitFor(SUCCESS, 20000);
        assertEquals(successOf(account), success);
        // A successful login from this frame closes the dialog.
        assertFalse(AccountDialogHost.getInstance().isShowing());
    }

    @Test
    public void lookupByPlayerIdThenLoginByUsername() throws Exception {
        Accounts accounts = start();
        Accounts.Account account = accounts.create("another-device");
        LoginMgr.Instance().RequestHashedAccountIdByPlayerId(account.playerId);
        // The lookup fills the account id asynchronously, so the test polls until it matches the
        // backend's record.
        waitUntil(() -> account.accountId.equals(LoginMgr.Instance().GetAccountID()));
        assertEquals(account.playerId, LoginMgr.Instance().GetPlayerID());
        // LoginByUsername uses the ids the lookup stored; the test supplies no other credentials.
        LoginMgr.Instance().LoginByUsername();
        String success = ExampleHostActivity.waitFor(SUCCESS, 20000);
        assertEquals(successOf(account), success);
    }

    @Test
    public void loginExistingAccountByPlatform() throws Exception {
        Accounts accounts = start();
        Accounts.Account account = accounts.create("another-device");
        // Links the backend's record to this uid under platform 26, which LoginExistAccountBySNS
        // then passes.
        account.platformUids.put(26, "dmm-user-1");
        LoginMgr.Instance().LoginExistAccountBySNS(26, true, new Object[] {"dmm-user-1"});
        String success = ExampleHostActivity.waitFor(SUCCESS, 20000);
        assertEquals(successOf(account), success);
    }

    @Test
    public void loginMainPageGuestButtonShowsAccountInfoThenStartsTheGame() throws Exception {
        Accounts accounts = start();
        MarsPlatform.OpenLoginAccountPanel();
        idle();
        assertEquals(109, AccountDialogHost.getInstance().getCurrentFrameID());
        assertTrue(AccountDialogHost.getInstance().isShowing());
        tap(view("mainSignInButton"));
        // The guest sign-in tap first opens a confirmation dialog, and its positive button goes
        // ahead with the guest login.
        assertTrue(UjMaterialAlertDialog.getInstance().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Frame 110 appears only after the backend replies, so the test polls instead of idling
        // once.
        waitUntil(() -> AccountDialogHost.getInstance().getCurrentFrameID() == 110);
        assertEquals(110, AccountDialogHost.getInstance().getCurrentFrameID());
        Accounts.Account account = accounts.byPlayerId(LoginMgr.Instance().GetPlayerID());
        assertEquals(account.playerId, ((TextView) view("accountValue")).getText().toString());
        view("passwordVisibilityButton").performClick();
        // The password field shows the backend's password only after the visibility button is
        // clicked.
        assertEquals(account.password, ((TextView) view("passwordValue")).getText().toString());
        view("btnStartGame").performClick();
        String success = ExampleHostActivity.waitFor(SUCCESS, 20000);
        assertEquals(successOf(account), success);
        // Starting the game also closes the login view and sends the close message.
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessLoginViewClose", 5000));
        assertFalse(AccountDialogHost.getInstance().isShowing());
    }

    /** With saved login info, the tap after confirming the clear dialog is not ignored. */
    @Test
    public void loginMainPageTakesATapAfterClearingTheSavedLogin() throws Exception {
        // The guest login leaves saved login info, so the sign-in tap opens the clear-confirmation
        // dialog instead of going straight to a login.
        guestLogin(start());
        PribevanPlatform.OpenFirstLoginPanel();
        idle();
        tap(view("mainSignInButton"));
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog that is latest after confirming is cancelled, and no dialog may remain
        // showing before the second tap.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(UjMaterialAlertDialog.getInstance().isShowing());
        tap(view("mainSignInButton"));
        assertTrue(UjMaterialAlertDialog.getInstance().isShowing());
    }

    @Test
    public void firstLoginPanelGuestLoginShowsAccountInfoThenStartsTheGame() throws Exception {
        start();
        PribevanPlatform.OpenFirstLoginPanel();
        idle();
        tap(view("mainSignInButton"));
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> AccountDialogHost.getInstance().getCurrentFrameID() == 110);
        assertEquals(110, AccountDialogHost.getInstance().getCurrentFrameID());
        view("btnStartGame").performClick();
        assertNotNull(ExampleHostActivity.waitFor(SUCCESS, 20000));
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessLoginViewClose", 5000));
        assertFalse(AccountDialogHost.getInstance().isShowing());
    }

    @Test
    public void loginMainPagePlatformListStartsALogin() throws Exception {
        start(new JSONObject().put("0", "GooglePlay").put("1", "UJOneClick"));
        MarsPlatform.OpenLoginAccountPanel();
        idle();
        RecyclerView list = view("list_menu");
        // Two platforms are listed in the settings, and the list is expected to show one item.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(114, AccountDialogHost.getInstance().getCurrentFrameID());
    }

    @Test
    public void closingTheLoginUiSendsLoginViewClosed() throws Exception {
        start();
        String closed = "MarsPlatform.doMsgProcessLoginViewClose";
        PribevanPlatform.OpenFirstLoginPanel();
        idle();
        assertEquals(109, AccountDialogHost.getInstance().getCurrentFrameID());
        // The three ways of closing tried here are CloseAllPanell, the exit view and the back key.
        // The message list is cleared between them so that each waitFor sees only the close the
        // step before it caused.
        PribevanPlatform.CloseAllPanell();
        assertNotNull(ExampleHostActivity.waitFor(closed, 5000));
        assertFalse(AccountDialogHost.getInstance().isShowing());

        ExampleHostActivity.messages.clear();
        PribevanPlatform.OpenFirstLoginPanel();
        idle();
        tap(view("navigationExitView"));
        assertNotNull(ExampleHostActivity.waitFor(closed, 5000));
        assertFalse(AccountDialogHost.getInstance().isShowing());

        ExampleHostActivity.messages.clear();
        PribevanPlatform.OpenFirstLoginPanel();
        idle();
        // The back key is sent to the parent of view_login_main, which is the panel's root inside
        // the dialog.
        View root = (View) view("view_login_main").getParent();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(ExampleHostActivity.waitFor(closed, 5000));
        assertFalse(AccountDialogHost.getInstance().isShowing());
    }

    @Test
    public void clearingLoginDataForgetsTheAccount() throws Exception {
        Accounts accounts = start();
        guestLogin(accounts);
        // ClearMarsInfoForLogin is expected to send ClearUserInfo. ClearInfoForLogin below is
        // checked only by its state: no login info remains and the session is "".
        LoginMgr.Instance().ClearMarsInfoForLogin();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessClearUserInfo", 5000));
        assertFalse(LoginMgr.Instance().HasInfoForLogin());
        guestLogin(accounts);
        LoginMgr.Instance().ClearInfoForLogin();
        assertFalse(LoginMgr.Instance().HasInfoForLogin());
        assertEquals("", LoginMgr.Instance().GetLoginSession());
    }
}
