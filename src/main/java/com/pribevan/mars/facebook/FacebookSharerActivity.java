/*
 * Shares a link through the Facebook share dialog and reports the outcome to MarsMain. onCreate
 * reads the URL from the "appLinkUrl" extra, checks that a link dialog can be shown, registers the
 * share callback on a new CallbackManager and shows the dialog. onActivityResult passes the result
 * to that manager, which fires the callback, and then finishes. Each outcome calls
 * MarsMain.SendMessage with "4" and SHARER_API, plus the post id on success or a message on error.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

import pribevan.marssdk.facebook.FacebookConfig;
import pribevan.marssdk.facebook.FacebookManager;

public class FacebookSharerActivity extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this activity.
	 */
	private static FacebookSharerActivity instance = null;
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("FacebookSharerActivity onActivityResult");
	    super.onActivityResult(requestCode, resultCode, data);
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	    finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		UjLog.LogInfo("Facebook SharingActivity onCreate");
		// Uses the regular app id and client token, as the photo share does.
		FacebookSdk.setApplicationId(FacebookConfig.appId);
		FacebookSdk.setClientToken(FacebookConfig.clientToken);
		// The launching intent must carry extras; a missing "appLinkUrl" key makes getString
		// return null.
		Bundle bundle = this.getIntent().getExtras();
		String appLinkUrl = bundle.getString("appLinkUrl");
		callbackManager = CallbackManager.Factory.create();
		try
		{
			// If a link dialog cannot be shown, an error is sent and the activity finishes.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				// Only the class-level check is made; the built content is shown without the
				// per-content canShow test that the photo share uses.
				shareDialog = new ShareDialog(this);
				// Callback registration
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				    @Override
				    public void onSuccess(Sharer.Result result) {
				    	UjLog.LogInfo("Sharer onSuccess result: " + result.getPostId());
				    	MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new  String[] {FacebookPlatform.SHARER_API, result.getPostId()});				    	
				    	}

				    @Override
				    public void onCancel() {
				    	UjLog.LogInfo("Sharer onCancel");
				    	MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new  String[] {FacebookPlatform.SHARER_API});
				    	}

				    @Override
				    public void onError(FacebookException error) {
				    	UjLog.LogErr(error.getMessage());
				    	MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new  String[] {FacebookPlatform.SHARER_API, error.getMessage()});
				    	// An authorization failure also logs out through FacebookManager.
				    	if (error instanceof FacebookAuthorizationException) {
				    		FacebookManager.getInstance().logOut();
				    	}
				    }
				});
				// Uri.parse and show run inside the try, so an exception from either is only
				// logged and the activity stays open.
				ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
			    	    .setContentUrl(Uri.parse(appLinkUrl))
			    	    .build();
				shareDialog.show(shareLinkContent);

			}
			else
			{
				MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new  String[] {FacebookPlatform.SHARER_API, "Share dialog cannot be shown"});
				finish();
			}
		}
		catch(Exception e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
	
	/**
	 * Clears instance only while it still refers to this activity; there is no staged data to
	 * release here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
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
