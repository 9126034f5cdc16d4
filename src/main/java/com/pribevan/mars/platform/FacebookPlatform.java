/*
 * Connects the game's Facebook features to FacebookManager and LoginMgr through a singleton
 * created on first use. Its instance side handles login and results, and static helpers cover
 * binding, login, sharing, event logging and stored profile data. Profile getters read PrefsStore
 * first and, when MarsDefine.USE_SYSTEM_DATA is set, prefer a non-empty SystemSetting value.
 * Results come back as a string id plus a String[] through DoMessageProcess, which looks the id up
 * in a reflective method table built in the constructor and forwards to the static Callback.
 * Callback must be assigned before results arrive, or they are only logged.
 */
package com.pribevan.mars.platform;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.net.NetworkManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.facebook.FacebookManager;
import pribevan.marssdk.facebook.FacebookPrefs;
import pribevan.marssdk.facebook.FacebookUser;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.storage.SystemSetting;

public class FacebookPlatform extends BasePlatform {
    public static String LOGIN_API              = "Login";
    public static String FRIENDLIST_API         = "FriendList";
    public static String SHARER_API             = "Sharer";
    public static String SHAREPHOTO_API         = "SharePhoto";
	public static String SEND_REQUEST_DATA_API	= "Send_Request_Data";
	public static String SEND_GAME_REQUEST_API	= "Send_Game_Request";
	public static String DELETE_REQUEST_API		= "Delete_Request";
	public static String REQUEST_PERMISSION_API = "Request_Pemissions";
	
	/**
	 * Result ids that DoMessageProcess receives; the constructor maps each one to its MsgProcess
	 * handler.
	 */
	public static String FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG = "3";
    
    public interface MessageProcess{
    	public void doFacebookCallbackOnSuccess(String[] args);
		public void doFacebookCallbackOnCancel(String[] args);
		public void doFacebookCallbackOnError(String[] args);
    }
    /**
     * Receiver for all three result kinds; while it is null the MsgProcess handlers log an error
     * and drop the data.
     */
    public static MessageProcess Callback = null;
    
    private static FacebookPlatform instance = null;
    
    /**
     * Maps a result id to its handler and is filled once in the constructor;
     * Collections.synchronizedMap serializes the individual get and put calls.
     */
    private Map<String, Method> callbackMethods = Collections.synchronizedMap(new HashMap<String, Method>());
	/**
	 * Holds the requests from the last SetFacebookRequestDate call and is handed out as is by
	 * GetFacebookRequestDataList.
	 */
	private ArrayList<FacebookUser> requestDataList = new ArrayList<FacebookUser>();
   
    
    /**
     * Creates the instance on the first call and returns that same object afterwards;
     * DoMessageProcess always invokes handlers on it.
     */
    public static FacebookPlatform Instance() {
        if (instance == null) {
            instance = new FacebookPlatform();
        }

        return instance;
    }
	
	public static void InitAppEventLogger(){
		FacebookManager.getInstance().initAppEventLogger();

	}
    
    public FacebookPlatform(){
        super(1);

        Method method;
        try {
             // getMethod finds only public methods, so the handlers must stay public with a single
             // String[] parameter; a failed lookup skips the remaining registrations and leaves
             // the table partly filled.
             method = FacebookPlatform.class.getMethod("MsgProcessOnSuccess", new Class[] {String[].class});
            callbackMethods.put(FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, method);
            method = FacebookPlatform.class.getMethod("MsgProcessOnCancel", new Class[] {String[].class});
            callbackMethods.put(FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, method);
            method = FacebookPlatform.class.getMethod("MsgProcessOnError", new Class[] {String[].class});
            callbackMethods.put(FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, method);
        }catch (NoSuchMethodException e) {
            UjLog.printStackTrace(e);
        }
    }
    
