/*
 * Binds a third-party platform identity to the current account and player, and handles the
 * server's reply. prepareRequest joins the caller's args into one comma-separated "data" field and
 * adds the login session from LoginMgr. When the response arrives, handleResponse calls
 * handleReply. On status 0, handleReply checks the returned ids against LoginMgr and stores the
 * refreshed bound-platform list in both the regular and Sys slots. It then broadcasts a
 * bind-success message with the player and platform ids, and refreshes the account dialog when the
 * login UI is active.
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

public class BindPlatform extends BaseReplyHandler {
    /**
     * Sets the two BaseReplyHandler codes for this request; prepareRequest sends noReplyCode as
     * the "cmd" value.
     */
    public BindPlatform(int status) {
        super(status);
        noReplyCode = 36;
        pendingReplyCode = 37;
    }

    public void handleReply() {
        try {
            // Status arrives as a string and is parsed, so a non-numeric value throws
            // NumberFormatException, which the JSONException catch below does not handle.
            int status = Integer.parseInt(pendingReply.getString("status"));
            if (status != 0)
                ServerErrorHandler.handleStatusError(pendingReply);
            else {
                // replydata > 0 : accountId  ; 1 : playerId ; 2 : platformId
                if (!LoginMgr.Instance().GetAccountID().equals(pendingReply.getString("0")))
                    UjLog.LogErr("AccountId not match");
                // A mismatch here is only logged; processing continues and the bind is still
                // reported as a success.
                if (!LoginMgr.Instance().GetPlayerID().equals(pendingReply.getString("1")))
                    UjLog.LogErr("PlayerId not match");
                UjTools.SafeToast(UjTools.GetStringResource("BindSuccess"));
                final int platformId = pendingReply.getInt("2");
                int isRestart = pendingReply.getInt("3");
                onPlatformBound(platformId);

                JSONObject platformList;
                // Key "5" carries the platform list as a JSON string; a missing or null value
                // gives an empty object, so both stores below receive a non-null list.
                if (pendingReply.isNull("5"))
                    platformList = new JSONObject();
                else
                    platformList = new JSONObject(pendingReply.getString("5"));

                LoginMgr.Instance().SetBindPlatformList(platformList);
                LoginMgr.Instance().SetSysBindPlatformList(platformList);
                // The message arguments are the current player id and the platform id as a decimal
                // string, e.g. platformId 3 gives {playerId, "3"}.
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(platformId)});

                if (LoginMgr.Instance().IsLoginUI()) {
                    AccountDialogHost.getInstance().postFrameMessage(1, null);
                }

                UjLog.LogInfo("Platform " + platformId + " Is Bind, need restart? " + isRestart);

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
        // args must hold at least four entries in this order; they are joined as
        // "account,player,uid,displayName", e.g. "a1,p2,u3,Name".
        String accountID = args[0];
        String playerID = args[1];
        String uid = args[2];
        String displayName = args[3];

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("cmd", noReplyCode);
            sendData.put("session", LoginMgr.Instance().GetLoginSession());
            sendData.put("data", accountID + "," + playerID + "," + uid + "," + displayName);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return buildTransmitData(sendData);
    }

    private void onPlatformBound(int platformId){
    }

    @Override
    public void onError(String errMsg) {

    }

    @Override
    public void onBadResponse(String errMsg, int status) {

    }
}
