/*
 * Queries mail status with only command 122 and the login session, and hands the whole reply to
 * MailVerify.UpdateStatusData without reading any field.
 */
package pribevan.marssdk.mail2;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class MailStatusRequest extends BaseReplyHandler {

	public MailStatusRequest(int agentId) {
		super(agentId);
		noReplyCode = 122;
		pendingReplyCode = 1221;
	}

	@Override
	public void handleResponse() {
		// No field is checked here; the raw pendingReply object is passed as is.
		MailVerify.Instance().UpdateStatusData(pendingReply);
	}

	@Override
	public String prepareRequest() {
		JSONObject data = new JSONObject();
		try {
			data.put("cmd", noReplyCode);
			data.put("session", LoginMgr.Instance().GetLoginSession());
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
