/*
 * Changes the account password and updates local state from the reply. prepareRequest sends the
 * old and new passwords with the LoginMgr session. On status 0, handleReply stores any password
 * version, clears the one-click password and broadcasts a modify-success message that includes the
 * new password. In the login UI, the static ShowSuccessFrame flag then picks between a plain
 * dialog message and frame 110.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;

public class ModifyPassword extends BaseReplyHandler {
    public ModifyPassword(int status) {
        super(status);
        noReplyCode = 70;
        pendingReplyCode = 71;
    }
    public void handleReply() {
        try {
            int status = Integer.parseInt(pendingReply.getString("status"));
            if (status != 0) {
                ServerErrorHandler.handleStatusError(pendingReply);
                return;
            }
            // "has" only gates the toast; the getString of "password" below runs regardless, so a
            // success reply without that key throws and skips the message and UI steps.
            if (pendingReply.has("password")) {
                UjLog.LogInfo("new Password : ******");
                UjTools.SafeToast(UjTools.GetStringResource("PasswordModifySuccess"));
            }
            // The version is stored in both slots only when the server sends one; otherwise the
            // earlier value stays.
            if (pendingReply.has("pwd_version")) {
                LoginMgr.Instance().SetPasswordVersion(pendingReply.getString("pwd_version"));
                LoginMgr.Instance().SetSysPasswordVersion(pendingReply.getString("pwd_version"));
            }
            // The stored one-click password is cleared after every successful change.
            LoginMgr.Instance().SetOnClickPassword("");
            MarsMain.Instance().SendMessage("1" , MarsPlatform.MARS_PLATFORM_MSG_MODIFY_SUCCESS, new String[]{Integer.toString(status), pendingReply.getString("password")});

            if (LoginMgr.Instance().IsLoginUI()) {
                // With ShowSuccessFrame false the dialog gets message 0; with it true,
                // DoScreenshot is set and frame 110 opens with the new password as its data.
                if (LoginMgr.ShowSuccessFrame == false) {
                    AccountDialogHost.getInstance().postFrameMessage(0, null);
                } else {
                    LoginMgr.DoScreenshot = true;
                    AccountDialogHost.getInstance().showFrameWithData(110, new Object[]{pendingReply.getString("password")});
                }
            }

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

    }

    @Override
    public void handleResponse() {
        handleReply();
    }

    @Override
    public String prepareRequest() {
        String oldPassword = args[0];
        String newPassword = args[1];

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("cmd", noReplyCode);
            sendData.put("session", LoginMgr.Instance().GetLoginSession());
            // The old password goes under "password" and the new one under "confirmPassword".
            sendData.put("password", oldPassword);
            sendData.put("confirmPassword", newPassword);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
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
