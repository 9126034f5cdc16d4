/*
 * Posts a mail address, the login session and the SDK language as action 1 of command 121. It then
 * copies the reply's status together with either the expiry time and prefix or the lock flags into
 * MailVerify.
 */
package pribevan.marssdk.mail2;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class MailSendCodeRequest extends BaseReplyHandler {

	public MailSendCodeRequest(int agentId) {
		super(agentId);
		noReplyCode = 121;
		pendingReplyCode = 1211;
	}

	@Override
	public void handleResponse() {
		try {
			int status = Integer.parseInt(pendingReply.getString("status"));
            int time = 0;
            // Status 0 carries an expiry time and a prefix. Both MailVerify's current prefix and
            // its cache are overwritten, and the resend time is reset.
            if(status == 0){
                time = Integer.parseInt(pendingReply.getString("verifyCodeExpiryTime"));
                
                //收到 MailVerifyCodeRes 可能從伺服器端更新 prefix, 此時客戶端也更新上去
                String prefix = pendingReply.getString("prefix");
                MailVerify.Instance().SetVerifyPrefix(prefix);
                MailVerify.SetPrefixCache(prefix);
                
                MailVerify.Instance().SetVerifyCodeResendTime();
            }
            else if(status == 4) {
                // The account has been locked.
            	int dailyLock = Integer.parseInt(pendingReply.getString("dailyLock"));
            	int lockForever = Integer.parseInt(pendingReply.getString("lockForever"));
            	MailVerify.Instance().SetDailyLockStatus(dailyLock);
            	MailVerify.Instance().SetAccountVerifyLockStatus(lockForever);
            }
			// This runs for every status. Any status other than 0 leaves time at 0, so the stored
			// expiry is cleared before the result is reported.
			MailVerify.Instance().SetVerifyCodeExpiryTime(time);
			MailVerify.Instance().SendRequestVerifyCodeResult(status);
		} catch (JSONException e) {
			// A missing field aborts everything above it, so neither the expiry time nor the
			// result reaches MailVerify.
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String prepareRequest() {
		// The caller supplies the address in args[0].
		String mail = args[0];
		
		JSONObject data = new JSONObject();
		try {
			data.put("cmd", noReplyCode);
			data.put("session", LoginMgr.Instance().GetLoginSession());
			data.put("action", 1);
			data.put("mail", mail);
			data.put("language_code", UjTools.GetSDKLanguage());
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		
		return buildTransmitData(data);
	}

	@Override
	public void onError(String errorMessage) {
	}

	@Override
	public void onBadResponse(String url, int status_code) {
	}

}
