/*
 * Requests extra Facebook permissions, read or publish, in its own activity and applies the result
 * to the app's login state. onCreate runs initSdk, starts the login chosen by the "type" extra
 * with the "permission" array, and registers a callback. onActivityResult passes the result to the
 * CallbackManager, which fires that callback, then finishes. On success the callback saves the
 * access token in FacebookPrefs, copies the profile name, id and picture URI into FacebookPlatform
 * and completes a pending bind. When the "isLogin" extra is true it also reports a platform login
 * success. onDestroy injects a cancel if no result arrived.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.Arrays;

import pribevan.marssdk.facebook.FacebookConfig;
import pribevan.marssdk.facebook.FacebookManager;
import pribevan.marssdk.facebook.FacebookPrefs;
import pribevan.marssdk.ui.AccountDialogHost;

public class RequestExtendedPermissionActivity extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this activity.
	 */
	private static RequestExtendedPermissionActivity instance = null;

	/**
	 * Returns the stored activity, or builds one with new when none is set; onCreate stores this
	 * first, so there it returns the live activity.
	 */
	public static RequestExtendedPermissionActivity getInstance() {
		if (null == instance) {
			instance = new RequestExtendedPermissionActivity();
		}
		return instance;
	}
	CallbackManager callbackManager;
	AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;
	/**
	 * Set by onActivityResult; onDestroy reads it to decide whether to inject a cancelled result.
	 */
	private Boolean resultReceived = false;
	/**
	 * Marks the request as part of a login flow; it stays false unless the "isLogin" extra is
	 * present, and it gates the login messages in onSuccess and onCancel.
	 */
	boolean isLogin = false;
	
	/**
	 * Always uses the regular app id and client token, then creates and starts trackers that only
	 * log; an exception is logged, and the completion line still runs.
	 */
	public void initSdk() {
		try {
			FacebookSdk.setApplicationId(FacebookConfig.appId);
			FacebookSdk.setClientToken(FacebookConfig.clientToken);
			profileTracker = new ProfileTracker() {
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
					UjLog.LogInfo("[FacebookLoginActivity] onCurrentProfileChanged");
				}
			};

			accessTokenTracker = new AccessTokenTracker(){
				@Override
				protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
					UjLog.LogInfo("[FacebookLoginActivity] onCurrentAccessTokenChanged");
				}
			};
			if (!profileTracker.isTracking()) {
				profileTracker.startTracking();
			}
			if (!accessTokenTracker.isTracking()) {
				accessTokenTracker.startTracking();
			}
		} catch (Exception e) {
			UjLog.printStackTrace(e);
		}
		UjLog.LogInfo("Inited_FacebookSDK");
	}

	/**
	 * The result reaches callbackManager first so the callback runs, and resultReceived is set
	 * before finish so onDestroy skips the injected cancel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("RequestExtendedPermissionActivity onActivityResult");
	    super.onActivityResult(requestCode, resultCode, data);
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	    resultReceived = true;
	    finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		UjLog.LogInfo("Facebook ExtendedPermission Activity onCreate");
		getInstance().initSdk();
		
		Bundle bundle = this.getIntent().getExtras();
		// Type 1 asks for read permissions and type 2 for publish permissions. getInt gives 0 for
		// a missing key, and with any other value no login starts, though the callback is still
		// registered.
		int type = bundle.getInt("type");
		String[] perms = bundle.getStringArray("permission");
		if(bundle.containsKey("isLogin"))
			isLogin = bundle.getBoolean("isLogin");
		// Created before registerCallback and before onActivityResult can use it.
		callbackManager = CallbackManager.Factory.create();
		// With a null array only an error is logged; no login starts, no callback is registered
		// and the activity stays open.
		if(null == perms) {
			// 待改：需要還回登入失敗
			UjLog.LogErr("Facebook Login Need Permissions");
		}
		else
		{
	    	UjLog.LogInfo("permissions : " + Arrays.toString(perms));
	    	if(type == 1)
	    	{
	    		LoginManager.getInstance().logInWithReadPermissions(RequestExtendedPermissionActivity.this, Arrays.asList(perms));
	    	}
	    	else if(type == 2)
	    	{
	    		LoginManager.getInstance().logInWithPublishPermissions(RequestExtendedPermissionActivity.this, Arrays.asList(perms));
	    	}
			
			// Callback registration
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			    // Profile.getCurrentProfile() is read directly several times without polling, so
			    // the profile must already be loaded when this runs.
			    @Override
			    public void onSuccess(LoginResult loginResult) {
			        	UjLog.LogInfo("Facebook LoginResult: " + loginResult.toString());
			        	UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());
		        		// The current access token is saved under FB_Game_token before the profile
		        		// fields are copied.
		        		FacebookPrefs.getInstance().save("FB_Game_token", AccessToken.getCurrentAccessToken());
		        		// Each profile value is written twice, through the plain setters and the
		        		// Sys setters; the picture URI is requested at 960x960.
		        		FacebookPlatform.SetFacebookDisplayName(Profile.getCurrentProfile().getName());
		        		FacebookPlatform.SetSysFacebookDisplayName(Profile.getCurrentProfile().getName());
		        		FacebookPlatform.SetFacebookUID(Profile.getCurrentProfile().getId());
		        		FacebookPlatform.SetSysFacebookUID(Profile.getCurrentProfile().getId());
		        		FacebookPlatform.SetFacebookPhotoUri(Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString());
		        		FacebookPlatform.SetSysFacebookPhotoUri(Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString());
		        		UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());
		        		// loginDone is 1 here, 3 on cancel and 2 on error.
		        		FacebookConfig.loginDone = 1;

						MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new  String[] {FacebookPlatform.REQUEST_PERMISSION_API, loginResult.getAccessToken().getUserId()});
		        		
						// A bind mode other than -1 means a bind is pending. A bind success is
						// sent with the player id and 16, then the mode is reset to -1 so it is
						// reported once.
						if(LoginMgr.Instance().GetBindMode() != -1)
						{
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new  String[] {LoginMgr.Instance().GetPlayerID(), Integer.toString(16)});
							LoginMgr.Instance().SetBindMode(-1);
						}
		        		
						// Only in a login flow: reports platform success with the token, login
						// session and passkey held by LoginMgr, shows the LoginSuccess toast and
						// posts frame message 0 to AccountDialogHost.
						if(isLogin)
						{
			        		String token = LoginMgr.Instance().GetAccessToken();
				        	String loginSession = LoginMgr.Instance().GetLoginSession();
				        	String passkey = LoginMgr.Instance().GetPassKey();
				        	MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{token, loginSession, passkey});
				        	UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
				        	AccountDialogHost.getInstance().postFrameMessage(0, null);
						}
			    }

			    // Cancel shows the AuthCanceled toast, reports with REQUEST_PERMISSION_API and
			    // sets loginDone to 3; in a login flow it also sends a platform error with "31".
			    @Override
			    public void onCancel() {
			    	UjLog.LogInfo("ExtendedPermission onCancel");
			    	UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new  String[] {FacebookPlatform.REQUEST_PERMISSION_API});
					FacebookConfig.loginDone = 3;
					
					if(isLogin)
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[] { "31" });
			    }

			    // The error is reported with its message and loginDone becomes 2; the session is
			    // logged out only for an authorization failure while a current access token
			    // exists.
			    @Override
			    public void onError(FacebookException exception) {
			    	UjLog.LogErr(exception.getMessage());
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new  String[] {FacebookPlatform.REQUEST_PERMISSION_API, exception.getMessage()});
		        	FacebookConfig.loginDone = 2;
		        	if(exception instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null)
		        	{
		        		UjLog.LogErr("自動登出");
		        		FacebookManager.getInstance().logOut();
		        	}
			    }
			});
		}
	}
	
	/**
	 * Unlike in FacebookLoginActivity, both trackers are stopped without isTracking checks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
		
		// When the activity is destroyed before onActivityResult ran, a RESULT_CANCELED with
		// request code 64206 and null data is passed to callbackManager, then the session is
		// logged out through FacebookManager.
		if(!resultReceived) {
			// deliver a cancelled result to the login callback
			callbackManager.onActivityResult(64206, Activity.RESULT_CANCELED, null);
			FacebookManager.getInstance().logOut();
		}
	}
	
	/**
	 * The pause, resume and stop overrides only call super.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
