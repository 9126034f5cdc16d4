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
		m_CMD_ID = 113;
		m_NET_INFO = 1131;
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
		UjLog.LogWarn("OnServiceError, cmd = " + m_SrcID);
		reportError(41008);
	}

	@Override
	public void handleResponse() {
		try
		{
			int uStatus = Integer.parseInt(m_Reoply.getString("status"));
			// parsed but not used further
			int ujPlatformCode = 
					Integer.parseInt(m_Reoply.optString("ujPlatformCode", "-1"));

			if (uStatus == 0)
			{
				String productId = m_Reoply.getString("productId");
				String ujOrderId = m_Reoply.getString("ujOrderId");
				// purchaseToken is optional and defaults to "". orderListCount is required, so a
				// success reply without it is reported as 41005.
				String purchaseToken = m_Reoply.optString("purchaseToken", "");

				int orderListCount =
						m_Reoply.getInt("orderListCount");

				GoogleBillingManager.getInstance().onPurchaseFinished(
						uStatus,
						ujOrderId,
						productId,
						purchaseToken,
						orderListCount);
			}
			else
			{
				GoogleBillingManager.getInstance().onPurchaseFinished(
						uStatus,
						"",
						"",
						"",
						0);
			}
		}
		catch (JSONException e)
		{
			reportError(41005);
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String prepareRequest() {
		
		// Read outside the try in this order: signature, original JSON, payload, server,
		// character. A short array throws from prepareRequest.
		String signature = m_Future[0];
		String originalJsonData = m_Future[1];
		String developerPayload = m_Future[2];
		String ServerID = m_Future[3];
		String characterID = m_Future[4];
		
		JSONObject jData = new JSONObject();
		try
		{
			jData.put("cmd", m_CMD_ID);
			jData.put("session", LoginMgr.Instance().GetLoginSession());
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
	 * Error paths pass -1 as the order count, while a non-zero status reply passes 0.
	 */
	private void reportError(int errorCode)
	{
		GoogleBillingManager.getInstance().onPurchaseFinished(
				errorCode,
				"",
				"",
				"",
				-1);
	}

}
