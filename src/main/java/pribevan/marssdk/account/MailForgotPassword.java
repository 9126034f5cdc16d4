/*
 * Asks the server to send a password mail for a mobile-mail account, then reacts to the result.
 * prepareRequest sends the session and the account. handleReply acts only on a reply whose "reply"
 * field is 831; it sends a nonzero status to ServerErrorHandler and otherwise passes "code" to
 * MailErrorHandler for the forgot-password case. On success it shows a toast. In the login UI it
 * also opens a confirm dialog whose button sets a follow-up login action and opens account frame
 * 102.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.error.MailErrorCode;
import pribevan.marssdk.error.MailErrorHandler;
import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;

public class MailForgotPassword extends BaseReplyHandler {
    public MailForgotPassword(int status) {
        super(status);
        noReplyCode = 83;
        pendingReplyCode = 831;
    }

    public void handleReply() {
        try {
            // A reply with any other "reply" value is dropped without feedback; 831 matches the
            // pendingReplyCode set in the constructor.
            if (pendingReply.getInt("reply") == 831) {
                int status = Integer.parseInt(pendingReply.getString("status"));
                if (status != 0) {
                    ServerErrorHandler.handleStatusError(pendingReply);
                } else {
                    String replyCode = pendingReply.getString("code");
                    UjLog.LogInfo("API Reply Code : " + replyCode);
                    // MailErrorHandler is called with every code, success included, before the
                    // success branch runs.
                    MailErrorHandler.handleMailError(MobileMailPlatform.FORGOT_PASSWORD, replyCode);
                    if (replyCode.equals(MailErrorCode.success)) {
                        /** 忘記密碼或修改密碼 + alert + 跳回登入畫面 */
                        UjTools.SafeToast(UjTools.GetStringResource("mailsendtoast"));

                        if (LoginMgr.Instance().IsLoginUI()) {
                            // The listener runs only when the user confirms; it sets the
                            // post-login action first, then pushes frame 102.
                            UjMaterialAlertDialog.AlertDialogEvent onConfirmListener = new UjMaterialAlertDialog.AlertDialogEvent() {
                                @Override
                                public void onClickEvent(UjMaterialAlertDialog.ButtonType btnType) {
                                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD);
                                    AccountDialogHost.getInstance().pushFrame(102);

                                }
                            };

                            String message = UjTools.GetStringResource("mailsendbackloginhint");
                            // The dialog has an empty title and a single confirm button.
                            UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog(
                                    "",
                                    message,
                                    onConfirmListener).show();
                        }
                    }

                }
            }

        } catch (JSONException e) {
            // A JSON failure, such as a missing "reply", "status" or "code" key, is only printed,
            // and no toast or dialog follows.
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
        // args[0] is the session and args[1] the mail account; both go into the request unchanged.
        String session = args[0];
        String mailAccount = args[1];

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("cmd", 83);
            sendData.put("session", session);
            sendData.put("mobilemailaccount", mailAccount);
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
