/*
 * Logs in with a session, player id and uuid, and records the ids the server returns in LoginMgr.
 * handleReply sets replyOk only after every store has succeeded. handleResponse checks that flag
 * before calling LoginByHashAccountId, so a nonzero status or a missing key stops the login from
 * going further.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;

public class LoginReply extends BaseReplyHandler {
    String platformId = null;
    String replyText = null;

    public LoginReply(int status) {
        super(status);
        noReplyCode = 41;
        pendingReplyCode = 42;
    }

    /**
     * Status parsed from the last reply; it keeps its value after handleReply returns.
     */
    int statusCode;
    private boolean replyOk;

    public void handleReply() {
        // Reset on every call, so a true left over from an earlier reply cannot start a second
        // login.
        replyOk = false;
        try {
            // A non-zero status runs the error handler and returns, so the ids below are
            // not read. A missing key ends in the catch.
            if ((statusCode = Integer.parseInt(pendingReply.getString("status"))) != 0) {
                ServerErrorHandler.handleStatusError(pendingReply);
                return;
            }
            LoginMgr.Instance().SetAccountID(pendingReply.getString("0"));
            LoginMgr.Instance().SetPlayerID(pendingReply.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(pendingReply.getString("2"));
            // Records the service URL in use as the one this login succeeded against.
            LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
            platformId = pendingReply.getString("platformId");

            // The same account and player ids are also written to the Sys slots.
            LoginMgr.Instance().SetSysAccount(pendingReply.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(pendingReply.getString("1"));

            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
            replyOk = true;
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void handleResponse() {
        handleReply();
        // This runs only when handleReply read a successful reply in full, using the IsNewAccount
        // it set.
        if (replyOk) {
            LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
        }
    }

    @Override
    public String prepareRequest() {
        String session = args[0];
        String PlayerId = args[1];
        String uuid = args[2];

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("cmd", noReplyCode);
            // The session field carries five comma-joined values, with a fixed 1 and "NOREGID"
            // between player id and uuid, e.g. "s,p,1,NOREGID,u".
            sendData.put("session", session + "," + PlayerId + "," + 1 + "," + "NOREGID" + "," + uuid);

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
