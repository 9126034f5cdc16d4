/*
 * Sends an order status request (command 115, action 2) and, on the reply, either moves
 * PurchaseManager's queue forward or reports failure to the game. A zero status calls
 * sendNextPurchase, so queued purchases go out one reply at a time. When no item is queued, it
 * first posts message 22 with the server's pending-order count if that count is positive. A
 * non-zero status clears the in-flight state when items remain and posts message 9 with the status
 * code.
 */
package pribevan.marssdk.billing3;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.billing2.PurchaseManager;
import pribevan.marssdk.rest.BaseReplyHandler;

public class OrderStatusRequest extends BaseReplyHandler{

	public OrderStatusRequest(int src) {
		super(src);
		noReplyCode = 115;
		pendingReplyCode = 116;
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
		try {
			int uStatus = Integer.parseInt(pendingReply.getString("status"));

			if (0 != uStatus)
			{
				// clearInFlight runs only while the manager still holds items.
				if (0 < PurchaseManager.getInstance().getItemCount())
                {
                    PurchaseManager.getInstance().clearInFlight();
                }

				// The status goes as a decimal string, so a status of 3 is sent as "3".
				MarsMain.Instance().SendMessage(
						"2",
						"9",
						new String[] { uStatus + "" });

			}
			else
			{
				// orderListCount is read only when no local purchase is queued, so a reply without
				// it passes whenever items remain.
				if (PurchaseManager.getInstance().getItemCount() <= 0)
				{
					String orderListCountStr = pendingReply.getString("orderListCount");

					int orderListCount = Integer.parseInt(orderListCountStr);

					if (orderListCount > 0)
					{
						MarsMain.Instance().SendMessage(
								"2",
								"22",
								new String[] { orderListCountStr });
					}
				}

				// Called whether or not message 22 went out, so the next queued purchase is sent
				// after each successful reply.
				PurchaseManager.getInstance().sendNextPurchase();
			}
			
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String prepareRequest() {
		JSONObject jData = new JSONObject();
		try
		{
			// args must hold five values in this order. Reads come before any put, so a short
			// array is logged and an empty jData still goes to buildTransmitData.
			String s_ServerID = args[0];
			String s_roleName = args[1];
			String s_characterName = args[2];
			String s_signature = args[3];
			String s_orignalJsonData = args[4];
			
			
			jData.put("cmd", noReplyCode);
			jData.put("session", LoginMgr.Instance().GetLoginSession());
			jData.put("action", 2);
			jData.put("serverID", s_ServerID);
			// characterID is filled from args[1], held here as s_roleName.
			jData.put("characterID", s_roleName);
			jData.put("characterName", s_characterName);
			jData.put("signature", s_signature);
			jData.put("originalJson",s_orignalJsonData);
			
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		} catch (ArrayIndexOutOfBoundsException e) {
			UjLog.printStackTrace(e);
		}
		return buildTransmitData(jData);
	}
	
	private void reportError(int errorCode)
	{
	}

}
