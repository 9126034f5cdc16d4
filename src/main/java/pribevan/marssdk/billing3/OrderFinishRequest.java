/*
 * Sends a finish request (action 23) on command 113 from five positional args and forwards the
 * outcome to GoogleBillingManager's onVerifyPurchaseResponse. A success, a non-zero status, each
 * error callback and a reply with a missing field each lead to one such call. The last argument
 * tells the cases apart: the server's order count on success, 0 on a non-zero status, and -1 on
 * local errors.
 */
package pribevan.marssdk.billing3;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.billing2.GoogleBillingManager;
import pribevan.marssdk.rest.BaseReplyHandler;

public class OrderFinishRequest extends BaseReplyHandler{

	public OrderFinishRequest(int src) {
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
		try
		{
			// status comes as a string and is parsed; 0 is the only value that reads the order
			// fields.
			int uStatus = Integer.parseInt(pendingReply.getString("status"));
			// parsed but not used further
			int ujPlatformCode = 
					Integer.parseInt(pendingReply.optString("ujPlatformCode", "-1"));

			if (uStatus == 0)
			{
				String productId = pendingReply.getString("productId");
				String ujOrderId = pendingReply.getString("ujOrderId");
				// purchaseToken may be absent and then goes on as an empty string. productId,
				// ujOrderId and orderListCount are required, so a missing one lands in the catch
				// below.
				String purchaseToken = pendingReply.optString("purchaseToken", "");

				int orderListCount =
						pendingReply.getInt("orderListCount");

				GoogleBillingManager.getInstance().onVerifyPurchaseResponse(
						uStatus,
						ujOrderId,
						productId,
						purchaseToken,
						orderListCount);
			}
			else
			{
				// A non-zero status is forwarded unchanged with empty ids and a count of 0, unlike
				// the -1 that reportError uses.
				GoogleBillingManager.getInstance().onVerifyPurchaseResponse(
						uStatus,
						"",
						"",
						"",
						0);
			}
		}
		catch (JSONException e)
		{
			// A reply missing a required field is reported as 41005 before logging, so the billing
			// manager still gets a callback.
			reportError(41005);
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String prepareRequest() {
		
		String signature = args[0];
		String originalJsonData = args[1];
		String developerPayload = args[2];
		String ServerID = args[3];
		String characterID = args[4];
		
		JSONObject jData = new JSONObject();
		try
		{
			jData.put("cmd", noReplyCode);
			jData.put("session", LoginMgr.Instance().GetLoginSession());
			// action 23 marks this as the finish step among the requests sent on command 113.
			jData.put("action", 23);
			jData.put("signature", signature);
			jData.put("originalJson", originalJsonData);
			jData.put("order", developerPayload);
			jData.put("pay_source", 1);
			jData.put("serverId",ServerID);
			jData.put("characterId",characterID);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return buildTransmitData(jData);
	}
	
	/**
	 * Local failures reuse the status slot for the error code and pass -1 as the count.
	 */
	private void reportError(int errorCode)
	{
		GoogleBillingManager.getInstance().onVerifyPurchaseResponse(
				errorCode,
				"",
				"",
				"",
				-1);
	}

}
