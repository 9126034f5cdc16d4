/*
 * Asks the server for the number of pending orders for a character and posts it to the game
 * through MarsMain.SendMessage. prepareRequest reads three args plus an optional fourth list mode
 * and stores the mode in a field that handleResponse reads later, so both calls must go through
 * the same instance. Mode 1 posts message 10 under "2", and also message 22 when the count is
 * above zero. Any other mode posts the platform's order-list message under "3". Errors and
 * non-zero statuses post nothing.
 */
package pribevan.marssdk.billing3;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.PribevanPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class OrderListRequest extends BaseReplyHandler{
	
	/**
	 * Stays 0 unless the fourth argument parses to some other integer.
	 */
	private int listMode = 0;
	
	public OrderListRequest(int src) {
		super(src);
		noReplyCode = 135;
		pendingReplyCode = 1351;
	}

	@Override
	public void onError(String errMsg) {
	}

	@Override
	public void onBadResponse(String szErrMsg, int errCode) {
	}

	@Override
	public void handleResponse() {
		try
		{
			int status = Integer.parseInt(
					pendingReply.getString("status"));
			
			// A missing count defaults to "0", which in mode 1 still sends message 10 but skips
			// message 22.
			String orderCount = 
					pendingReply.optString("orderListCount", "0");
			
			if (status == 0)
			{
				if (listMode != 1)
				{
					MarsMain.Instance().SendMessage(
							"3",
							PribevanPlatform.PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST,
							new String[] { orderCount });
				}
				else
				{
					MarsMain.Instance().SendMessage(
							"2", 
							"10", 
							new String[] { orderCount });

					// A non-numeric count throws here after message 10 has already gone out; the
					// broad catch below only logs it.
					int orderCountInt = Integer.parseInt(orderCount);
					if (orderCountInt > 0) 
					{
						MarsMain.Instance().SendMessage("2", "22",
								new String[] { orderCount });
		            }
				}
			}
		}
		catch (Exception e)
		{
			UjLog.LogErr(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public String prepareRequest() {
		
		JSONObject jData = new JSONObject();
		try
		{
			String serverId = "";
			String characterId = "";
			String characterName = "";
			
			int i = 0;
			serverId = getArg(i++);
			characterId = getArg(i++);
			characterName = getArg(i++);

			String listModeStr = getArg(i++, String.valueOf(0));
			// A non-numeric mode such as "x" falls back to 0 instead of failing the request.
			try 
			{
				listMode = Integer.parseInt(listModeStr);
			}
			catch (Exception e) 
			{
				listMode = 0;
			}

			// No action field is sent; the command code alone selects the list query.
			jData.put("cmd", noReplyCode);
			jData.put("session", LoginMgr.Instance().GetLoginSession());
			jData.put("serverID", serverId);
			jData.put("characterID", characterId);
			jData.put("characterName", characterName);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		catch (Exception e) 
		{
			UjLog.printStackTrace(e);
		}
		return buildTransmitData(jData);
	}

}
