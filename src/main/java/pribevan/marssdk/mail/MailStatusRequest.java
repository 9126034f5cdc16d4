/*
 * Asks the server, with command 130 and the login session, for the mail verification status and
 * hands the whole reply object to MoJoyMailVerify.UpdateStatusData without reading any field
 * itself.
 */
package pribevan.marssdk.mail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;
import pribevan.marssdk.rest.BaseReplyHandler;

public class MailStatusRequest extends BaseReplyHandler
{
    public MailStatusRequest(int tag)
    {
        super(tag);
        noReplyCode = 130;
        pendingReplyCode = 1301;
    }

    @Override
    public void handleResponse()
    {
        MoJoyMailVerify.Instance().UpdateStatusData(pendingReply);
    }

    @Override
    public void onError(String errorMsg) {
    }

    @Override
    public String prepareRequest() {
        JSONObject jsonRequest = new JSONObject();
        try {
            // Only the command and session are sent; no mail address or code goes with this
            // request.
            jsonRequest.put("cmd", noReplyCode);
            jsonRequest.put("session", LoginMgr.Instance().GetLoginSession());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return buildTransmitData(jsonRequest);
    }

    @Override
    public void onBadResponse(String errorMessage, int resultCode) {
    }
}
