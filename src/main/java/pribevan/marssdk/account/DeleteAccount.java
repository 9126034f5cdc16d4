/*
 * Requests deletion of an account that can still be undone, and applies the server's verdict
 * locally. prepareRequest takes the account ID and player ID from args, adds the current login
 * session and canRegret, and handleResponse runs handleDeleteReply. On status 0 the account is
 * marked as waiting to reset and the stored token, session and pass key are cleared. Any other
 * status is reported to the game with the status as its argument and shown in a toast.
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
import pribevan.marssdk.rest.BaseReplyHandler;

public class DeleteAccount extends BaseReplyHandler {
    String playerId;
    String accountId;
    public DeleteAccount(int cmdType)
    {
        super(cmdType);
        noReplyCode = 126;
        pendingReplyCode = 1261;
    }

    public void handleDeleteReply() {
        try {
            final int statusCode = Integer.parseInt(pendingReply.getString("status"));
            if(statusCode == 0)
            {
                if(pendingReply.has("regretCountDownTime")) {
                    // The countdown is stored only when the reply carries it; optLong reads it as
                    // a long.
                    LoginMgr.Instance().SetRestoreAccountTimestamp(pendingReply.optLong("regretCountDownTime"));
                }
                // While this flag is set, the reset action after login opens the restore dialog
                // instead of the delete dialog; a successful restore or login clears it again.
                LoginMgr.Instance().SetWaitingToReset(true);
                AccountDialogHost.getInstance().postFrameMessage(0, null);
                LoginMgr.Instance().SetAccessToken("");
                LoginMgr.Instance().SetLoginSession("");
                LoginMgr.Instance().SetPassKey("");
                MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS, new String[]{});
            }
            else
            {
                MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE, new String[]{Integer.toString(statusCode)});
                // The raw status is appended to the resource text, so status 5 shows that text
                // followed by 5.
                UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode")+statusCode);
            }
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
    @Override
    public void handleResponse() {
        handleDeleteReply();
    }
    @Override
    public String prepareRequest() {
        accountId = this.args[0];
        playerId = this.args[1];

        JSONObject reqObject = new JSONObject();

        try {
            reqObject.put("cmd", this.noReplyCode);
            reqObject.put("session", LoginMgr.Instance().GetLoginSession());
            reqObject.put("accountId", accountId);
            reqObject.put("playerId", playerId);
            reqObject.put("canRegret", true);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(reqObject);
    }

    @Override
    public void onError(String errorMessage) {

        // Clearing the queued after-login action keeps it from running on a later login once this
        // request has failed.
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onBadResponse(String serverReply, int statusCode) {

        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

}
