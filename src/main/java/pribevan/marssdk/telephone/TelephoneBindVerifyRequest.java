/*
 * Sends the code typed for a phone binding and applies the server's verdict. The request carries
 * cmd 90, action 2, the session and args[0] as the code. A status of 0 stores passTime, marks the
 * phone bound, sets the code expiry to 0 and sends the verify status, then SendBindResult reports
 * 0. Any other status is reported the same way unless canTryAgain is 0, in which case the code is
 * cancelled and nothing is reported.
 */
package pribevan.marssdk.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class TelephoneBindVerifyRequest extends BaseReplyHandler {
    public TelephoneBindVerifyRequest(int rid) {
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
            int status = Integer.parseInt(pendingReply.getString("status"));
            int passTime = 0;
            // Defaults to 1, so a failed reply without "canTryAgain" is still reported through
            // SendBindResult.
            int canRetry = 1;
            if(status == 0) {
                passTime = Integer.parseInt(pendingReply.getString("passTime"));
                TelephoneVerify.Instance().SetPassTime(passTime);
                TelephoneVerify.Instance().SetBindStatus(true);
                TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);
                TelephoneVerify.Instance().SendTelephoneVerifyStatus();
            } else {
                if(pendingReply.has("canTryAgain")){
                    canRetry = Integer.parseInt(pendingReply.getString("canTryAgain"));
                }
                // Only an explicit 0 ends the attempt; the early return means SendBindResult never
                // runs for this case.
                if(canRetry == 0){
                    TelephoneVerify.Instance().CancelVerifyCode();
                    return;
                }
            }
            // Reached on success and on a failure that may still be retried, with the raw status
            // passed along.
            TelephoneVerify.Instance().SendBindResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public String prepareRequest() {
        // The code to verify comes from args[0], which the caller must set.
        String code = args[0];
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", noReplyCode);
            object.put("session", LoginMgr.Instance().GetLoginSession());
            object.put("action", 2);//verify
            object.put("verifyCode", code);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(object);
    }
}
