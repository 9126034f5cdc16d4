/*
 * Asks the server to send a verification code to a mail address, using command 129 with action 1
 * and the SDK language, then applies the reply to MoJoyMailVerify. Status 0 stores the code's
 * expiry time and prefix and sets the resend time; status 4 stores the daily and permanent lock
 * flags. A reply that parses ends by setting the expiry and reporting the status.
 */
package pribevan.marssdk.mail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;
import pribevan.marssdk.rest.BaseReplyHandler;

public class MailVerifyRequest extends BaseReplyHandler {
    public MailVerifyRequest(int tag) {
        super(tag);
        noReplyCode = 129;
        pendingReplyCode = 1291;
    }

    @Override
    public void handleResponse() {
        try {
            int serverCode = Integer.parseInt(pendingReply.getString("status"));
            // Stays 0 for any status other than 0, so in those cases SetVerifyCodeExpiryTime
            // receives 0.
            int expiryTime = 0;
            if (serverCode == 0) {
                //取得驗證碼有效時間
                expiryTime = Integer.parseInt(pendingReply.getString("verifyCodeExpiryTime"));
                //取得驗證碼前綴
                String verifyPrefix = pendingReply.getString("prefix");
                //設定驗證碼前綴
                MoJoyMailVerify.Instance().SetVerifyPrefix(verifyPrefix);
                //緩存驗證碼前綴
                MoJoyMailVerify.SetPrefixCache(verifyPrefix);

                //設定驗證碼重發時間
                MoJoyMailVerify.Instance().SetVerifyCodeResendTime();
            } else if (serverCode == 4) {
                // Both lock values come as strings and are parsed to ints before being stored.
                int dailyLock = Integer.parseInt(pendingReply.getString("dailyLock"));
                int lockForever = Integer.parseInt(pendingReply.getString("lockForever"));
                //設定帳號當日鎖定狀態
                MoJoyMailVerify.Instance().SetDailyLockStatus(dailyLock);
                //設定帳號永久鎖定狀態
                MoJoyMailVerify.Instance().SetAccountVerifyLockStatus(lockForever);
            }
            //設定驗證碼有效期限
            MoJoyMailVerify.Instance().SetVerifyCodeExpiryTime(expiryTime);

            //驗證碼發放流程結果
            MoJoyMailVerify.Instance().SendRequestVerifyCodeResult(serverCode);
        } catch (JSONException e) {
            // A missing field, such as prefix on status 0, lands here and skips the result
            // callback.
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onError(String errorMsg) {
    }

    @Override
    public String prepareRequest() {
        // args[0] is taken as the mail address.
        String mail = args[0];
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("cmd", noReplyCode);
            jsonRequest.put("session", LoginMgr.Instance().GetLoginSession());
            jsonRequest.put("action", 1);
            jsonRequest.put("mail", mail);
            jsonRequest.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return buildTransmitData(jsonRequest);
    }

    @Override
    public void onBadResponse(String errorMessage, int resultCode) {
    }
}
