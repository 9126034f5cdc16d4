package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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
