/*
 * Runs the account screens of the SDK end to end under Robolectric: each test starts the backend
 * server class and the example host, logs in when needed, drives frames of AccountDialogHost with
 * clicks and touches, and checks the frame id, the views and the messages the host records. The
 * helpers share the backend and host fields, which stop() tears down after each test together with
 * the signed-in Google user. Messages are matched by prefix through ExampleHostActivity.waitFor
 * and cleared between steps, so a later wait cannot match an earlier message. The main looper is
 * idled by hand before each frame or view read, since posted UI work only runs when the test idles
 * it.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.bridge.DeleteAccountBridge;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendStandIn;
import pribevan.marssdk.ui.AccountDialogHost;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Set by start or by a test that configures the backend before launch; null until then, which
     * stop() checks.
     */
    private BackendStandIn backend;
    private ActivityController<ExampleHostActivity> host;


    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
        // Clears the Google account a binding test signs in, so it cannot carry over into the next
        // test.
        GoogleSignIn.setSignedInUser(null);
    }

    /** Starts the backend and the example host and waits for "initialised". */
    private void start() throws Exception {
        backend = BackendStandIn.start();
        launch();
    }

    /** Launches the host on the backend and waits until the SDK is initialised. */
    private void launch() throws Exception {
        host = ExampleHostRun.launch(backend.url());
        // waitFor returns null when no message with that prefix arrives within 20000 ms, so
        // assertNotNull fails the test on a stalled init.
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
        // Clearing here keeps init messages from satisfying the waits of the test itself.
        ExampleHostActivity.messages.clear();
    }

    /** start(), then a guest login. */
    private void startLoggedIn() throws Exception {
        start();
        // Guest login; its success message must arrive before any test that needs a player id.
        LoginMgr.Instance().LoginByOneClickV2();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 20000));
        ExampleHostActivity.messages.clear();
    }

    private static String waitFor(String prefix) throws InterruptedException {
        return ExampleHostActivity.waitFor(prefix, 20000);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so frame changes posted by a click
        // are applied before a read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int frame() {
        idle();
        // Idles first, so the id reflects clicks made just before the call.
        return AccountDialogHost.getInstance().getCurrentFrameID();
    }

    /** Runs the main looper until the frame shows (or 20 s pass); returns the current frame. */
    private static int waitForFrame(int id) throws InterruptedException {
        // Polls every 10 ms for up to 20 s; the frame after the loop is returned even on timeout,
        // so callers compare it with assertEquals and see the wrong id.
        long end = System.currentTimeMillis() + 20000;
        while (frame() != id && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return frame();
    }

    private static <T extends View> T view(View root, String name) {
        // Resolves the id from its name at run time with getIdentifier, so the lookup needs no
        // generated id constants.
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    private static <T extends View> T view(String name) {
        // Searches the current frame's root view, so only views of the frame shown now are found.
        return view(AccountDialogHost.getInstance().getCurrentFrame().getRootView(), name);
    }

    /** The menu rows of the current frame, laid out. */
    private static RecyclerView rows() {
        RecyclerView list = view("list_menu");
        // A RecyclerView creates no view holders until it is measured and laid out; 480 by 2000 px
        // is enough room for the rows these tests reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static View row(int position) {
        // findViewHolderForAdapterPosition gives no holder for a row outside the laid-out area, so
        // position must fit in those 2000 px.
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's press and release on the view, as the touch screen delivers them. */
    private static void touch(View v) {
        // A 64 by 48 px size puts the touch point (5, 5) inside the view's bounds.
        v.layout(0, 0, 64, 48);
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart go through the view's own touch handling instead of
        // performClick, so touch listeners on the view run too.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static int drawable(String name) {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The drawable resource an image view shows. */
    private static int shownImage(View image) {
        // Robolectric records the resource a drawable was created from; tests compare it with
        // drawable(name).
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog latestAlert() {
        idle();
        // Idles first so a dialog posted by the last action is already shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // 1. User center: the menu the settings enable; each item opens its target.
    @Test
    public void userCenterShowsTheSettingsMenuAndItsItemsOpenTheirFrames() throws Exception {
        startLoggedIn();
        MarsPlatform.OpenUserCenterPanel();
        assertEquals(111, frame());
        // Eight rows is the menu the backend's settings switch on.
        assertEquals(8, rows().getAdapter().getItemCount());
        row(0).performClick();
        assertEquals(122, frame());
        // One back after the reload must still lead to 111, which is what the assertion below
        // checks.
        AccountDialogHost.getInstance().reloadCurrentFrame(null); // in place: history unchanged
        AccountDialogHost.getInstance().backToPreviousFrame();
        assertEquals(111, frame());
        // Waits past the one-second click throttle; a second row click sooner after the first
        // could be ignored.
        Thread.sleep(1100);
        row(2).performClick();
        assertEquals(120, frame());
        // The news row opens its page inside the web frame, loaded from the backend's url.
        assertEquals(backend.url() + "page/news", shadowOf((WebView) view("webview")).getLastLoadedUrl());
    }

    // 2. Binding: Google through its stand-in, bound and unbound, the frame refreshed each time.
    @Test
    public void bindingViewBindsAndUnbindsGoogle() throws Exception {
        backend = BackendStandIn.start();
        // Changed before launch so the SDK's init reads the platform list with Google Play in it.
        backend.settings.put("platform", new JSONObject().put("0", "GooglePlay"));
        launch();
        LoginMgr.Instance().LoginByOneClickV2();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessDelegateSuccess"));
        // A signed-in account lets the binding run without the Google sign-in screen.
        GoogleSignIn.setSignedInUser(new GoogleSignInAccount("g-1", "g1@example.com", "G One", "G", null, "id-token-1"));
        MarsPlatform.OpenPlatformBindingPanel();
        assertEquals(122, frame());
        // One item decoration on the binding list.
        assertEquals(1, rows().getItemDecorationCount());
        assertEquals(drawable("status_icon_is_not_connect"), shownImage(view(row(0), "imgBindingStatus")));
        // touch rather than performClick, so the button's touch handling is exercised.
        touch(view(row(0), "imgButton"));
        String pid = LoginMgr.Instance().GetPlayerID();
        // The bind message carries the player id and the platform number 3.
        assertEquals("MarsPlatform.doMsgProcessDelegateBindSuccess [[" + pid + ", 3]]",
                waitFor("MarsPlatform.doMsgProcessDelegateBindSuccess"));
        assertTrue(LoginMgr.Instance().IsBindPlatform(3));
        // The frame stays 122 and its status icon is redrawn, as the next assertion shows.
        assertEquals(122, frame());
        assertEquals(drawable("status_icon_is_connect"), shownImage(view(row(0), "imgBindingStatus")));

        // Unbinding from code, without a tap, also refreshes the shown frame's icon.
        LoginMgr.Instance().UnBindGooglePlay();
        assertEquals("MarsPlatform.doMsgProcessDelegateUnBindSuccess [[" + pid + ", 3]]",
                waitFor("MarsPlatform.doMsgProcessDelegateUnBindSuccess"));
        assertFalse(LoginMgr.Instance().IsBindPlatform(3));
        assertEquals(drawable("status_icon_is_not_connect"), shownImage(view(row(0), "imgBindingStatus")));
    }

    // 3. Account management: the items the settings enable; change password opens frame 119.
    @Test
    public void accountManagementShowsItsItems() throws Exception {
        startLoggedIn();
        MarsPlatform.OpenUserCenterPanel();
        assertEquals(111, frame());
        row(1).performClick();
        assertEquals(121, frame());
        // Three items are enabled by the settings in account management.
        assertEquals(3, rows().getAdapter().getItemCount());
        row(0).performClick();
        assertEquals(119, frame());
    }

    // 4. Password: the form sends it, the game hears of it, and the new password logs in.
    @Test
    public void changePasswordFormChangesThePassword() throws Exception {
        startLoggedIn();
        String pid = LoginMgr.Instance().GetPlayerID();
        MarsPlatform.OpenModifyPasswordPanel();
        assertEquals(119, frame());
        ((android.widget.EditText) view("inputFieldPassword")).setText("newpass77");
        ((android.widget.EditText) view("inputFieldConfirmPassword")).setText("newpass77");
        ((Button) view("sendButton")).performClick();
        // The reply carries 0 and the new password as sent.
        assertEquals("MarsPlatform.doMsgProcessPasswordModified [[0, newpass77]]",
                waitFor("MarsPlatform.doMsgProcessPasswordModified"));

        ExampleHostActivity.messages.clear();
        // Logging in by player id with the new password proves the backend stored it.
        LoginMgr.Instance().LoginByPlayerIDWithPassword(pid, "newpass77");
        assertNotNull(waitFor("MarsPlatform.doMsgProcessDelegateSuccess"));

        // A reply without pwd_version still reaches the game.
        backend.register(70, (request, reply) -> reply.add(71, "0").put("password", "newpass88"));
        MarsPlatform.ModifyMarsPassword("newpass77", "newpass88");
        assertEquals("MarsPlatform.doMsgProcessPasswordModified [[0, newpass88]]",
                waitFor("MarsPlatform.doMsgProcessPasswordModified"));
    }

    @Test
    public void changePasswordFormChecksEmptyFormatAndMatch() throws Exception {
        startLoggedIn();
        MarsPlatform.OpenModifyPasswordPanel();
        assertEquals(119, frame());
        android.widget.EditText password = view("inputFieldPassword");
        android.widget.EditText confirm = view("inputFieldConfirmPassword");
        TextInputLayout passwordLayout = view("inputFieldLayoutPassword");
        TextInputLayout confirmLayout = view("inputFieldLayoutConfirmPassword");
        Button send = view("sendButton");

        // Both fields empty: each layout shows "*Required".
        send.performClick();
        assertEquals("*Required", String.valueOf(passwordLayout.getError()));
        assertEquals("*Required", String.valueOf(confirmLayout.getError()));

        password.setText("ab");
        confirm.setText("ab");
        send.performClick();
        // A two-character password fails the "6 to 16" length check.
        assertTrue(String.valueOf(passwordLayout.getError()).contains("6 to 16"));

        password.setText("abcdef12");
        confirm.setText("abcdef13");
        send.performClick();
        assertEquals("The passwords do not match.", String.valueOf(confirmLayout.getError()));
        // Waits 1 s for a message that must not come: none of the three clicks sent a request.
        assertNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessPasswordModified", 1000));
    }

    // 5. Nickname: set through cmd 101, read back and the bind state looked up through the game service.
    @Test
    public void nicknameIsSetAndReadBackThroughTheGameService() throws Exception {
        startLoggedIn();
        String pid = LoginMgr.Instance().GetPlayerID();
        // LoginMgr's state is static, so Nickname is cleared first to keep a value from an earlier
        // test from ending the loop.
        LoginMgr.Nickname = null;
        LoginMgr.Instance().CheckRequestSetNickname("", "Neo");
        LoginMgr.Instance().GetNickname(pid);
        LoginMgr.Instance().GetIsBind(pid);
        long end = System.currentTimeMillis() + 20000;
        // Idles and polls until both the bind result and the nickname arrive, or 20 s pass.
        while ((LoginMgr.Instance().GetIsBindResult == null || !"Neo".equals(LoginMgr.Nickname))
                && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("Neo", LoginMgr.Nickname);
        // The guest's bind result reads "0".
        assertEquals("0", LoginMgr.Instance().GetIsBindResult);
    }

    // 6. Fan page: several entries show frame 124, whose row opens the link; one entry opens it at once.
    @Test
    public void fanPageWithSeveralEntriesShowsFrame124() throws Exception {
        start();
        MarsPlatform.OpenFanPagePanel();
        assertEquals(124, frame());
        assertEquals(2, rows().getAdapter().getItemCount());
        // Row 1 opens the second entry's link as an ACTION_VIEW intent started from the host
        // activity.
        assertEquals(1, rows().getItemDecorationCount());
        row(1).performClick();
        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(backend.url() + "page/fan-x", opened.getDataString());
    }

    @Test
    public void fanPageWithOneEntryOpensItsLink() throws Exception {
        backend = BackendStandIn.start();
        // Removing entry "1" leaves a single fan page, so OpenFanPagePanel opens its link directly
        // and the frame id stays 0.
        backend.settings.getJSONObject("socialMedia").remove("1");
        launch();
        MarsPlatform.OpenFanPagePanel();
        idle();
        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(backend.url() + "page/fan-facebook", opened.getDataString());
        assertEquals(0, frame());
    }

    /** Starts with the terms of service check on: a new player has not agreed to the terms yet. */
    private void startWithNewTerms() throws Exception {
        backend = BackendStandIn.start();
        // Set before launch so the init reads the terms check as on and the guest login stops at
        // frame 115.
        backend.settings.getJSONObject("setting").put("TermsOfServices", 1);
        launch();
        LoginMgr.Instance().LoginByOneClickV2();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessUserRuleNeedUpdate"));
        assertEquals(115, frame());
    }

    /** The terms page finishes loading and its countdown runs out. */
    private static void readTerms() {
        WebView web = view("webview");
        // onPageFinished is called by hand, since the test's WebView loads no page.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Advances the main looper's clock by 4 s to let the agree button's countdown run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    // 7. Agreements: newer terms stop the login at frame 115; agree continues it, decline closes.
    @Test
    public void newerTermsAskAgainAndAgreeContinuesTheLogin() throws Exception {
        startWithNewTerms();
        Button agree = view("readme_ask_agree");
        // Agree stays disabled until the page has loaded and the countdown ended.
        assertFalse(agree.isEnabled());
        readTerms();
        assertTrue(agree.isEnabled());
        agree.performClick();
        // The login goes on: a new account's login ends in its account info (frame 110).
        assertEquals(110, waitForFrame(110));
        assertEquals(LoginMgr.LoginState.LOGIN_SUCCESS, LoginMgr.Instance().GetLoginState());
    }

    @Test
    public void declinedTermsCloseAndAreAskedAgainBeforeTheUserCenter() throws Exception {
        startWithNewTerms();
        ((Button) view("readme_ask_decline")).performClick();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessLoginViewClose"));
        assertEquals(0, frame());
        // No success message within 1 s: declining stops the login.
        assertNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 1000));

        MarsPlatform.RequestUserRuleInfo();
        String info = waitFor("MarsPlatform.doMsgProcessReplyUserRuleInfo");
        // The reply carries userRuleUpdateTime 1 from the backend's settings.
        assertTrue(info, info.contains("\"userRuleUpdateTime\":1"));
        MarsPlatform.OpenUserCenterPanel();
        // The user center first asks for the unaccepted terms before showing frame 111.
        assertEquals(115, waitForFrame(115));
        readTerms();
        ((Button) view("readme_ask_agree")).performClick();
        assertEquals(111, waitForFrame(111));
    }

    // Agreed from the user center, both pages' times are stored: the next user center asks nothing.
    @Test
    public void bothAgreementsAgreedFromTheUserCenterAreNotAskedAgain() throws Exception {
        backend = BackendStandIn.start();
        // Both checks on: agreeing to the terms leads to the privacy page on the same frame.
        backend.settings.getJSONObject("setting").put("TermsOfServices", 1).put("PrivacyPolicy", 1);
        launch();
        LoginMgr.Instance().LoginByOneClickV2();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessUserRuleNeedUpdate"));
        ((Button) view("readme_ask_decline")).performClick();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessLoginViewClose"));

        MarsPlatform.OpenUserCenterPanel();
        assertEquals(115, waitForFrame(115));
        readTerms();
        ((Button) view("readme_ask_agree")).performClick();
        readTerms(); // the privacy page
        Thread.sleep(1100); // the frame's click throttle
        ((Button) view("readme_ask_agree")).performClick();
        assertEquals(111, waitForFrame(111));
        ExampleHostActivity.messages.clear();
        // Closes every panel so the next OpenUserCenterPanel starts fresh.
        PribevanPlatform.CloseAllPanell();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessLoginViewClose"));
        MarsPlatform.OpenUserCenterPanel();
        assertEquals(111, waitForFrame(111));
        // The second open asks nothing, so no need-update message comes within 1 s.
        assertNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessUserRuleNeedUpdate", 1000));
    }

    // 8. Delete: enabled only for the typed player id; the game hears of the deletion.
    @Test
    public void deleteDialogDeletesOnceThePlayerIdIsTyped() throws Exception {
        startLoggedIn();
        String pid = LoginMgr.Instance().GetPlayerID();
        DeleteAccountBridge.getInstance().ShowDeleteAccountDialog();
        Dialog dialog = latestAlert();
        View root = dialog.getWindow().getDecorView();
        Button delete = view(root, "custom_delete_acc_button");
        android.widget.EditText input = view(root, "custom_delete_acc_playerid_input");
        assertFalse(delete.isEnabled());
        // The id with an extra digit still starts with the real id, yet the button stays disabled:
        // the whole text must match.
        input.setText(pid + "9");
        assertFalse(delete.isEnabled());
        input.setText(pid);
        assertTrue(delete.isEnabled());
        delete.performClick();
        // A second dialog asks for confirmation; its positive button sends the request.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The prefix also matches other delete replies; assertEquals proves it was the success
        // one.
        assertEquals("MarsPlatform.doMsgProcessRequestDeleteAccountSuccess [[]]",
                waitFor("MarsPlatform.doMsgProcessRequestDeleteAccount"));
        assertTrue(LoginMgr.Instance().IsWaitingToReset());
    }

    // 9. Restore: a deleted account's login reports the hesitation period; restore brings it back.
    @Test
    public void deletedAccountLoginReportsHesitationAndRestoreBringsItBack() throws Exception {
        startLoggedIn();
        // Requests the deletion directly, without the dialog.
        LoginMgr.Instance().RequestResetAccount();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessRequestDeleteAccountSuccess"));
        // Logging in again with the deleted account reports the hesitation period instead of
        // success.
        LoginMgr.Instance().LoginByHashAccountId();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessAccountHesitationDeletionPeriod"));

        DeleteAccountBridge.getInstance().ShowRestoreAccountDialog();
        Dialog dialog = latestAlert();
        // A second idle lets the dialog fill in its remaining-time text.
        idle();
        View root = dialog.getWindow().getDecorView();
        // The remaining time is shown in days.
        assertTrue(String.valueOf(((android.widget.TextView) view(root, "custom_restore_acc_time")).getText()).contains("days"));
        Button restore = view(root, "custom_restore_acc_restore_button");
        assertTrue(restore.isEnabled());
        restore.performClick();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessRequestRestoreAccountSuccess"));

        ExampleHostActivity.messages.clear();
        LoginMgr.Instance().LoginByHashAccountId();
        // After the restore the same login succeeds again.
        assertNotNull(waitFor("MarsPlatform.doMsgProcessDelegateSuccess"));
    }

    // 10. Web pages: frame 120 with the page; the back control returns, the exit control closes.
    @Test
    public void webPagesShowFrame120AndItsControlsWork() throws Exception {
        startLoggedIn();
        MarsPlatform.OpenUserCenterPanel();
        assertEquals(111, frame());
        MarsPlatform.OpenPrivacyPanel();
        assertEquals(120, frame());
        assertEquals(backend.url() + "page/privacy", shadowOf((WebView) view("webview")).getLastLoadedUrl());
        // The back control returns to the user center below it.
        touch(view("navigationBackView"));
        assertEquals(111, frame());

        MarsPlatform.OpenFaqPanel();
        assertEquals(120, frame());
        assertEquals(backend.url() + "page/faq", shadowOf((WebView) view("webview")).getLastLoadedUrl());
        // A new URL while frame 120 shows keeps the frame and loads the page into it.
        MarsPlatform.OpenURL(backend.url() + "page/a", true, "A page");
        assertEquals(120, frame());
        assertEquals(backend.url() + "page/a", shadowOf((WebView) view("webview")).getLastLoadedUrl());
        // The exit control closes the whole host dialog, not just the web frame.
        touch(view("navigationExitView"));
        assertNotNull(waitFor("MarsPlatform.doMsgProcessLoginViewClose"));
        assertFalse(AccountDialogHost.getInstance().isShowing());

        MarsPlatform.OpenURLwithFullScreen(backend.url() + "page/full", false, "");
        assertEquals(120, frame());
        assertEquals(backend.url() + "page/full", shadowOf((WebView) view("webview")).getLastLoadedUrl());
        // Clears the earlier close message so the next wait needs a fresh one.
        ExampleHostActivity.messages.clear();
        ((View) view("imageButton")).performClick();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessLoginViewClose"));
        assertFalse(AccountDialogHost.getInstance().isShowing());
    }
}
