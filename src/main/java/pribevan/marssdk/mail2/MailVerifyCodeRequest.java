/*
 * Submits a verification code as action 2 under the same command 121 and reply code 1211 that
 * MailSendCodeRequest uses, and passes the reply status to MailVerify.SendRequestBindResult.
 */
package pribevan.marssdk.mail2;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class MailVerifyCodeRequest extends BaseReplyHandler {

	public MailVerifyCodeRequest(int agentId) {
		super(agentId);
		noReplyCode = 121;
		pendingReplyCode = 1211;
	}

	@Override
	public void handleResponse() {
		try {
			// Only "status" is read; if it is absent, the JSONException is logged and no bind
			// result is reported.
			int status = Integer.parseInt(pendingReply.getString("status"));
	        MailVerify.Instance().SendRequestBindResult(status);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}
	
	@Override
	public String prepareRequest() {
		String code = args[0];
		
		JSONObject data = new JSONObject();
		try {
			data.put("cmd", noReplyCode);
			data.put("session", LoginMgr.Instance().GetLoginSession());
			data.put("action", 2);
			data.put("verifyCode", code);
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
