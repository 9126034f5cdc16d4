/*
 * Asks the server to undo a pending account deletion for the current player and reports the
 * outcome. prepareRequest takes no args; it reads the device ID and player ID from LoginMgr and
 * sends the device ID in the session field. On status 0 the waiting-to-reset flag is cleared and
 * the game is told of success. Any other status goes to the game as a failure message carrying the
 * status and is shown in a toast.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class RestoreAccount extends BaseReplyHandler {

    public RestoreAccount(int cmdType)
    {
        super(cmdType);
        noReplyCode = 134;
        pendingReplyCode = 1341;
    }

    @Override
    public void handleResponse() {
        try {
            final int statusCode = Integer.parseInt(pendingReply.getString("status"));
            if(statusCode == 0)
            {
                // Once the flag is cleared, a later reset action offers restore again only if the
                // account is flagged deleted.
                LoginMgr.Instance().SetWaitingToReset(false);
                UjTools.SafeToast(UjTools.GetStringResource("restore_account_tip"));
                MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS, new String[]{});
            }
            else
            {
                MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE, new String[]{Integer.toString(statusCode)});
                // The status is appended to the resource text, as in the delete reply.
                UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode")+statusCode);
            }
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
    @Override
    public String prepareRequest() {
        JSONObject reqObject = new JSONObject();

        try {
            reqObject.put("cmd", this.noReplyCode);
            reqObject.put("session", LoginMgr.Instance().GetDeviceID());
            reqObject.put("playerId", LoginMgr.Instance().GetPlayerID());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return buildTransmitData(reqObject);
    }

    @Override
    public void onError(String errorMessage) {

        // The queued after-login action is dropped whenever the request fails or the reply is bad.
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onBadResponse(String serverReply, int statusCode) {

        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
}
