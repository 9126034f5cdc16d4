/*
 * Sends an order-info list under command 115 (action 1) and turns the reply's orderStateList into
 * two maps keyed by order id, one to the state and one to the designId. Both maps go together to
 * PurchaseManager.applyPurchase. A non-zero status returns without calling the manager, and the
 * error callbacks end in an empty reportError.
 */
package pribevan.marssdk.billing3;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.billing2.PurchaseManager;
import pribevan.marssdk.rest.BaseReplyHandler;

public class OrderStateQueryRequest extends BaseReplyHandler{

	public OrderStateQueryRequest(int src) {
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
		try
		{
			int uStatus = Integer.parseInt(pendingReply.getString("status"));
			// Any non-zero status stops here, so applyPurchase only sees successful replies.
			if (0 != uStatus)
			{
				return;
			}

			JSONObject oLists = pendingReply.getJSONObject("orderStateList");
			Iterator<String> iterator = oLists.keys();

			// Both maps are filled with the same keys, so a caller can look up the state and the
			// designId of one order together.
			Map<String,String> orderStateList = new HashMap<String,String>();
			Map<String,String> designIdList = new HashMap<String,String>();
			
			while(iterator.hasNext())
			{
				String key = iterator.next();

				// Each entry must be an object with state and designId. One missing field aborts
				// the whole loop, and no map is applied.
				JSONObject subObject = oLists.getJSONObject(key);
				String orderState = subObject.getString("state");
				String designId = subObject.getString("designId");

				orderStateList.put(key, orderState);
				designIdList.put(key, designId);
			}
			
			// An empty orderStateList still calls applyPurchase, with two empty maps.
			PurchaseManager manager = PurchaseManager.getInstance();
			manager.applyPurchase(orderStateList, designIdList);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String prepareRequest() {
		
		JSONObject jData = new JSONObject();
		
		try
		{
			// args[0] is sent unchanged under orderInfoList.
			String orderInfoList = args[0];
			
			jData.put("cmd", noReplyCode);
			jData.put("session", LoginMgr.Instance().GetLoginSession());
			// action 1 selects the state query under command 115, which the status request also
			// uses with action 2.
			jData.put("action", 1);
			jData.put("orderInfoList", orderInfoList);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			UjLog.printStackTrace(e);
		}
		return buildTransmitData(jData);
	}
	
	private void reportError(int errorCode)
	{
	}

}
