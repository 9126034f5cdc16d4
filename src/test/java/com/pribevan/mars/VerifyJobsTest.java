/*
 * Drives the SDK's account and verification flows end to end. Each test calls start(), which
 * brings up a BackendStandIn and the example host. The test then calls the platform classes or
 * works the views of the dialog AccountDialogHost shows. It checks the callback strings
 * ExampleHostActivity records, the commands the backend received, and the mails or SMS that
 * VerifyCommands captured. Waiting works in two ways: waitFor polls the host's messages by prefix,
 * while until idles the main looper until a condition holds. Tests clear the message list before a
 * step, so the next wait matches only that step's callback, and stop drains the SDK's HTTP agent
 * before stopping the backend.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.net.HttpRequestProcessor;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.view.frame.viewcomponent.VerifyCodeTextView;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.common.SMSProxyActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.BackendStandIn;
import backend.VerifyCommands;
import pribevan.marssdk.ui.AccountDialogHost;

/** The verification jobs, each from the example host to the callback it ends in. */
@RunWith(RobolectricTestRunner.class)
public class VerifyJobsTest {
    /**
     * Set by start; it stays null when a test fails before the backend starts, which stop checks.
     */
    private BackendStandIn backend;
    /**
     * Reads what the backend received and the mails or SMS it sent, and carries codeLifetime,
     * which a test may set before asking for a code.
     */
    private VerifyCommands verify;
    /**
     * The example host's controller; stop drains the agent only once it is set, and the SMS test
     * reads the activities it started.
     */
    private ActivityController<ExampleHostActivity> host;

    /**
     * Declared with throws JSONException so that lambdas can call JSONObject.put and remove on the
     * settings reply directly.
     */
    interface Settings {
        void set(JSONObject settings) throws JSONException;
    }

    /**
     * The default start leaves the backend's settings reply as it is.
     */
    private void start() throws Exception {
        start(settings -> { });
    }

    /** Starts the backend (its settings reply set as given) and the host, until initialised. */
    private void start(Settings settings) throws Exception {
        backend = BackendStandIn.start();
        // This has to happen before launch, because initialisation fetches the settings and would
        // not see a change made afterwards.
        settings.set(backend.settings);
        verify = VerifyCommands.of(backend);
        host = ExampleHostRun.launch(backend.url());
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
        // Dropping the init messages means a test's waitFor only matches callbacks from its own
        // steps.
        ExampleHostActivity.messages.clear();
    }

    @After
    public void stop() throws Exception {
        // Let the SDK finish the requests it has started, as it would before the app closes:
        // its request agent outlives the test and would wait for them in the next one.
        HttpRequestProcessor agent = NetworkManager.getInstance().getAgent(NetworkDefine.AgentID.MarsAgent);
        // host is null when start never reached the launch, in which case no request of this test
        // can be pending.
        if (host != null && agent != null) {
            // The agent's queue and executingTasks lists are read by reflection; both being empty
            // means no request is waiting or running.
            List<?> queue = field(agent, "queue");
            List<?> executing = field(agent, "executingTasks");
            // until also idles the main looper, so work that finishing requests post to the main
            // thread gets to run.
            until(() -> queue.isEmpty() && executing.isEmpty());
        }
        if (backend != null) {
            backend.stop();
        }
    }

    private static String waitFor(String prefix) throws InterruptedException {
        // Tests pass "none" when they expect no callback, so the wait just lets up to 1 s pass
        // before they check toasts or received commands; every other prefix gets 10 s.
        return ExampleHostActivity.waitFor(prefix, prefix.equals("none") ? 1000 : 10000);
    }

