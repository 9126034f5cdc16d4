/*
 * Sends a pass code and applies the server's verdict, in the same way as the binding check but
 * without marking the phone bound. The request carries cmd 92, action 2, the session and args[0]
 * as the code; it shares cmd 92 with VerifyCodeRequest, which sends action 1. A status of 0 stores
 * passTime, sets the code expiry to 0, sends the verify status and reports through
 * SendRequestPassResult. A failure is also reported, unless canTryAgain is 0, which cancels the
 * code and returns.
 */
package pribevan.marssdk.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class TelephonePassRequest extends BaseReplyHandler {
    public TelephonePassRequest(int rid) {
        super(rid);
        noReplyCode = 92;
        pendingReplyCode = 93;
    }

    @Override
    public void handleResponse() {
        try {
            int status = Integer.parseInt(pendingReply.getString("status"));
            int passTime = 0;
            // Defaults to 1, so a failure without "canTryAgain" is still reported.
            int canRetry = 1;
            if(status == 0) {
                passTime = Integer.parseInt(pendingReply.getString("passTime"));
                TelephoneVerify.Instance().SetPassTime(passTime);
                TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);
                TelephoneVerify.Instance().SendTelephoneVerifyStatus();
            } else {
                if(pendingReply.has("canTryAgain")){
                    canRetry = Integer.parseInt(pendingReply.getString("canTryAgain"));
                }
                // With canTryAgain 0, the verify code is cancelled and SendRequestPassResult is
                // skipped.
                if(canRetry == 0){
                    TelephoneVerify.Instance().CancelVerifyCode();
                    return;
                }
            }
            // Reached on success and on a failure that may still be retried.
            TelephoneVerify.Instance().SendRequestPassResult(status);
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
        String code = args[0];//pass code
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
