/*
 * A background thread that shows an "Authing" progress message, waits the given delay, then
 * switches to the verification view that matches the post-login action and dismisses the progress.
 * The action and delay are fixed at construction.
 */
package pribevan.marssdk.request;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;

public class AuthActionThread extends Thread {
    private long delayMillis;
    private LoginMgr.ActionAfterLogin action;

    public AuthActionThread(LoginMgr.ActionAfterLogin action , long delayMills) {
        this.delayMillis = delayMills;
        this.action = action;
    }


    @Override
    public void run() {
        super.run();
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));
        try {

            // An interrupt only cuts the wait short; the switch and the dismiss still run.
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            UjLog.printStackTrace(e);
        }
        switch (this.action) {
            case ACTION_VERTIFY_MOBILE:
                TelephoneVerify.Instance().SwitchToView();
                break;
            case ACTION_VERIFY_EMAIL:
                MailVerify.Instance().SwitchToView();
                break;
            case ACTION_MOJOY_VERIFY_EMAIL:
                MoJoyMailVerify.Instance().SwitchToView();
                break;
            // Any other action opens no view, so the progress is shown for the delay and then
            // dismissed.
            default:
                break;
        }
        WaitProgressManager.Instance().Dismiss(0);
    }
}
