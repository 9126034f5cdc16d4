/*
 * Builds a cancel request (action 27) from five positional args. It shares command codes 113 and
 * 1131 with the finish, verify and purchase requests, which differ only in the action value and
 * the fields sent. No reply data is read back, and the error callbacks end in an empty
 * reportError, so callers get no result from this request.
 */
package pribevan.marssdk.billing3;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

@Deprecated
public class OrderCancelRequest extends BaseReplyHandler {

	public OrderCancelRequest(int src) {
		super(src);
		noReplyCode = 113;
		pendingReplyCode = 1131;
	}

	@Override
	public void onError(String errMsg) {
		reportError(41006);
	}

	@Override
	public void onBadResponse(String szErrMsg, int errCode) {
		reportError(41007);
	}

	@Override
	public void onServiceError() {
		UjLog.LogWarn("OnServiceError, cmd = " + command);
		reportError(41008);
	}

	@Override
	public void handleResponse() {
	}

	@Override
	public String prepareRequest() {
		
		// Same five args values in the same order as the verify and finish requests. They are
		// read outside the try, so a short array throws.
		String signature = args[0];
		String originalJsonData = args[1];;
		String developerPayload = args[2];
		String serverId = args[3];;
		String characterId = args[4];;
		
		JSONObject jData = new JSONObject();
		try
		{
			jData.put("cmd", noReplyCode);
			jData.put("session", LoginMgr.Instance().GetLoginSession());
			// action 27 is what separates this request from the other requests sent on command
			// 113.
			jData.put("action", 27);
			jData.put("signature", signature);
			jData.put("originalJson", originalJsonData);
			jData.put("order", developerPayload);
			// pay_source is fixed at 1 rather than taken from args.
			jData.put("pay_source", 1);
			jData.put("serverId",serverId);
			jData.put("characterId",characterId);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return buildTransmitData(jData);
	}
	
	private void reportError(int errorCode)
	{
	}

}
