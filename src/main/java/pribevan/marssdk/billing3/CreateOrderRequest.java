/*
 * Builds a create-order request from eight positional args and hands the server's reply, or a
 * fixed error code, to PlatformMgr's OnCreateUjOrder. prepareRequest must run first, because it
 * sets platformCode from the platform argument, and both handleResponse and reportError pass that
 * code back. If prepareRequest stops before setting it, the code stays at the int default of 0. On
 * status 0 the reply's order id and three further strings go along; on any other status empty
 * strings go instead. Transport failures map to 41006, bad responses to 41007 and service errors
 * to 41008.
 */
package pribevan.marssdk.billing3;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.PlatformMgr;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class CreateOrderRequest extends BaseReplyHandler {
	/**
	 * Set from the platform argument in prepareRequest and read by every callback that reports
	 * back; it is 0 until then.
	 */
	private int platformCode;
	public CreateOrderRequest(int src) {
		super(src);
		noReplyCode = 124;
		pendingReplyCode = 1241;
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
			// status is sent as a string and parsed here, so "0" becomes 0 and selects the success
			// branch below.
			int status = Integer.parseInt(pendingReply.getString("status"));
			String ujOrderId = "";
			String productId = "";
			String obfuscatedProfileId = "";
			String obfuscatedAccountId = "";
			
			// Only a zero status reads the order fields. Other statuses pass their code through
			// with empty strings, so the receiver still gets the same four-part call.
			if (status == 0)
			{
				ujOrderId = pendingReply.getString("ujOrderId");
				productId = pendingReply.getString("productId");
				obfuscatedProfileId = pendingReply.getString("ObfuscatedProfileId");
				obfuscatedAccountId = pendingReply.getString("ObfuscatedAccountId");
			}

			// The extra array is ordered product id, then profile id, then account id, exactly as
			// read from the reply.
			PlatformMgr.Instance().
					OnCreateUjOrder(
							platformCode, 
							status, 
							ujOrderId, 
							new String[]{productId, obfuscatedProfileId, obfuscatedAccountId});		}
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
			int i = 0;
			// Eight args values in this order. A short array is logged, and the empty jData
			// still goes to buildTransmitData.
			String pcode          = args[i++];
			String serverId       = args[i++];
			String characterId    = args[i++];
			String characterName  = args[i++];
			String extraInfo      = args[i++];
			String paySource      = args[i++];
			String platform       = args[i++];
			String customObj      = args[i++];
			
			jData.put("cmd", noReplyCode);
			jData.put("session", LoginMgr.Instance().GetLoginSession());
			jData.put("action", 30);
			// designId is sent as a number parsed from pcode, so "1001" becomes 1001; the other
			// fields go as strings.
			jData.put("designId", Integer.valueOf(pcode));
			jData.put("serverID", serverId);
			jData.put("characterID", characterId);
			jData.put("characterName", characterName);
			jData.put("extraInformation", extraInfo);
			jData.put("paySource", paySource);
			jData.put("platform", platform);
			jData.put("customObj", customObj);	
			
			// Saved after all puts so that handleResponse and reportError report against the
			// platform this request was made for.
			platformCode = Integer.valueOf(platform);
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
	
	/**
	 * Reports a failure with the error code in the status slot, an empty order id and an empty
	 * array.
	 */
	private void reportError(int errorCode)
	{
		PlatformMgr.Instance().
				OnCreateUjOrder(
						platformCode,
						errorCode, 
						"", 
						new String[]{});
	}

}
