/*
 * Handles a device-based login exchange: prepareRequest sends the command code with an id from
 * args[0] as the session, and handleResponse parses the server's JSON reply. A reply code of 56
 * goes to ServerErrorHandler. Any other code copies account, player, new-account flag and device
 * id from reply keys "0" to "3" into the LoginMgr singleton, as both current and Sys values. No
 * further login step is started from here.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;

public class DeviceLoginRequest extends BaseReplyHandler {

	String  resultCode = null;
	
	public DeviceLoginRequest(int seq) {

		super(seq);
	
		noReplyCode   = 43;
		pendingReplyCode = 45;
	}

	public void handleLoginReply() {

		try {	

			resultCode = pendingReply.getString("reply");
			// resultCode is parsed as an integer only for this check, and every value other than
			// 56 goes on to store the reply fields.
			if (Integer.parseInt(resultCode) == 56)
			{		
				ServerErrorHandler.handleReplyError(pendingReply);
				return;
			}			
			
			LoginMgr.Instance().SetAccountID( pendingReply.getString("0") );
			LoginMgr.Instance().SetPlayerID( pendingReply.getString("1") );
			LoginMgr.Instance().SetIsNewAccount( pendingReply.getString("2") );			
			LoginMgr.Instance().SetDeviceID( pendingReply.getString("3") );
			
			// 記錄此次登入的平台帳戶
			LoginMgr.Instance().SetSysAccount( pendingReply.getString("0") );
			LoginMgr.Instance().SetSysPlayerID( pendingReply.getString("1") );
			LoginMgr.Instance().SetSysDeviceID( pendingReply.getString("3") );

			UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
			UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
			UjLog.LogInfo("Reply_DeviceID : " + LoginMgr.Instance().DeviceID());
			UjLog.LogInfo("Reply_IsNewAccount : " + LoginMgr.Instance().IsNewAccount());

		} catch (JSONException e) {

			UjLog.LogErr(getClass().getSimpleName(), e);
		}			
	}	
	
	@Override
	public void handleResponse() {
	 
		handleLoginReply();	
	}
	@Override
	public void onError(String errorMsg) {
	}

	@Override
	public void onBadResponse(String url, int code) {				
	}
	
	@Override
	public String prepareRequest() {

		// args[0] must be filled before this runs, because it becomes the session value as is.
		String id  = this.args[0];

		JSONObject transmitData = new JSONObject();				
		
		try {			
			transmitData.put("cmd", noReplyCode);			
			transmitData.put("session", id);

		} catch (JSONException e) {			
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return buildTransmitData(transmitData);
	}
}
