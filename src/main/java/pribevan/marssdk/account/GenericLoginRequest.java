/*
 * Runs a generic platform login keyed by an id: prepareRequest builds a comma-joined session from
 * the id, platform type and language, and handleResponse parses the reply into LoginMgr and then
 * moves the login on. Only a reply with status 0 stores data. The follow-up is either the
 * user-rule request, when that is enabled and the login came from the UI, or LoginByHashAccountId.
 * platformType is shared state set in prepareRequest and parsed in both reply methods, so
 * prepareRequest must run first on the same instance.
 */
package pribevan.marssdk.account;

import android.net.Uri;

import com.facebook.Profile;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;

public class GenericLoginRequest extends BaseReplyHandler {
	
	String  platformId = null;
	/**
	 * The -1 default keeps handleResponse from continuing if parsing fails before status is read.
	 */
	private int status = -1;
	private String platformType;
	
	public GenericLoginRequest(int seq) {
		super(seq);
	
		noReplyCode   = 132;
		pendingReplyCode = 1321;		

	}

	public void handleLoginReply() {	

		try {						
			status   = Integer.parseInt(pendingReply.getString("status"));
			
			if(status!=0){
				ServerErrorHandler.handleStatusError(pendingReply);				
				return;
			}
			
			LoginMgr.Instance().SetAccountID( pendingReply.getString("0") );
			LoginMgr.Instance().SetPlayerID( pendingReply.getString("1") );
			LoginMgr.Instance().SetIsNewAccount( pendingReply.getString("2") );
			
			// Keys "3" and "5" are optional. The password is taken only when it is non-null and
			// non-empty, and the password version only when it is non-null.
			if ( !pendingReply.isNull("3") && !pendingReply.getString("3").equals(""))
			{
				LoginMgr.Instance().SetOnClickPassword( pendingReply.getString("3") );
			}
			
			this.platformId = pendingReply.getString("platformId");
			
			// 記錄此次登入的遊戲伺服器
			LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
			
			// 記錄此次登入的平台帳戶
			LoginMgr.Instance().SetSysAccount( pendingReply.getString("0") );
			LoginMgr.Instance().SetSysPlayerID( pendingReply.getString("1") );
			
			// New accounts switch off the static success-frame flag before the follow-up login
			// starts.
			if(LoginMgr.Instance().IsNewAccount())
			{
				LoginMgr.ShowSuccessFrame = false;
			}
			// Only platform type 1 triggers the profile copy in syncFacebookProfile.
			this.syncFacebookProfile(Integer.parseInt(this.platformType));
			
			// 紀錄密碼版本
			if( !pendingReply.isNull("5") ){
				LoginMgr.Instance().SetPasswordVersion( pendingReply.getString("5") );
				LoginMgr.Instance().SetSysPasswordVersion( pendingReply.getString("5") );
			}
	
			
			UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
			UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
			UjLog.LogInfo("OneClick Password : [hidden]");
			UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());

		} catch (JSONException e) {

			UjLog.LogErr(getClass().getSimpleName(), e);
		}		
	}		
	
	@Override
	public void handleResponse() {
	 
		handleLoginReply();	
		
		if (status == 0)
		{	
			if ( UjTools.IsAskUserRuleEnabled() && LoginMgr.Instance().IsLoginUI())
			{
				// UI登入且顯示服務條欵
				//去顯示服務條欵的流程
				LoginMgr.Instance().RequestUserRuleStatusInner(Integer.valueOf(platformType), true, null);
			}
			else
			{
				LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
			}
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

		String id  	  = this.args[0];
		this.platformType = this.args[1];
    String         lang 	  = this.args[2];   

		JSONObject transmitData = new JSONObject();		
		
		try {
			
			transmitData.put("cmd", noReplyCode);			
			
			// An id "u7", type "1" and lang "en" produce "u7,1,1,NOREGID,en".
			transmitData.put("session", id+","+ platformType+","+"1"+",NOREGID,"+lang);

		} catch (JSONException e) {			
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return buildTransmitData(transmitData);
	}
	
	/**
	 * Reads the current SDK profile for platform 1 and copies its name, id and a 960x960 picture
	 * URI into FacebookPlatform as current and Sys values. A null profile or a null URI skips the
	 * matching part.
	 */
	private void syncFacebookProfile(int plf) {

		if( plf == 1 )
		{
			Profile pfl = Profile.getCurrentProfile();
			if( pfl != null )
			{
				FacebookPlatform.Instance().SetFacebookDisplayName(pfl.getName());
				FacebookPlatform.Instance().SetSysFacebookDisplayName(pfl.getName());
				FacebookPlatform.Instance().SetFacebookUID(pfl.getId());
				FacebookPlatform.Instance().SetSysFacebookUID(pfl.getId());
				Uri uri = pfl.getProfilePictureUri(960, 960);
				if( uri != null )
				{
					FacebookPlatform.Instance().SetFacebookPhotoUri(uri.toString());
					FacebookPlatform.Instance().SetSysFacebookPhotoUri(uri.toString());
				}
			}
		}
		
	}
}
