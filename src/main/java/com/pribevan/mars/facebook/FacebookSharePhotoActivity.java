/*
 * Shares one photo through the Facebook share dialog and reports the outcome to MarsMain. The
 * caller stages the encoded image in FacebookManager.sharePhotoBytes before starting the activity.
 * onCreate decodes it, checks that a photo dialog can be shown, registers the share callback and
 * shows the dialog. onActivityResult passes the result to the CallbackManager, which fires that
 * callback, then clears the staged bytes and finishes. Each outcome calls MarsMain.SendMessage
 * with "4" and SHAREPHOTO_API, plus the post id on success or a message on error.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

import pribevan.marssdk.facebook.FacebookConfig;
import pribevan.marssdk.facebook.FacebookManager;

public class FacebookSharePhotoActivity extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to the activity being
	 * destroyed.
	 */
	private static FacebookSharePhotoActivity instance = null;
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	
	/**
	 * Clearing sharePhotoBytes after the result means a later launch without newly staged bytes
	 * takes the null branch in onCreate instead of sharing this photo again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("FacebookSharerActivity onActivityResult");
	    super.onActivityResult(requestCode, resultCode, data);
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	    FacebookManager.sharePhotoBytes = null;
	    finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		UjLog.LogInfo("Facebook SharingActivity onCreate");
		// Always uses the regular app id and client token, without the fallback choice made in
		// FacebookLoginActivity.initSdk.
		FacebookSdk.setApplicationId(FacebookConfig.appId);
		FacebookSdk.setClientToken(FacebookConfig.clientToken);
		callbackManager = CallbackManager.Factory.create();
		try
		{
			byte[] bytes = FacebookManager.sharePhotoBytes;
			// With no staged bytes it sends an error to MarsMain and finishes.
			if(bytes == null)
			{
				UjLog.LogErr("FacebookSharePhotoActivity Image byte is null");
				MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new  String[] {FacebookPlatform.SHAREPHOTO_API, "Image byte is null"});
				finish();
				return;
			}
			// Decodes the whole array; BitmapFactory returns null rather than throwing when the
			// bytes are not a decodable image.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
			// The class-level check asks whether any photo dialog can open; the later instance
			// check tests this content. If either fails, an error is sent and the activity finishes.
			if (ShareDialog.canShow(SharePhotoContent.class)) {
				// The callback is registered before show, so the result routed through
				// callbackManager in onActivityResult reaches it.
				shareDialog = new ShareDialog(this);
				// Callback registration
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				    @Override
				    public void onSuccess(Sharer.Result result) {
				    	UjLog.LogInfo("[SharePhoto onSuccess] result: " + result.getPostId());
				    	MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new  String[] {FacebookPlatform.SHAREPHOTO_API, result.getPostId()});				    	
				    	}

				    @Override
				    public void onCancel() {
				    	UjLog.LogInfo("[SharePhoto onCancel]");
				    	MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new  String[] {FacebookPlatform.SHAREPHOTO_API});
				    	}

				    @Override
				    public void onError(FacebookException error) {
				    	UjLog.LogErr("[SharePhoto onError] " + error.getMessage());
				    	MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new  String[] {FacebookPlatform.SHAREPHOTO_API, error.getMessage()});
				    	// An authorization failure also logs out through FacebookManager.
				    	if (error instanceof FacebookAuthorizationException) {
				    		FacebookManager.getInstance().logOut();
				    	}
				    }
				});
				SharePhotoContent content = new SharePhotoContent.Builder()
	                    .addPhoto(sharePhoto)
	                    .build();
				if(shareDialog.canShow(content))
				{
				    shareDialog.show(content);
				}
				else
				{
				    MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new  String[] {FacebookPlatform.SHAREPHOTO_API, "Share dialog cannot be shown"});
				    finish();
				}
			}
			else
			{
				MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new  String[] {FacebookPlatform.SHAREPHOTO_API, "Share dialog cannot be shown"});
				finish();
			}
		}
		catch(Exception e)
		{
			// Exceptions are only logged: on this path no message goes to MarsMain and the
			// activity is not finished.
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
	
	/**
	 * sharePhotoBytes is cleared only in onActivityResult, so if the activity ends without a
	 * result, the staged bytes stay set.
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
