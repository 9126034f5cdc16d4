/*
 * Requests a session key under command 0x5e, storing 0x5f as the pending reply code, with the
 * login session attached. The key is handed to DSSManager only when the reply status is "0".
 */
package pribevan.marssdk.request;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class SessionKeyRequest extends BaseReplyHandler {
    public SessionKeyRequest(int convId) { super(convId);  noReplyCode = 0x5e; pendingReplyCode = noReplyCode + 1; }

    @Override
    public void handleResponse() {

        try {
            // The status arrives as a string and is parsed to an int; a non-numeric value throws a
            // NumberFormatException, which is not caught. Any nonzero status leaves the stored key
            // unchanged.
            if (Integer.parseInt(pendingReply.getString("status")) != 0) {
                return;
            }

            String sk = pendingReply.getString("sessionKey");
            DSSManager.Instance().SetSessionKey(sk);

        } catch (org.json.JSONException e) {
            // A missing status or sessionKey is only logged.
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

    }

    @Override
    public String prepareRequest() {
        JSONObject data = new JSONObject();

        try {

            data.put("cmd", this.noReplyCode);
            data.put("session", LoginMgr.Instance().GetLoginSession());

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(data);
    }


    @Override
    public void onError(String msg) {

    }

    @Override
    public void onBadResponse(String status, int code) {

    }
}
