/*
 * Asks the server to issue a verification code, sending cmd 92, action 1, the session and the SDK
 * language but no phone number. The reply is handled as in StartTelephoneBindRequest: status and
 * an optional platformCode go to TelephoneVerify.HandleVerifyCodeResult, and only on status 0 are
 * the expiry time stored and the verify status sent first.
 */
package pribevan.marssdk.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class VerifyCodeRequest extends BaseReplyHandler {
    public VerifyCodeRequest(int rid) {
        super(rid);
        noReplyCode= 92;
        pendingReplyCode = 93;
    }

    @Override
    public void handleResponse() {
        try {
            // status arrives as text and is parsed to an int.
            int status = Integer.parseInt(pendingReply.getString("status"));
            String code = "";
            if(pendingReply.has("platformCode")){
                code = pendingReply.getString("platformCode");
            }
            // "verifyCodeExpiryTime" is read only when status is 0, and it is stored before the
            // result is handled.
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
    public void onError(String msg) {

    }

    @Override
    public void onBadResponse(String detail, int status) {

    }

    @Override
    public String prepareRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", noReplyCode);
            object.put("session", LoginMgr.Instance().GetLoginSession());
            // Action 1 asks for a code, while TelephonePassRequest sends action 2 under the same
            // cmd.
            object.put("action", 1);
            object.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(object);
    }
}
