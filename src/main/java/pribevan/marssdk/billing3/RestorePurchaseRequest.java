/*
 * Asks the server (command 57) for the products a character already holds, sending the app's
 * package name, a key and a country code, and returns them to
 * GoogleBillingManager.onAllProductIdResponse. On status 0 it collects the values of list and
 * s_list into two lists and the optional unc_list into a map. Any other status passes on with
 * empty collections. Transport and bad-response errors make no callback.
 */
package pribevan.marssdk.billing3;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.billing2.GoogleBillingManager;
import pribevan.marssdk.rest.BaseReplyHandler;

public class RestorePurchaseRequest extends BaseReplyHandler {

	public RestorePurchaseRequest(int src) {
		super(src);
		noReplyCode = 57;
		pendingReplyCode = 58;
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
			int uStatus = Integer.parseInt(pendingReply.getString("status"));

			ArrayList<String> productIdList = new ArrayList<String>();
			ArrayList<String> designIdList = new ArrayList<String>();

			HashMap<String, String> orderList = new HashMap<String, String>();

			if (0 == uStatus)
			{
				// list and s_list are required; if either is missing, the method throws and no
				// callback is made. unc_list is optional.
				JSONObject oLists = pendingReply.getJSONObject("list");
				JSONObject oDesigns = pendingReply.getJSONObject("s_list");
				JSONObject oUjOrderId = pendingReply.optJSONObject("unc_list");
				{
					// The keys are dropped and only the values are kept, in the order that keys()
					// returns them.
					Iterator<String> iterator = oLists.keys();
					while(iterator.hasNext())
					{
						productIdList.add(oLists.getString(iterator.next()));
					}
				}
				{
					Iterator<String> iterator = oDesigns.keys();
					while(iterator.hasNext())
					{
						designIdList.add(oDesigns.getString(iterator.next()));
					}
				}
				// A missing unc_list leaves orderList empty instead of failing.
				if (null != oUjOrderId)
				{
					Iterator<String> iterator = oUjOrderId.keys();
					while(iterator.hasNext())
					{
						String nKey = iterator.next();
						// Unlike the two lists, this map keeps each key with its value.
						orderList.put(nKey, oUjOrderId.getString(nKey));
					}
				}
			}


			// Runs for any parsed status, so a non-zero status still reaches the manager, with
			// empty collections.
			GoogleBillingManager.getInstance().onAllProductIdResponse(uStatus,
					productIdList,
					designIdList,
					orderList
			);

		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

	}

	@Override
	public String prepareRequest() {
		// Five values are read outside the try, so a short args throws instead of being
		// logged.
		String s_publicKey = args[0];
		String iso = args[1];
		String ServerID = args[2];
		String  characterID = args[3];
		String characterName = args[4];

		JSONObject jData = new JSONObject();
		try
		{
			jData.put("cmd", noReplyCode);
			jData.put("session", LoginMgr.Instance().GetLoginSession());
			// The package name comes from the running app's context, not from args.
			jData.put("packageName", MarsMain.Instance().GetContext().getPackageName());
			jData.put("googleRSAKey", s_publicKey);
			jData.put("country", iso);
			jData.put("serverID", ServerID);
			jData.put("characterID", characterID);
			jData.put("characterName", characterName);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return buildTransmitData(jData);
	}

}
