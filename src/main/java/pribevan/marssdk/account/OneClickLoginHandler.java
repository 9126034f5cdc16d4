/*
 * Handles the server reply to a one-click login request. prepareRequest builds the JSON command
 * from the session and f arguments, and handleResponse runs handleLoginReply on pendingReply. On
 * status 0 with platform 9, the numbered reply fields are stored in the LoginMgr singleton as both
 * the account values and the sys values. Login then continues through either the user-rule request
 * or a direct hashed-account-ID login. Any other status goes to ServerErrorHandler, and onError
 * and onBadResponse do nothing here.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;

public class OneClickLoginHandler extends BaseReplyHandler
{
    /**
     * Hold the last parsed reply's platform ID string and status; platformId is only set when
     * status is 0.
     */
    String platformId = null;
    int status = 0;

    public OneClickLoginHandler(int CasterType)
    {
        super(CasterType);
        // noReplyCode is written as the request's cmd in prepareRequest; pendingReplyCode is only
        // set here, not read in this class.
        noReplyCode = 69;
        pendingReplyCode = 42;
    }

    @Override
    public void onError(String errorMessage)
    {

    }

    @Override
    public void onBadResponse(String url, int code)
    {

    }

    public void handleLoginReply()
    {
        try
        {
            // status arrives as a string; a missing key throws JSONException, which is caught
            // below, so nothing is stored.
            status = Integer.parseInt(pendingReply.getString("status"));
            if (0 == status)
            {
                platformId = pendingReply.getString("platformId");
                int iPlatformID = Integer.parseInt(platformId);

                // 9 is the one-click platform
                if (iPlatformID != 9)
                {
                    UjLog.LogErr("NG... platform is not onclick (platformID = " + platformId + ")");
                    return;
                }

                // Keys "0" to "3" go to account ID, player ID, new-account flag and one-click
                // password, and "0" and "1" are also copied into the sys values below.
                LoginMgr.Instance().SetAccountID(pendingReply.getString("0"));
                LoginMgr.Instance().SetPlayerID(pendingReply.getString("1"));
                LoginMgr.Instance().SetIsNewAccount(pendingReply.getString("2"));
                LoginMgr.Instance().SetOnClickPassword(pendingReply.getString("3"));
                // Records the service URL in use as the one that was logged into.
                LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
                LoginMgr.Instance().SetSysAccount(pendingReply.getString("0"));
                LoginMgr.Instance().SetSysPlayerID(pendingReply.getString("1"));

                // Key "4" is optional: when it is absent or JSON null, the stored password
                // versions keep their earlier values.
                if (!pendingReply.isNull("4"))
                {
                    LoginMgr.Instance().SetPasswordVersion(pendingReply.getString("4"));
                    LoginMgr.Instance().SetSysPasswordVersion(pendingReply.getString("4"));
                }

                UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
                UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
                UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());

                // ShowSuccessFrame is only ever set to true here, never cleared.
                if (LoginMgr.Instance().IsNewAccount())
                    LoginMgr.ShowSuccessFrame = true;

                UjLog.LogInfo("OneClick Password received");

                // Exactly one next step runs: a user-rule status request for platform 9, or a
                // direct login that passes the new-account flag.
                if (UjTools.IsAskUserRuleEnabled())
                {
                    LoginMgr.Instance().RequestUserRuleStatusInner(9, false, null);
                }
                else
                {
                    LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
                }
            }
            else
            {
                ServerErrorHandler.handleStatusError(pendingReply);
            }
        }
        catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void handleResponse()
    {
        handleLoginReply();
    }

    @Override
    public String prepareRequest()
    {
        // args must hold at least two entries, session then f; fewer throws
        // ArrayIndexOutOfBoundsException.
        String session = args[0];
        String fStr = args[1];

        JSONObject json = new JSONObject();

        try
        {
            json.put("cmd", noReplyCode);
            json.put("session", session);
            json.put("f", fStr);
            json.put("regid", "NOREGID");
        } catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return buildTransmitData(json);
    }
}
