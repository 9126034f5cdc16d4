/*
 * Asks for the phone-verify status with cmd 88 and the login session only. The whole reply object
 * is handed to TelephoneVerify.UpdateStatusData without being read here; errors and bad responses
 * are left unhandled.
 */
package pribevan.marssdk.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class TelephoneStatusRequest extends BaseReplyHandler {
    public TelephoneStatusRequest(int rid) {
        super(rid);
        noReplyCode= 88;
        pendingReplyCode = 89;
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onBadResponse(String detail, int status) {

    }

    @Override
    public void handleResponse() {
        // No field is parsed here, so nothing in this method can throw JSONException.
        TelephoneVerify.Instance().UpdateStatusData(pendingReply);
    }

    @Override
    public String prepareRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", noReplyCode);
            object.put("session", LoginMgr.Instance().GetLoginSession());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(object);
    }
}