    public void SetFacebookRequestDate(String str){
		// Cleared first, so after a malformed payload the list holds only the entries parsed
		// before the error, never the previous ones.
		requestDataList.clear();
		try {
			JSONObject obj = new JSONObject(str);
			JSONArray dataArr = obj.getJSONArray("data");
			for(int i = 0; i < dataArr.length(); i ++){
				JSONObject tempObj = dataArr.getJSONObject(i);
				// Entries without "from" are skipped; a kept entry must also have "id", a "to"
				// object with id and name, and "created_time", or the JSONException ends the loop.
				// For example, data
				// [{"id":"r1","from":{...},"to":{...},"created_time":"t"},{"id":"r2"}] yields one
				// user.
				if(tempObj.has("from")){
					FacebookUser tempUser = new FacebookUser();
					tempUser.requestId = tempObj.getString("id");
					JSONObject toObj = tempObj.getJSONObject("to");
					tempUser.toId = toObj.getString("id");
					tempUser.toName = toObj.getString("name");
					JSONObject fromObj = tempObj.getJSONObject("from");
					tempUser.fromId = fromObj.getString("id");
					tempUser.fromName = fromObj.getString("name");
					tempUser.createdTime = tempObj.getString("created_time");
					requestDataList.add(tempUser);
				}
			}
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
		
	}
    
	public ArrayList<FacebookUser> GetFacebookRequestDataList(){
		// Returns the live list, so the next SetFacebookRequestDate call clears what the caller is
		// holding.
		return this.requestDataList;
	}
    
    @Override
    protected boolean DoInitialize(Object[] obj){
    	UjLog.LogInfo(this.getClass().getSimpleName() + " : do init");
		return true;
    }
    
    @Override
    protected boolean DoLogin(Object[] obj){
		// Without a network the login is not started and false is returned.
		if(!NetworkManager.getInstance().checkNetwork())
			return false;
    	
    	UjLog.LogInfo(this.getClass().getSimpleName() + " : do login");
		
		// The cast needs the argument array to be a String[] at runtime; an Object[] that merely
		// holds strings throws ClassCastException.
		String[] permission = (String[]) obj;
		FacebookManager.getInstance().forceLogin(permission, 1);
		return true;
    }

	/**=========================BIND SECTION=========================**/
	public static boolean IsBindFacebook(){
		// The bound key depends on the build flag: "_UJ_FB_" when USE_PRIBEVAN_FACEBOOK is set,
		// "_FB_" otherwise.
		if(MarsDefine.USE_PRIBEVAN_FACEBOOK){
			return LoginMgr.Instance().GetBindPlatformList().has("_UJ_FB_");
		}
		
		return LoginMgr.Instance().GetBindPlatformList().has("_FB_");
	}

	public static void BindByFacebook(){
		LoginMgr.Instance().BindByFacebook(false);
	}
	
	public static void BindByFacebook(boolean isPlatform){
		// The permission set defaults to public_profile alone.
		LoginMgr.Instance().BindByFacebook(new String[]{"public_profile"}, isPlatform);
	}
    
    public static void BindByFacebook(String[] permission, boolean isPlatform){
		LoginMgr.Instance().BindBySNS(1, 0, permission);
    }


	/**=========================UNBIND SECTION=========================**/
	public static void UnBindByFacebook(){
		LoginMgr.Instance().UnBindFacebook();
	}
    
    public static void UnBindByFacebook(String[] permission){
		LoginMgr.Instance().UnBindSNS(1, permission);
    }


	/**=========================LOGIN SECTION=========================**/
	public static boolean IsBindSysFacebook(){
		// Checks only the "_FB_" key of the system bind list, whatever the USE_PRIBEVAN_FACEBOOK
		// flag is.
		return LoginMgr.Instance().GetSysBindPlatformList().has("_FB_");
	}

    public static void LoginByFacebook(){
		LoginMgr.Instance().LoginByFacebook(false);
    }
   
    public static void LoginByFacebook(boolean isPlatformLogin){
		LoginMgr.Instance().LoginByFacebook(new String[]{"public_profile"}, isPlatformLogin);
    }

    public static void LoginByFacebook(String[] permission){
		LoginMgr.Instance().LoginByFacebook(permission, false);
    }
    
    public static void LoginByFacebook(String[] permission, boolean isPlatformLogin){
		LoginMgr.Instance().LoginBySNS(1, isPlatformLogin, permission);
    }
    /**Mars Define api ****************/
	public static String GetFacebookUID() {
		String uid = PrefsStore.getInstance().getString("Facebook_UID", "");

		// The system value wins only when USE_SYSTEM_DATA is set and that value is non-empty. For
		// example, a stored "a" and a system "b" give "b" with the flag set and "a" without it.
		if(MarsDefine.USE_SYSTEM_DATA && !GetSysFacebookUID().equals("")){
			uid = GetSysFacebookUID();
		}

		return uid;
	}

	public static void SetFacebookUID(String value) {
		PrefsStore.getInstance().setString("Facebook_UID", value);
	}

	public static String GetFacebookDisplayName() {
		String displayName = PrefsStore.getInstance().getString("Facebook_Display_Name", "");

		// Same precedence as GetFacebookUID.
		if(MarsDefine.USE_SYSTEM_DATA && !GetSysFacebookDisplayName().equals("")){
			displayName = GetSysFacebookDisplayName();
		}

		return displayName;
	}

	public static void SetFacebookDisplayName(String value) {
		PrefsStore.getInstance().setString("Facebook_Display_Name", value);
	}

	public static String GetFacebookPhotoUri() {
		String photoUri = PrefsStore.getInstance().getString("Facebook_Photo_Uri", "");

		// Same precedence as GetFacebookUID.
		if(MarsDefine.USE_SYSTEM_DATA && !GetSysFacebookPhotoUri().equals("")){
			photoUri = GetSysFacebookPhotoUri();
		}

		return photoUri;
	}

	public static void SetFacebookPhotoUri(String value) {
		PrefsStore.getInstance().setString("Facebook_Photo_Uri", value);
	}


	/**System Mars Define api ****************/
	public static String GetSysFacebookUID() {
		// System-level copy that the profile getters above prefer when USE_SYSTEM_DATA is set.
		return SystemSetting.getInstance().getValue("SYS_Facebook_UID");
	}

	public static void SetSysFacebookUID(String value) {
		SystemSetting.getInstance().setValue("SYS_Facebook_UID", value);
	}

	public static String GetSysFacebookDisplayName() {
		return SystemSetting.getInstance().getValue("SYS_Facebook_Display_Name");
	}

	public static void SetSysFacebookDisplayName(String value) {
		SystemSetting.getInstance().setValue("SYS_Facebook_Display_Name", value);
	}

	public static String GetSysFacebookPhotoUri() {
		return SystemSetting.getInstance().getValue("SYS_Facebook_Photo_Uri");
	}

	public static void SetSysFacebookPhotoUri(String value) {
		SystemSetting.getInstance().setValue("SYS_Facebook_Photo_Uri", value);
	}
    
	public static void LogOut(){
		FacebookManager.getInstance().logOut();
	}
	
	public static void RequestFriendList(){
		FacebookManager.getInstance().requestFriendList();
	}
	
	public static Object[] GetFriendList(){
		return FacebookFriendList.GetFriendList().toArray();
	}
	
	public static String GetFriendName(String fid){
		return FacebookFriendList.GetFriendName(fid);
	}
	
	public static String GetGameFBUserID(){
		AccessToken token = FacebookPrefs.getInstance().load("FB_Game_token", "");
		
		// When no token is stored, the method returns an empty string rather than null.
		if(token == null)
			return "";
		else
			return token.getUserId();
	}
	
	public static void ShareLink(String contentUrl){
		
		// Without a network the share is skipped silently.
		if(!NetworkManager.getInstance().checkNetwork())
			return;
		
		// Send the user to the store when the Facebook app is missing
		if(!SocialMediaPlatform.VerificateApp(PlatformProxyActivity.FACEBOOK)){
			SocialMediaPlatform.InstallApplication(PlatformProxyActivity.FACEBOOK);
			return;
		}
		
		FacebookManager.getInstance().shareLink(contentUrl);
	}
	
	public static void SharePhoto(byte[] shareData){
		
		if(!NetworkManager.getInstance().checkNetwork())
			return;
		
		// Same app check as ShareLink: the install flow replaces the share.
		if(!SocialMediaPlatform.VerificateApp(PlatformProxyActivity.FACEBOOK)){
			SocialMediaPlatform.InstallApplication(PlatformProxyActivity.FACEBOOK);
			return;
		}
		FacebookManager.getInstance().sharePhoto(shareData);
	}
	
	public static void LogEvent(String event, String value, String data){
		Bundle bundle = null;
		
		// An empty data string sends the event with a null bundle.
		if(!data.equals("")){
			bundle = new Bundle();
			
			try {
				JSONObject dataObj = new JSONObject(data);
				Iterator it = dataObj.keys();
				
				while(it.hasNext()){
					String keyStr = (String) it.next();
					Object valObj = dataObj.get(keyStr);
					
					// Only values parsed as Integer keep a numeric type; everything else,
					// including doubles and longs, is stored as a string. For example,
					// {"lvl":3,"rate":1.5} gives putInt lvl 3 and putString rate "1.5".
					if(valObj.getClass().equals(Integer.class)){
						bundle.putInt(keyStr, (Integer) valObj);
					}
					else
						bundle.putString(keyStr, valObj.toString());
				}
			} catch (JSONException e) {
				UjLog.printStackTrace(e);
				// Invalid JSON drops the event entirely instead of logging it without parameters.
				return;
			}
		}
    	
		if(!value.equals("")){
			// value must be empty or numeric; for anything else Double.valueOf throws
			// NumberFormatException, which is not caught here.
			double valDbl = Double.valueOf(value);
			FacebookManager.getInstance().logEvent(event, valDbl, bundle);
		}
		else
			FacebookManager.getInstance().logEvent(event, bundle);
	}
    
    /**
     * Reached reflectively from DoMessageProcess for the success id.
     */
    public void MsgProcessOnSuccess(String[] data){
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnSuccess");
        
        else 
            Callback.doFacebookCallbackOnSuccess(data);
    }
    
    public void MsgProcessOnCancel(String[] data){
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnCancel");
        
        else 
            Callback.doFacebookCallbackOnCancel(data);
    }
    
    public void MsgProcessOnError(String[] data){
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnError");
        
        else 
            Callback.doFacebookCallbackOnError(data);
    }
    
    public void DoMessageProcess(String id, String[] data){
        try {
            Object[] params = new Object[1];
            params[0] = data;
            
            // An unknown id gives a null Method. The resulting NullPointerException, like any
            // failure inside a handler (wrapped in InvocationTargetException), is caught and only
            // logged.
            callbackMethods.get(id).invoke(FacebookPlatform.Instance(), params);
        }catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }
    
    public static String GetBindFacebookUID(){
        String uid = "";
        try {
            // getString throws when "_FB_" is absent, and the catch then leaves the result empty.
            uid = LoginMgr.Instance().GetBindPlatformList().getString("_FB_");

            // new JSONObject().toString() is "{}", so an empty-object entry or an empty string
            // falls back to the system bind list when the system account is in use.
            if((uid.equals(new JSONObject().toString()) || uid.equals("")) && LoginMgr.Instance().CheckUseSysAccount())
                uid = LoginMgr.Instance().GetSysBindPlatformList().getString("_FB_");
        }catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
       
        return uid;
    }
    
}
