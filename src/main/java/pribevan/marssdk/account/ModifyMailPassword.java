/*
 * Changes the password of a mobile-mail account. prepareRequest sends the account and the old and
 * new passwords with the session taken from LoginMgr. handleReply sends a nonzero status to
 * ServerErrorHandler and otherwise passes "code" to MailErrorHandler for the modify-password case.
 * On success it shows a toast and, in the login UI, a confirm dialog. Confirming clears the login
 * info and frame history, then reopens frame 102 with the stored mail account name.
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

public class ModifyMailPassword extends BaseReplyHandler {

    private String mailAccount = "";

    public ModifyMailPassword(int status) {
        super(status);
        noReplyCode = 84;
        pendingReplyCode = 841;
    }

    @Override
    public void handleResponse() {
        handleReply();
    }

    @Override
    public String prepareRequest() {
        String session = args[0];
        mailAccount = args[1];
        String oldPassword = args[2];
        final String newPassword = args[3];

        // Only masks are logged for the old and new passwords.
        UjLog.LogInfo("UJAccount : " + mailAccount);
        UjLog.LogInfo("UJPassword : ******");
        UjLog.LogInfo("UJNewPassword : ******");

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("cmd", noReplyCode);
            sendData.put("session", LoginMgr.Instance().GetLoginSession());
            sendData.put("mobilemailaccount", mailAccount);
            sendData.put("mobilemailpassword", oldPassword);
            sendData.put("newmobilemailpassword", newPassword);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        return buildTransmitData(sendData);
    }

    public void handleReply() {
        // Declared outside the try so the log lines after the catch can print it; it stays "" when
        // the JSON read fails before "code".
        String replyCode = "";
        try {
            int status = Integer.parseInt(pendingReply.getString("status"));
            if (status != 0) {
                ServerErrorHandler.handleStatusError(pendingReply);
                // Returning here also skips the two reply-code log lines at the end.
                return;
            } else {
                replyCode = pendingReply.getString("code");
                MailErrorHandler.handleMailError(MobileMailPlatform.MODIFY_PASSWORD, replyCode);
                if (replyCode.equals(MailErrorCode.success)) {
                    /** 忘記密碼或修改密碼 + alert + 跳回登入畫面 */
                    UjLog.LogInfo(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
                    UjTools.SafeToast(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));

                    if (LoginMgr.Instance().IsLoginUI()) {
                        UjMaterialAlertDialog.AlertDialogEvent onConfirmListener = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType btnType) {
                                // The mail name is read before ClearMarsInfoForLogin runs and is
                                // passed to frame 102 as its data.
                                String mailName = LoginMgr.Instance().GetMobileMailAccount();
                                LoginMgr.Instance().ClearMarsInfoForLogin();
                                // Frame history is cleared before frame 102 is shown, so the new
                                // frame starts a fresh history.
                                AccountDialogHost.getInstance().clearFrameHistory();
                                AccountDialogHost.getInstance().showFrameWithData(102, new Object[]{mailName});

                            }
                        };

                        String message = UjTools.GetStringResource("mailmodifiedrelogin");
                        UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog(
                                "",
                                message,
                                onConfirmListener).show();
                    }
                }

            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }

        // Runs after a success code, any other code, or a JSON failure, but not after a nonzero
        // status.
        UjLog.LogInfo("API Reply Code : " + replyCode);
        UjLog.LogInfo("API Reply msg : ");
    }

    @Override
    public void onError(String errMsg) {

    }

    @Override
    public void onBadResponse(String errMsg, int status) {

    }
}
