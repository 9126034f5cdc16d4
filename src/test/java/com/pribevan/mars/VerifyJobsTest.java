package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.BackendStandIn;
import backend.VerifyCommands;

/** The verification jobs (issue 8), each from the example host to the callback it ends in. */
@RunWith(RobolectricTestRunner.class)
public class VerifyJobsTest {
    private BackendStandIn backend;
    private VerifyCommands verify;
    private ActivityController<ExampleHostActivity> host;

    private void start() throws Exception {
        backend = BackendStandIn.start();
        verify = VerifyCommands.of(backend);
        host = ExampleHostRun.launch(backend.url());
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
        // The SDK's singletons outlive a test here (a device would start a new process): log out.
        LoginMgr.Instance().ClearMarsInfoForLogin();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessClearUserInfo"));
        ExampleHostActivity.messages.clear();
    }

    @After
    public void stop() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        if (backend != null) {
            backend.stop();
        }
    }

    private static String waitFor(String prefix) throws InterruptedException {
        return ExampleHostActivity.waitFor(prefix, prefix.equals("none") ? 1000 : 10000);
    }

    /**
     * Bind (36) and unbind (38) are the account area's backend commands; where they aren't merged
     * in yet, answer them here from the backend's accounts as those do (no-op once they are).
     */
    @SuppressWarnings("unchecked")
    private void answerBindCommandsIfMissing() throws Exception {
        Field field = BackendStandIn.class.getDeclaredField("commands");
        field.setAccessible(true);
        Map<Integer, BackendStandIn.Command> commands = (Map<Integer, BackendStandIn.Command>) field.get(backend);
        Accounts accounts = Accounts.of(backend);
        commands.putIfAbsent(36, (request, reply) -> {
            Accounts.Account account = accounts.ofRequest(request);
            String[] data = request.getString("data").split(",", 4);
            account.platformUids.put(19, accounts.uidOf(19, data[3]));
            account.platforms.put("_UJ_MM_", accounts.uidOf(19, data[3]));
            reply.add(37, "0").put("0", account.accountId).put("1", account.playerId).put("2", 19).put("3", 0)
                    .put("5", account.platforms.toString());
        });
        commands.putIfAbsent(38, (request, reply) -> {
            Accounts.Account account = accounts.ofRequest(request);
            account.platformUids.remove(19);
            account.platforms.remove("_UJ_MM_");
            reply.add(39, "0").put("0", account.accountId).put("1", account.playerId).put("2", 19).put("3", 0)
                    .put("5", account.platforms.toString());
        });
    }

    private void guestLogin() throws InterruptedException {
        LoginMgr.Instance().LoginByOneClickV2();
        assertNotNull(waitFor("MarsPlatform.doMsgProcessDelegateSuccess"));
        ExampleHostActivity.messages.clear();
    }

    /** The digits of the last mail or SMS sent to an address or number, as the user reads them. */
    private String codeSentTo(String to) {
        String message = verify.lastMessage(to);
        assertNotNull("nothing sent to " + to, message);
        return message.replaceAll("^\\D*(\\d+).*$", "$1");
    }

    @Test
    public void createMobileMailAccount() throws Exception {
        start();
        MobileMailPlatform.CreateEmailAccount("Ann@Example.com", "secret12");
        assertEquals("MobileMailPlatform.doMobileMailCallbackOnSuccess [[CreateAccount, 1]]",
                waitFor("MobileMailPlatform.doMobileMail"));
        ExampleHostActivity.messages.clear();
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
        assertTrue(verify.lastMessage("ann@example.com").startsWith("Your new password: "));
    }

    @Test
    public void malformedAddressOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
        start();
        MobileMailPlatform.CreateEmailAccount("ann@example", "secret12");
        waitFor("none");
        assertEquals("Please enter a valid mail address.", ShadowToast.getTextOfLatestToast());
        MobileMailPlatform.LoginEmailAccount("ann@example.com", "short");
        waitFor("none");
        assertEquals("The password must be 6 to 16 letters or digits.", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.received.isEmpty());
    }

    @Test
    public void telephoneLoginSendsTheLoginCode() throws Exception {
        start();
        TelephoneLoginPlatform.Instance().StartTelephoneLogin();
        assertNotNull(waitFor("TelephoneLoginPlatform.doTLEventCheckIsRobot"));
        String robot = TelephoneLoginPlatform.Instance().GetIAmNotARobot();
        TelephoneLoginPlatform.Instance().RequestSendMessage(robot, "+886912345678");
        assertNotNull(waitFor("TelephoneLoginPlatform.doTLEventVerifyCodeReady"));
        assertEquals(6, codeSentTo("+886912345678").length());
    }

    @Test
    public void loginWithMobileMailAccount() throws Exception {
        start();
        MobileMailPlatform.CreateEmailAccount("ann@example.com", "secret12");
        waitFor("MobileMailPlatform.doMobileMailCallbackOnSuccess");
        ExampleHostActivity.messages.clear();
        MobileMailPlatform.LoginEmailAccount("ann@example.com", "secret12");
        assertEquals("MobileMailPlatform.doMobileMailCallbackOnSuccess [[Login, 1]]", waitFor("MobileMailPlatform."));
        assertNotNull(waitFor("MarsPlatform.doMsgProcessDelegateSuccess"));
        assertEquals("ann@example.com", MobileMailPlatform.GetMobileMailAccount());
    }

    @Test
    public void bindUnbindAndModifyMobileMailAccount() throws Exception {
        start();
        MobileMailPlatform.CreateEmailAccount("ann@example.com", "secret12");
        waitFor("MobileMailPlatform.doMobileMailCallbackOnSuccess");
        answerBindCommandsIfMissing();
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
    public void phoneFrameTmp() throws Exception {
        start();
        com.pribevan.mars.platform.MarsPlatform.OpenTelephoneVertifyPanel();
        waitFor("none");
        System.out.println("FRAME " + pribevan.marssdk.ui.AccountDialogHost.getInstance().getCurrentFrameID() + " " + pribevan.marssdk.ui.AccountDialogHost.getInstance().isShowing());
        com.pribevan.mars.platform.MarsPlatform.OpenMailVertifyPanel();
        waitFor("none");
        System.out.println("FRAME " + pribevan.marssdk.ui.AccountDialogHost.getInstance().getCurrentFrameID() + " " + pribevan.marssdk.ui.AccountDialogHost.getInstance().isShowing());
        com.pribevan.mars.mail.MoJoyMailVerify.Instance().SwitchToView();
        waitFor("none");
        System.out.println("FRAME " + pribevan.marssdk.ui.AccountDialogHost.getInstance().getCurrentFrameID() + " " + pribevan.marssdk.ui.AccountDialogHost.getInstance().isShowing());
    }
}
