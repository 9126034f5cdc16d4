/*
 * Handles a one-click login: prepareRequest sends the id, a game code and a fixed NOREGID marker,
 * and handleResponse parses the reply and then, only on success, calls
 * LoginMgr.LoginByHashAccountId. handleLoginReply records the outcome in loginSucceeded. That flag
 * stays false on a nonzero status, on a platformId other than 9, or on a JSON error before the
 * last step.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;

public class OneClickLoginRequest extends BaseReplyHandler {
	
	String  platformId = null;
	int              status;
	boolean          loginSucceeded = false;
	
	public OneClickLoginRequest(int seq) {
		super(seq);
	
		noReplyCode   = 40;
		pendingReplyCode = 42;		

	}

	public void handleLoginReply() {	

		try {			
			
			// Reset first, so a reused instance cannot carry a true value from an earlier reply
			// into handleResponse.
			loginSucceeded = false;
			status   = Integer.parseInt(pendingReply.getString("status"));
			
			// A nonzero status goes to the error handler and processing stops there.
			if(status!=0)
			{
				ServerErrorHandler.handleStatusError(pendingReply);	
				return;
			}
			
			this.platformId = pendingReply.getString("platformId");
			
			// A reply whose platform id is not 9 is logged and dropped without touching LoginMgr.
			if(Integer.parseInt(platformId) != 9)
			{
				UjLog.LogErr("NG... platform is not onclick (platformID = " + platformId + ")");
				return;
			}
			else
			{	
				LoginMgr.Instance().SetAccountID( pendingReply.getString("0") );
				LoginMgr.Instance().SetPlayerID( pendingReply.getString("1") );
				LoginMgr.Instance().SetIsNewAccount( pendingReply.getString("2") );
				
				// 記錄此次登入的遊戲伺服器
				LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
				
				// 記錄此次登入的平台帳戶
				LoginMgr.Instance().SetSysAccount( pendingReply.getString("0") );
				LoginMgr.Instance().SetSysPlayerID( pendingReply.getString("1") );

				UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
				UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
				UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
				// Set last, so a JSONException while reading any field above leaves it false and
				// no follow-up login runs.
				loginSucceeded = true;
			}
				

		} catch (JSONException e) {

			UjLog.LogErr(getClass().getSimpleName(), e);
		}		
	}		
	
	@Override
	public void handleResponse() {
	 
		handleLoginReply();	
		
		{	
			// Called only after handleLoginReply stored account data from a successful reply.
			if(loginSucceeded)
				LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
		}
	
	}
	@Override
	public void onError(String errorMsg) {	 	
	}

	@Override
	public void onBadResponse(String url, int code) {				
	}
	
	@Override
	public String prepareRequest() {

		// args[0] is sent as session and args[1] as f, so both must be present.
		String id       = this.args[0];
		String gameCode = this.args[1];        

		JSONObject transmitData = new JSONObject();		
		
		try {

			transmitData.put("cmd", noReplyCode);
			transmitData.put("session", id);
			transmitData.put("f", gameCode);
			transmitData.put("regid", "NOREGID");

		} catch (JSONException e) {			
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return buildTransmitData(transmitData);
	}
}
