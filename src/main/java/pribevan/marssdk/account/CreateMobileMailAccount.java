/*
 * Sends a create-account request for a mobile mail account and reacts to the server's reply.
 * prepareRequest reads the session, account and password from args in that order and builds a JSON
 * body whose cmd is noReplyCode. handleResponse hands the reply to handleCreateReply. A non-zero
 * status goes to the server error handler; otherwise the reply code goes to the mail error
 * handler, and one specific code also shows a toast and, on the login UI, a confirm dialog.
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

public class CreateMobileMailAccount extends BaseReplyHandler {

    /**
     * Holds the account from the latest prepareRequest; it stays empty until a request has been
     * prepared.
     */
    private String mobileAccount = "";

    public CreateMobileMailAccount(int cmdType)
    {
        super(cmdType);
        // noReplyCode is the value sent as cmd in the request body built by prepareRequest.
        noReplyCode = 80;
        pendingReplyCode = 801;
    }

    public void handleCreateReply() {
        try {
            final int statusCode = Integer.parseInt(pendingReply.getString("status"));
            if(statusCode != 0)
            {
                // The whole reply goes to the server error handler, and the mail code is never
                // read on this path.
                ServerErrorHandler.handleStatusError(pendingReply);
                return;
            }

            final String code = pendingReply.getString("code");

            UjLog.LogInfo("API Reply Code : " + code);

            // Every code reaches the mail error handler, including the one that is handled again
            // just below.
            MailErrorHandler.handleMailError(MobileMailPlatform.CREATE_ACCOUNT, code);
            if(code.equals(MailErrorCode.gameCodeError)){
                UjTools.SafeToast(UjTools.GetStringResource("mailauthtoast"));

                if(LoginMgr.Instance().IsLoginUI()){
                    // The listener ignores which button was pressed, so closing the dialog by any
                    // button opens frame 102.
                    UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {

                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                            AccountDialogHost.getInstance().pushFrame(102);
                        }
                    };
                    String str = UjTools.GetStringResource("mailgoregist");
                    UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", str, event).show();
                }
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }

    }
    @Override
    public void handleResponse() {
        handleCreateReply();
    }

    @Override
    public String prepareRequest() {
        final String session = this.args[0];
        mobileAccount = this.args[1];
        final String password = this.args[2];

        UjLog.LogInfo("UJAccount : " + mobileAccount);
        // Only the account is written to the log; the password is masked.
        UjLog.LogInfo("UJPassword : ***");

        JSONObject reqObject = new JSONObject();

        try {
            reqObject.put("cmd", this.noReplyCode);
            reqObject.put("session", session);
            reqObject.put("mobilemailaccount", mobileAccount);
            reqObject.put("mobilemailpassword", password);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }

        return buildTransmitData(reqObject);
    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onBadResponse(String serverReply, int statusCode) {

    }
}
