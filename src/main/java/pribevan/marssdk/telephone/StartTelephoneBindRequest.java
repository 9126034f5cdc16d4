/*
 * Starts binding a phone number and passes the server's answer to TelephoneVerify. The request
 * carries cmd 90, action 1, the number from args[0], the session and the SDK language. On reply,
 * status and an optional platformCode go to HandleVerifyCodeResult; when status is 0, the code
 * expiry time is stored and the verify status is sent before that call.
 */
package pribevan.marssdk.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class StartTelephoneBindRequest extends BaseReplyHandler {
    public StartTelephoneBindRequest(int rid) {
        super(rid);
        noReplyCode= 90;
        pendingReplyCode = 91;
    }
    @Override
    public void onError(String msg) {

    }

    @Override
    public void onBadResponse(String detail, int status) {

    }

    @Override
    public void handleResponse() {
        try {
            UjLog.LogDebug("RequestStartTelephoneBind");
            // status arrives as text and is parsed to an int.
            int status = Integer.parseInt(pendingReply.getString("status"));
            // Stays empty when the reply has no platformCode.
            String code = "";
            if(pendingReply.has("platformCode")){
                code = pendingReply.getString("platformCode");
            }
            // Expiry is read only on success, where "verifyCodeExpiryTime" must be present; a
            // failure status goes straight to HandleVerifyCodeResult.
            if(status == 0) {
                int expiryTime = Integer.parseInt(pendingReply.getString("verifyCodeExpiryTime"));
                TelephoneVerify.Instance().SetVerifyCodeExpiryTime(expiryTime);
                TelephoneVerify.Instance().SendTelephoneVerifyStatus();
            }
            TelephoneVerify.Instance().HandleVerifyCodeResult(status, code);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public String prepareRequest() {
        // The phone number comes from args[0], which the caller must set.
        String phoneNumber = args[0];
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", noReplyCode);
            object.put("session", LoginMgr.Instance().GetLoginSession());
            object.put("action", 1);
            object.put("telephoneNumber", phoneNumber);
            object.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(object);
    }
}
