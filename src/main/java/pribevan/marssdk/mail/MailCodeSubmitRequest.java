/*
 * Sends a mail verification code for the logged-in session and passes the server's numeric status
 * to MoJoyMailVerify as the bind result. It uses command 129 with action 2, the same command
 * MailVerifyRequest uses with action 1 to ask for a code.
 */
package pribevan.marssdk.mail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;
import pribevan.marssdk.rest.BaseReplyHandler;

public class MailCodeSubmitRequest extends BaseReplyHandler
{
    public MailCodeSubmitRequest(int tag)
    {
        super(tag);
        noReplyCode = 129;
        pendingReplyCode = 1291;
    }

    @Override
    public void handleResponse()
    {
        try
        {
            // The status arrives as a string, so it is parsed; a JSON error skips the result
            // callback and is only logged.
            int serverCode = Integer.parseInt(pendingReply.getString("status"));
            MoJoyMailVerify.Instance().SendRequestBindResult(serverCode);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onError(String errorMsg) {
    }

    @Override
    public String prepareRequest() {
        String verifyCode = args[0];
        JSONObject jsonRequest = new JSONObject();
        try {
            // noReplyCode doubles as the cmd field of the request.
            jsonRequest.put("cmd", noReplyCode);
            jsonRequest.put("session", LoginMgr.Instance().GetLoginSession());
            jsonRequest.put("action", 2);
            jsonRequest.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return buildTransmitData(jsonRequest);
    }

    @Override
    public void onBadResponse(String errorMessage, int resultCode)
    {
    }
}