    private void guestLogin() throws InterruptedException {
        // The bind and verify tests call this first, so their requests act on a logged-in guest
        // player; the messages are cleared so the login callback cannot satisfy a later wait.
        LoginMgr.Instance().LoginByOneClickV2();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessDelegateSuccess"));
        ExampleHostActivity.messages.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) throws ReflectiveOperationException {
        // The name is looked up on HttpRequestProcessor itself, and the unchecked cast leaves the
        // element type to the caller.
        Field field = HttpRequestProcessor.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    /** Runs the main looper until the condition holds (fails after 10 s). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked before each idle, so a condition that is already true returns at
        // once. The 10 ms sleep lets work on other threads move on between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static int frame() {
        // Returns -1 while no dialog shows, so until(() -> frame() == n) waits for the dialog to
        // be showing on frame n, not only for the ID to be set.
        return AccountDialogHost.getInstance().isShowing() ? AccountDialogHost.getInstance().getCurrentFrameID() : -1;
    }

    /** A view of the frame the SDK's dialog shows, by its resource name. */
    private <T extends View> T view(String name) {
        View root = AccountDialogHost.getInstance().getDialog().getWindow().getDecorView();
        // Views are found through UjTools.GetResourceId by the SDK's resource names; a missing
        // view fails with that name as the message.
        T view = root.findViewById(UjTools.GetResourceId("id", name));
        assertNotNull(name, view);
        return view;
    }

    /** The message of the dialog shown last, or "". */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed or absent latest dialog gives "", so an until over dialogText waits for one
        // that is actually showing.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Presses the button of the alert that shows the string of this key, once it shows. */
    private static void confirm(String key) throws InterruptedException {
        String message = UjTools.GetStringResource(key);
        AlertDialog[] alert = new AlertDialog[1];
        until(() -> {
            // All shown dialogs are scanned, not just the latest, since another dialog may have
            // shown after the alert; the last showing match is kept.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
                if (text != null && text.getText().toString().equals(message)) {
                    alert[0] = (AlertDialog) dialog;
                }
            }
            return alert[0] != null;
        });
        // The matching dialog is cast to the androidx AlertDialog to reach its positive button.
        alert[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types into a mail-account frame's fields, in their order, and presses its button. */
    private void send(String... texts) {
        // Texts fill the fields in this order, so send(address) fits frame 103, send(address,
        // password) fits frames 101 and 102, and send(address, password, newPassword) fits frame
        // 105.
        String[] fields = {"inputFieldAccount", "inputFieldPassword", "inputFieldNewPassword"};
        for (int i = 0; i < texts.length; i++) {
            this.<EditText>view(fields[i]).setText(texts[i]);
        }
        view("sendButton").performClick();
    }

    /** The digits of the last mail or SMS sent to an address or number, as the user reads them. */
    private String codeSentTo(String to) {
        String message = verify.lastMessage(to);
        assertNotNull("nothing sent to " + to, message);
        // Keeps the first run of digits: for "Code 123456 expires", \D* takes "Code ", the group
        // takes "123456" and .* takes the rest, giving "123456".
        return message.replaceAll("^\\D*(\\d+).*$", "$1");
    }

    @Test
    public void createMobileMailAccount() throws Exception {
        start();
        MobileMailPlatform.CreateEmailAccount("Ann@Example.com", "secret12");
        assertEquals("MobileMailPlatform.doMobileMailCallbackOnSuccess [[CreateAccount, 1]]",
                waitFor("MobileMailPlatform.doMobileMail"));
        ExampleHostActivity.messages.clear();
        // The same address in lower case with another password ends in an error callback with -13,
        // so the address is matched regardless of case.
        MobileMailPlatform.CreateEmailAccount("ann@example.com", "other123");
        assertTrue(waitFor("MobileMailPlatform.doMobileMail")
                .startsWith("MobileMailPlatform.doMobileMailCallbackOnError [[CreateAccount, -13,"));
    }

    @Test
    public void forgotMobileMailPassword() throws Exception {
        start();
        MobileMailPlatform.CreateEmailAccount("ann@example.com", "secret12");
        waitFor("MobileMailPlatform.doMobileMailCallbackOnSuccess");
        ExampleHostActivity.messages.clear();
        MobileMailPlatform.ForgotEmailAccountPassword("ann@example.com");
        assertEquals("MobileMailPlatform.doMobileMailCallbackOnSuccess [[ForgotPassword, 1]]",
                waitFor("MobileMailPlatform.doMobileMail"));
        // The backend mails the new password after this prefix; mobileMailAccountFrames strips the
        // prefix to type the password back.
        assertTrue(verify.lastMessage("ann@example.com").startsWith("Your new password: "));
    }

    @Test
    public void malformedAddressOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
        start();
        MobileMailPlatform.CreateEmailAccount("ann@example", "secret12");
        // Each refusal shows only as a toast, and verify.received is still empty at the end, so
        // neither call sent a request.
        waitFor("none");
        assertEquals("Please enter a valid mail address.", ShadowToast.getTextOfLatestToast());
        MobileMailPlatform.LoginEmailAccount("ann@example.com", "short");
        waitFor("none");
        assertEquals("The password must be 6 to 16 letters or digits.", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.received.isEmpty());
    }

    @Test
    public void telephoneLogin() throws Exception {
        start();
        TelephoneLoginPlatform login = TelephoneLoginPlatform.Instance();
        login.StartTelephoneLogin();
        assertNotNull(waitFor("TelephoneLoginPlatform.doTLEventCheckIsRobot"));
        // The game shows the robot check code and the user types it back.
        login.RequestSendMessage(login.GetIAmNotARobot(), "+886912345678");
        assertNotNull(waitFor("TelephoneLoginPlatform.doTLEventVerifyCodeReady"));
        // codeSentTo reads the SMS the backend recorded for this number, and that code completes
        // the login.
        login.VerifyMessage(codeSentTo("+886912345678"));
        assertNotNull(waitFor("MarsPlatform.doMsgProcessDelegateSuccess"));
        // The logged-in player is the account the backend holds for platform 18 and this number.
        assertEquals(Accounts.of(backend).byPlatform(18, "+886912345678").playerId, LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void wrongCodeFails() throws Exception {
        start();
        guestLogin();
        TelephoneVerifyPlatform phone = TelephoneVerifyPlatform.Instance();
        phone.RequestTelephoneVerifyStatus();
        // The test waits for the status reply before asking for a code.
        until(() -> !phone.IsWaitingStatus());
        phone.RequestSendVerifyCode("+886912345678");
        assertNotNull(waitFor("TelephoneVerifyPlatform.doEventVerifyCodeReady"));
        String code = codeSentTo("+886912345678");
        // Picks a six-digit code that is sure to differ from the real one: "000000", or "111111"
        // when the real code happens to be "000000".
        phone.RequestVerify(code.equals("000000") ? "111111" : "000000");
        assertEquals("TelephoneVerifyPlatform.doEventBindFailed [6]", waitFor("TelephoneVerifyPlatform.doEventBind"));
        assertFalse(phone.IsBind());
    }

    @Test
    public void expiredCodeIsRefused() throws Exception {
        start();
        // Set before any code is requested, so the code sent below carries a lifetime of 1; the
        // test then waits for the SDK's expiry time to reach 0.
        verify.codeLifetime = 1;
        guestLogin();
        MailVerifyPlatform mail = MailVerifyPlatform.Instance();
        mail.RequestMailVerifyStatus();
        until(() -> !mail.IsWaitingStatus());
        mail.RequestSendVerifyCode("ann@example.com");
        assertNotNull(waitFor("MailVerifyPlatform.doEventVerifyCodeReady"));
        until(() -> mail.GetVerifyCodeExpiryTime() == 0);
        // An expired code gives 3 at once, a timeout event and one counted bind failure, where a
        // live code gives 0 in mailVerification.
        assertEquals(3, mail.RequestVerify(codeSentTo("ann@example.com")));
        assertNotNull(waitFor("MailVerifyPlatform.doEventVerifyCodeTimeout"));
        assertEquals(1, mail.GetBindFailCount());
        mail.RequestMailVerifyStatus();
        until(() -> !mail.IsWaitingStatus());
        assertFalse(mail.IsBind());
    }

    @Test
    public void malformedPhoneNumberIsRefusedBeforeAnyRequest() throws Exception {
        start();
        TelephoneLoginPlatform.Instance().StartTelephoneLogin();
        assertNotNull(waitFor("TelephoneLoginPlatform.doTLEventCheckIsRobot"));
        // This number fails the SDK's format check, which the login flow reports with a format
        // event.
        TelephoneLoginPlatform.Instance().RequestSendMessage(TelephoneLoginPlatform.Instance().GetIAmNotARobot(), "+8869123");
        assertNotNull(waitFor("TelephoneLoginPlatform.doTLEventTelephoneNumberFormatIncorrect"));
        guestLogin();
        // The verify platform refuses the same number with 2 and a toast. verify.received then
        // holds just "109/1", so neither refused number added a command.
        assertEquals(2, TelephoneVerifyPlatform.Instance().RequestSendVerifyCode("+8869123"));
        waitFor("none");
        assertEquals("The phone number format is wrong.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("109/1"), verify.received);
    }

    @Test
    public void loginWithMobileMailAccount() throws Exception {
        start();
        MobileMailPlatform.CreateEmailAccount("ann@example.com", "secret12");
        waitFor("MobileMailPlatform.doMobileMailCallbackOnSuccess");
        ExampleHostActivity.messages.clear();
        MobileMailPlatform.LoginEmailAccount("ann@example.com", "secret12");
        // The prefix "MobileMailPlatform." takes the first mail callback of any kind, so a failure
        // callback shows up in the assertion rather than as a timeout.
        assertEquals("MobileMailPlatform.doMobileMailCallbackOnSuccess [[Login, 1]]", waitFor("MobileMailPlatform."));
        assertNotNull(waitFor("MarsPlatform.doMsgProcessDelegateSuccess"));
        assertEquals("ann@example.com", MobileMailPlatform.GetMobileMailAccount());
    }

    /** Frames 101, 102, 103 and 105, as a user types in them. */
    @Test
    public void mobileMailAccountFrames() throws Exception {
        start();
        MobileMailPlatform.OpenCreatePanel();
        until(() -> frame() == 101);
        // A malformed address puts an error on the account field's layout; the 1 s wait gives a
        // request time to reach the backend before checking that none did.
        send("ann@example", "secret12");
        assertEquals(UjTools.GetStringResource("MailFormatError"),
                String.valueOf(this.<TextInputLayout>view("inputFieldLayoutAccount").getError()));
        waitFor("none");
        assertTrue(verify.received.isEmpty());
        send("ann@example.com", "secret12");
        assertEquals("MobileMailPlatform.doMobileMailCallbackOnSuccess [[CreateAccount, 1]]", waitFor("MobileMailPlatform."));
        MobileMailPlatform.OpenLoginPanel();
        until(() -> frame() == 102);
        send("ann@example.com", "secret12");
        assertNotNull(waitFor("MarsPlatform.doMsgProcessDelegateSuccess"));
        // The dialog closes after login, so the forgot panel below opens a fresh one; frame()
        // reads -1 in between.
        until(() -> !AccountDialogHost.getInstance().isShowing());
        MobileMailPlatform.OpenForgotPanel();
        until(() -> frame() == 103);
        send("ann@example.com");
        // Confirming the hint returns to the login frame 102, where the password the backend
        // mailed is typed in.
        confirm("mailsendbackloginhint");
        until(() -> frame() == 102);
        String password = verify.lastMessage("ann@example.com").replace("Your new password: ", "");
        send("ann@example.com", password);
        // Logging in with the mailed password raises an alert offering to change it, and
        // confirming that alert opens frame 105.
        confirm("mailkmodifiypasswordnow");
        until(() -> frame() == 105);
        ExampleHostActivity.messages.clear();
        // Three texts fill the account, the current (mailed) password and the new password.
        send("ann@example.com", password, "newpass34");
        assertEquals("MobileMailPlatform.doMobileMailCallbackOnSuccess [[ModifyPassword, 1]]", waitFor("MobileMailPlatform."));
        // The flow then asks to log in again, in frame 102 with the address filled in.
        confirm("mailmodifiedrelogin");
        until(() -> frame() == 102);
        assertEquals("ann@example.com", this.<EditText>view("inputFieldAccount").getText().toString());
    }

    @Test
    public void bindUnbindAndModifyMobileMailAccount() throws Exception {
        start();
        MobileMailPlatform.CreateEmailAccount("ann@example.com", "secret12");
        waitFor("MobileMailPlatform.doMobileMailCallbackOnSuccess");
        guestLogin();
        MobileMailPlatform.BindEmailAccount("ann@example.com", "secret12");
        assertNotNull(waitFor("MarsPlatform.doMsgProcessDelegateBindSuccess"));
        assertTrue(MobileMailPlatform.IsBindEmail());
        MobileMailPlatform.ModifyEmailAccountPassword("ann@example.com", "secret12", "newpass34");
        assertEquals("MobileMailPlatform.doMobileMailCallbackOnSuccess [[ModifyPassword, 1]]",
                waitFor("MobileMailPlatform.doMobileMailCallbackOnSuccess [[Modify"));
        MobileMailPlatform.UnBindEmailAccount("ann@example.com", "newpass34");
        assertNotNull(waitFor("MarsPlatform.doMsgProcessDelegateUnBindSuccess"));
        assertTrue(!MobileMailPlatform.IsBindEmail());
    }

    @Test
    public void mobileMailAddressIsLowerCasedAlikeInATurkishLocale() throws Exception {
        start();
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("tr", "TR")); // where "I" lower-cases to a dotless "ı"
            MobileMailPlatform.CreateEmailAccount("tim@example.com", "secret12");
            waitFor("MobileMailPlatform.doMobileMailCallbackOnSuccess");
            guestLogin();
            MobileMailPlatform.ModifyEmailAccountPassword("TIM@example.com", "secret12", "newpass34");
            assertEquals("MobileMailPlatform.doMobileMailCallbackOnSuccess [[ModifyPassword, 1]]", waitFor("MobileMailPlatform."));
        } finally {
            // The default locale is shared by the whole JVM, so it is put back for later tests
            // even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void mailVerification() throws Exception {
        start();
        guestLogin();
        MailVerifyPlatform mail = MailVerifyPlatform.Instance();
        mail.RequestMailVerifyStatus();
        until(() -> !mail.IsWaitingStatus());
        assertFalse(mail.IsBind());
        // On this path the send and verify calls return 0 at once, and their outcome follows as
        // events.
        assertEquals(0, mail.RequestSendVerifyCode("ann@example.com"));
        assertNotNull(waitFor("MailVerifyPlatform.doEventVerifyCodeReady"));
        assertEquals(0, mail.RequestVerify(codeSentTo("ann@example.com")));
        assertNotNull(waitFor("MailVerifyPlatform.doEventBindSucceeded"));
        mail.RequestMailVerifyStatus();
        until(() -> !mail.IsWaitingStatus());
        assertTrue(mail.IsBind());
        assertEquals("ann@example.com", mail.GetBindMail());
        // The test mail's text comes back in a dialog, which until waits for by its message.
        mail.TestServerMailContent();
        until(() -> dialogText().contains("Mail verification"));
    }

    @Test
    public void mailVerificationFrames() throws Exception {
        start();
        guestLogin();
        MailVerifyPlatform.Instance().RequestMailVerifyStatus();
        until(() -> !MailVerifyPlatform.Instance().IsWaitingStatus());
        MarsPlatform.OpenMailVertifyPanel();
        // Frame 127 shows first, and its title bar carries the mail verify string.
        until(() -> frame() == 127);
        assertEquals(UjTools.GetStringResource("title_email_verify"), this.<TextView>view("textTitleBar").getText().toString());
        this.<TextInputLayout>view("emailInputLayout").getEditText().setText("ann@example.com");
        view("btnSendVerify").performClick();
        until(() -> frame() == 999);
        assertEquals("ann@example.com", this.<TextView>view("addressInfoTextView").getText().toString());
        // Typing the code is enough: no button is pressed, yet the bind succeeds, so the code
        // field submits on its own once filled.
        this.<EditText>view("verify_code_input_filed").setText(codeSentTo("ann@example.com"));
        assertNotNull(waitFor("MailVerifyPlatform.doEventBindSucceeded"));
        until(() -> !AccountDialogHost.getInstance().isShowing());
    }

    @Test
    public void codeFrameOpenedWhileACodeIsPendingSendsOneRequest() throws Exception {
        start();
        guestLogin();
        MailVerifyPlatform.Instance().RequestMailVerifyStatus();
        until(() -> !MailVerifyPlatform.Instance().IsWaitingStatus());
        MailVerifyPlatform.Instance().RequestSendVerifyCode("ann@example.com");
        assertNotNull(waitFor("MailVerifyPlatform.doEventVerifyCodeReady"));
        MarsPlatform.OpenMailVertifyPanel();
        until(() -> frame() == 999);
        shadowOf(Looper.getMainLooper()).idle(); // the dialog shows, and the frame sets up again
        this.<EditText>view("verify_code_input_filed").setText(codeSentTo("ann@example.com"));
        assertNotNull(waitFor("MailVerifyPlatform.doEventBindSucceeded"));
        waitFor("none");
        // The backend received three commands in total, so reopening the code frame after the
        // earlier send did not request another code.
        assertEquals(Arrays.asList("122", "121/1", "121/2"), verify.received);
    }

    @Test
    public void moJoyMailVerification() throws Exception {
        start();
        guestLogin();
        MoJoyPlatform moJoy = MoJoyPlatform.Instance();
        moJoy.RequestMailVerifyStatus();
        until(() -> !moJoy.IsWaitingStatus());
        assertFalse(moJoy.IsBind());
        assertEquals(0, moJoy.RequestSendVerifyCode("ann@example.com"));
        assertNotNull(waitFor("MoJoyPlatform.doMoJoyEventVerifyCodeReady"));
        assertEquals(0, moJoy.RequestVerify(codeSentTo("ann@example.com")));
        assertNotNull(waitFor("MoJoyPlatform.doMoJoyEventBindSucceeded"));
        assertTrue(moJoy.IsBind());
        moJoy.TestServerMailContent();
        until(() -> dialogText().contains("MoJoy mail verification"));
    }

    @Test
    public void moJoyMailVerificationFrames() throws Exception {
        // The settings reply carries MailVerifyCodeReSendTime 0, under which the re-get button
        // below sends a new code within the test.
        start(settings -> settings.put("setting", new JSONObject().put("MailVerifyCodeReSendTime", 0)));
        guestLogin();
        MoJoyPlatform.Instance().RequestMailVerifyStatus();
        until(() -> !MoJoyPlatform.Instance().IsWaitingStatus());
        // The account management page's MoJoy item opens it so.
        MoJoyMailVerify.Instance().SwitchToView();
        until(() -> frame() == 128);
        this.<TextInputLayout>view("emailInputLayout").getEditText().setText("ann@example.com");
        view("btnSendVerify").performClick();
        until(() -> frame() == 999);
        String mail = verify.lastMessage("ann@example.com");
        // The prefix view shows the mail's first two characters; after a re-get it has to switch
        // to the new mail's, which the until below waits for.
        assertEquals(mail.substring(0, 2), this.<VerifyCodeTextView>view("emailVerifyCodePrefixTextView").getTextToString());
        view("buttonRegetCode").performClick();
        // Waits until the backend has recorded a different mail for the address, which is the
        // re-sent code.
        until(() -> !verify.lastMessage("ann@example.com").equals(mail));
        String again = verify.lastMessage("ann@example.com");
        until(() -> this.<VerifyCodeTextView>view("emailVerifyCodePrefixTextView").getTextToString().equals(again.substring(0, 2)));
        this.<EditText>view("verify_code_input_filed").setText(codeSentTo("ann@example.com"));
        assertNotNull(waitFor("MoJoyPlatform.doMoJoyEventBindSucceeded"));
        until(() -> !AccountDialogHost.getInstance().isShowing());
    }

    @Test
    public void telephoneAreaCodeList() throws Exception {
        start();
        guestLogin();
        TelephoneVerifyPlatform phone = TelephoneVerifyPlatform.Instance();
        // Before any language change, the first entry is Taiwan's, in English.
        assertEquals("+886 (Taiwan)", phone.GetAreaCodeList()[0]);
        int language = UjTools.GetSDKLanguage();
        try {
            UjTools.SetSDKLanguage(41);
            MarsPlatform.OpenTelephoneVertifyPanel();
            // After the SDK language changes, opening the panel reloads the list, and its first
            // entry then shows in the new language.
            until(() -> phone.GetAreaCodeList()[0].equals("+886 (台灣)"));
            assertEquals(123, frame());
            // No list in Thai from the server: the SDK's own Thai list.
            UjTools.SetSDKLanguage(36);
            MarsPlatform.OpenTelephoneVertifyPanel();
            until(() -> phone.GetAreaCodeList()[0].equals("+66 (ประเทศไทย)"));
        } finally {
            UjTools.SetSDKLanguage(language); // the device's language is the JVM's, shared by later tests
        }
    }

    @Test
    public void telephoneVerification() throws Exception {
        start();
        guestLogin();
        TelephoneVerifyPlatform phone = TelephoneVerifyPlatform.Instance();
        phone.RequestTelephoneVerifyStatus();
        until(() -> !phone.IsWaitingStatus());
        assertFalse(phone.IsBind());
        assertEquals(0, phone.RequestSendVerifyCode("+886912345678"));
        assertNotNull(waitFor("TelephoneVerifyPlatform.doEventVerifyCodeReady"));
        assertEquals(0, phone.RequestVerify(codeSentTo("+886912345678")));
        assertNotNull(waitFor("TelephoneVerifyPlatform.doEventBindSucceeded"));
        phone.RequestTelephoneVerifyStatus();
        until(() -> !phone.IsWaitingStatus());
        assertEquals("+886912345678", phone.GetBoundPhoneNumber());
        ExampleHostActivity.messages.clear();
        // A second code, this time for the pass check rather than the bind, goes to the bound
        // number; verifying it makes CheckPass true.
        assertEquals(0, phone.RequestTelephoneVerifyPass());
        assertNotNull(waitFor("TelephoneVerifyPlatform.doEventVerifyCodeReady"));
        assertEquals(0, phone.RequestPassVerify(codeSentTo("+886912345678")));
        assertNotNull(waitFor("TelephoneVerifyPlatform.doEventRequestPassSucceeded"));
        assertTrue(phone.CheckPass());
        phone.TestServerSMSContent("+886912345678");
        until(() -> dialogText().contains("+886912345678"));
    }

    @Test
    public void telephoneNumberTakesTheBuiltInAliasWithoutServerRewrites() throws Exception {
        // Without reviseFormatList in the settings reply, only the SDK's built-in rule rewrites
        // numbers.
        start(settings -> settings.remove("reviseFormatList"));
        guestLogin();
        // The SDK's own alias drops the 0 after +886.
        assertEquals(0, TelephoneVerifyPlatform.Instance().RequestSendVerifyCode("+8860912345678"));
        assertNotNull(waitFor("TelephoneVerifyPlatform.doEventVerifyCodeReady"));
        // The code is recorded under the number without the 0, so that rewritten number is the one
        // sent.
        assertNotNull(verify.lastMessage("+886912345678"));
    }

    @Test
    public void telephoneVerificationFramesReadTheSms() throws Exception {
        start();
        guestLogin();
        TelephoneVerifyPlatform.Instance().RequestTelephoneVerifyStatus();
        until(() -> !TelephoneVerifyPlatform.Instance().IsWaitingStatus());
        MarsPlatform.OpenTelephoneVertifyPanel();
        until(() -> frame() == 123);
        AutoCompleteTextView area = (AutoCompleteTextView) this.<TextInputLayout>view("areaInputLayout").getEditText();
        // The item click is invoked directly, with a ListView whose getItemAtPosition reads the
        // field's adapter. Picking entry 0 thereby selects the first area code, +886, without
        // opening a popup.
        area.getOnItemClickListener().onItemClick(new ListView(area.getContext()) {
            @Override
            public Object getItemAtPosition(int position) {
                return area.getAdapter().getItem(position);
            }
        }, null, 0, 0);
        this.<TextInputLayout>view("phoneInputLayout").getEditText().setText("912345678");
        view("btnPhoneVerfiySend").performClick();
        until(() -> frame() == 999);
        assertEquals("+886912345678", this.<TextView>view("addressInfoTextView").getText().toString());
        // The SMS arrives; the proxy the frame started asks the user, who lets it be read.
        Intent proxy = shadowOf(host.get()).getNextStartedActivity();
        // The code frame started SMSProxyActivity from the host, and the test builds the proxy
        // from that intent.
        assertEquals(SMSProxyActivity.class.getName(), proxy.getComponent().getClassName());
        ActivityController<SMSProxyActivity> proxyActivity = Robolectric.buildActivity(SMSProxyActivity.class, proxy).setup();
        try {
            SMSProxyActivity sms = proxyActivity.get();
            // assertTrue requires receive to report that the proxy took the recorded SMS.
            assertTrue(SmsRetriever.receive(sms, verify.lastMessage("+886912345678")));
            shadowOf(Looper.getMainLooper()).idle();
            // The proxy asks for consent through an activity for result. Answering RESULT_OK with
            // the same text in EXTRA_SMS_MESSAGE lets it finish and pass the code on to the bind.
            Intent consent = shadowOf(sms).getNextStartedActivityForResult().intent;
            shadowOf(sms).receiveResult(consent, Activity.RESULT_OK,
                    new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, consent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)));
            assertTrue(sms.isFinishing());
            assertNotNull(waitFor("TelephoneVerifyPlatform.doEventBindSucceeded"));
            until(() -> !AccountDialogHost.getInstance().isShowing());
        } finally {
            proxyActivity.pause().stop().destroy(); // as Android does once it finished
        }
    }
}
