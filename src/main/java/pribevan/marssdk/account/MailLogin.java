/*
 * Logs in with a mobile-mail account and password. prepareRequest stores the account from args in
 * a field before sending, and handleReply reads that field back on success. The same instance must
 * therefore prepare the request before it handles the reply. On a success code the account is
 * saved to LoginMgr in both slots and the login dialog gets message 0. Dispatcher request 19 then
 * follows with the returned game account.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.MobileMailPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.error.MailErrorCode;
import pribevan.marssdk.error.MailErrorHandler;
import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;

public class MailLogin extends BaseReplyHandler {

    private String mailAccount = "";
    private String mailPassword = "";
    /**
     * Code and game account from the last reply read; both stay "" until a reply has been parsed.
     */
    String replyCode = "";
    String gameAccount = "";

    public MailLogin(int status) {
        super(status);
        noReplyCode = 82;
        pendingReplyCode = 821;
    }

    public void handleReply() {
        try {
            int status = Integer.parseInt(pendingReply.getString("status"));
            if (status != 0) {
                ServerErrorHandler.handleStatusError(pendingReply);

            } else {
                replyCode = pendingReply.getString("code");
                UjLog.LogInfo("API Reply Code : " + replyCode);
                // MailErrorHandler receives every code, success included, for the login case.
                MailErrorHandler.handleMailError(MobileMailPlatform.LOGIN, replyCode);
                if (replyCode.equals(MailErrorCode.success)) {
                    gameAccount = pendingReply.getString("gameaccount");
                    UjLog.LogInfo("登入成功 UJ_id : " + gameAccount);
                    LoginMgr.Instance().SetMobileMailAccount(mailAccount);
                    LoginMgr.Instance().SetSysMobileMailAccount(mailAccount);
                    if (LoginMgr.Instance().IsLoginUI()) {
                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                    }
                    LoginMgr.Instance().RequestDispatcherSns(19, gameAccount + "," + mailAccount);
                }

            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);

        }
    }

    @Override
    public void handleResponse() {
        handleReply();
    }

    /**
     * prepare request data
     */
    @Override
    public String prepareRequest() {
        String session = args[0];
        mailAccount = args[1];
        mailPassword = args[2];

        UjLog.LogInfo("MailAccount : " + mailAccount);
        // Only a mask is logged for the password, never its value.
        UjLog.LogInfo("MailPassword : ******");

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("cmd", noReplyCode);
            sendData.put("session", session);
            sendData.put("mobilemailaccount", mailAccount);
            sendData.put("mobilemailpassword", mailPassword);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }

        return buildTransmitData(sendData);
    }

    @Override
    public void onError(String errMsg) {

    }

    @Override
    public void onBadResponse(String errMsg, int status) {

    }

}
