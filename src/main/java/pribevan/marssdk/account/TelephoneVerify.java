/*
 * Verifies a phone number with a code and, on success, finishes the login from the returned data.
 * prepareRequest sends the session, the code, the number, a fixed action 3 and "NOREGID".
 * handleReply sends result "0" on failure or "1" on success to the telephone-login platform. On
 * success it first stores the account and player ids, the new-account flag, an optional one-click
 * password and a password version. It then calls LoginByHashAccountId.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class TelephoneVerify extends BaseReplyHandler {

    public TelephoneVerify(int status) {
        super(status);
        noReplyCode = 109;
        pendingReplyCode = 110;
    }

    public void handleReply() {
        try {
            int status = Integer.parseInt(pendingReply.getString("status"));
            if (status != 0) {
                // A nonzero status sends only the "0" result; no ServerErrorHandler call is made
                // here.
                MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT, new String[]{"0"});
                return;
            }
            // The account fields are nested under "data", not at the top level of the reply.
            JSONObject reply = pendingReply.getJSONObject("data");

            LoginMgr.Instance().SetAccountID(reply.getString("0"));
            LoginMgr.Instance().SetPlayerID(reply.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(reply.getString("2"));

            // The one-click password is stored only when present and non-empty, so a blank value
            // keeps the earlier one.
            if (!reply.isNull("3") && !reply.getString("3").isEmpty())
                LoginMgr.Instance().SetOnClickPassword(reply.getString("3"));

            LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
            LoginMgr.Instance().SetSysAccount(reply.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(reply.getString("1"));
            if (!reply.isNull("4")){
                LoginMgr.Instance().SetPasswordVersion(reply.getString("4"));
                LoginMgr.Instance().SetSysPasswordVersion(reply.getString("4"));
            }
            // A new account sets the static ShowSuccessFrame flag, which ModifyPassword also reads
            // to choose frame 110.
            if (LoginMgr.Instance().IsNewAccount()) {
                LoginMgr.ShowSuccessFrame = true;
            }

            // The success result goes out before LoginByHashAccountId runs; a JSON failure earlier
            // sends neither result.
            MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT, new String[]{"1"});
            LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void handleResponse() {
        handleReply();
    }


    /**
     * Prepare request data
     */
    @Override
    public String prepareRequest(){
        // args must hold the session, the verify code and the phone number, in that order.
        String session = args[0];
        String verifyCode = args[1];
        String telephoneNumber = args[2];

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("cmd", noReplyCode);
            sendData.put("session", session);
            sendData.put("action", 3);
            sendData.put("verifyCode", verifyCode);
            sendData.put("telephoneNumber", telephoneNumber);
            sendData.put("regID", "NOREGID");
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
