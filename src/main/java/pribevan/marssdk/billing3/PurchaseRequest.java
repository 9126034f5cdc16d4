/*
 * Builds a purchase request (action 22) on command 113 from six args. It adds a c_status field to
 * the fields that the verify and finish requests send. Nothing is read from the reply, and the
 * error callbacks end in an empty reportError.
 */
package pribevan.marssdk.billing3;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

@Deprecated
public class PurchaseRequest extends BaseReplyHandler {
	
	public PurchaseRequest(int src) {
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
		
		// Six args values are read outside the try, so a shorter array throws out of this
		// method instead of being logged.
		String orignalJsonData = args[0];
		String developerPayload = args[1];
		String cStatus = args[2];
		String ServerID = args[3];
		String characterID = args[4];
		// signature is the last arg here, while the verify, finish and cancel requests take it
		// first.
		String signature = args[5];
		
		JSONObject jData = new JSONObject();
		try
		{
			jData.put("cmd", noReplyCode);
			jData.put("session", LoginMgr.Instance().GetLoginSession());
			jData.put("action", 22);
			jData.put("originalJson", orignalJsonData);
			jData.put("order", developerPayload);
			// c_status is sent exactly as given in the third arg, as a string.
			jData.put("c_status", cStatus);
			jData.put("pay_source", 1);
			jData.put("serverId",ServerID);
			jData.put("characterId",characterID);
			jData.put("signature", signature);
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
