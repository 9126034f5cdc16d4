/*
 * Launches photo sharing either to one named app or to a chooser, and reports the outcome back to
 * the host through the static MessageProcess Callback. For named apps, the byte-array share
 * methods first check that the target package is installed, and open its store page instead if it
 * is not. Each share then starts PlatformProxyActivity on the UI thread with a bundle holding
 * appPackage, imgPath and protocol. Byte-array images travel through the static SharePhotoData
 * field rather than the bundle. Outcomes arrive as string codes at DoMessageProcess, which looks
 * up a handler by reflection and forwards the results to Callback.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pribevan.marssdk.social.SocialEntry;
import pribevan.marssdk.social.SocialManager;

public class SocialMediaPlatform
{
	
	/**
	 * Request code for the store intent; the share launches below all use CHOOSER_SHAREPHOTO as
	 * their request code, and the values 1 to 4 and 9 are stored under protocol in the bundle.
	 */
	public final static int INSTALL_APPLICATION = 0;
	public final static int INSTAGRAM_SHAREPHOTO = 1;
	public final static int FACEBOOK_SHAREPHOTO = 2;
	public final static int TWITTER_SHAREPHOTO = 3;
	public final static int LINE_SHAREPHOTO = 4;
	public final static int CHOOSER_SHAREPHOTO = 9;
	/**
	 * Holds the image for byte-array shares; each such call overwrites it and puts the literal
	 * text SharePhotoData in imgPath instead of a file path.
	 */
	public static byte[] SharePhotoData;

	/**
	 * Message codes received by DoMessageProcess; each is a key in callbackMethods that leads to
	 * the MsgProcess method of the same outcome, e.g. "3" reaches MsgProcessOnError.
	 */
	public static String PLATFORM_CALLBACK_SHAREPHOTO_ONSUCCESS_MSG = "1";
	public static String PLATFORM_CALLBACK_SHAREPHOTO_ONCANCEL_MSG = "2";
	public static String PLATFORM_CALLBACK_SHAREPHOTO_ONERROR_MSG = "3";
	public static String PLATFORM_CALLBACK_SHAREPHOTO_ONSEND_MSG = "4";
	public static String SharePhoto_API ="SharePhoto";

	/**
	 * Host-supplied receiver for share outcomes; while it is null the MsgProcess methods only log
	 * an error and drop the event.
	 */
	public static MessageProcess Callback;
	private Map<String, Method> callbackMethods = null;
	public static String Choosed_SNS = "None";
	
	private static SocialMediaPlatform instance = null;
	/**
	 * Creates the shared instance on first call; DoMessageProcess always invokes handlers on this
	 * instance, not on the object it was called on.
	 */
	public static SocialMediaPlatform Instance()
    {
        if(instance == null)
        	instance = new SocialMediaPlatform();
        
        return instance;
    }
	
    public SocialMediaPlatform()
    {
		callbackMethods = Collections.synchronizedMap(new HashMap<String, Method>());
		// The four puts share one try block, so if one lookup fails, that entry and every later
		// one are missing, and those codes then end in a logged exception in DoMessageProcess.
		try {
			callbackMethods.put(PLATFORM_CALLBACK_SHAREPHOTO_ONSUCCESS_MSG,getClass().getMethod("MsgProcessOnSuccess",String[].class));
			callbackMethods.put(PLATFORM_CALLBACK_SHAREPHOTO_ONCANCEL_MSG,getClass().getMethod("MsgProcessOnCancel",String[].class));
			callbackMethods.put(PLATFORM_CALLBACK_SHAREPHOTO_ONERROR_MSG,getClass().getMethod("MsgProcessOnError",String[].class));
			callbackMethods.put(PLATFORM_CALLBACK_SHAREPHOTO_ONSEND_MSG,getClass().getMethod("MsgProcessOnSend",String[].class));
		} catch (NoSuchMethodException e) {
			UjLog.printStackTrace(e);
		}
	}
	
	/**
	 * Implemented by the host; each method receives the results array that arrived with the
	 * message, passed through unchanged.
	 */
	public interface MessageProcess
    {
		public void doCallbackSharePhotoOnSuccess(String[] results);
		public void doCallbackSharePhotoOnCancel(String[] results);
		public void doCallbackSharePhotoOnError(String[] results);
		public void doCallbackSharePhotoOnSend(String[] results);
    }
	
	public static void InstallApplication(final String appPackageName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.setData(Uri.parse("market://details?id=" + appPackageName));
		 MarsMain.Instance().GetActivity().startActivityForResult(intent, INSTALL_APPLICATION);
	}
	
	public static boolean VerificateApp(final String app)  {
		//The flag to detect if exist the assigned application
		boolean isExist = false;
		PackageManager packageManager = MarsMain.Instance().GetActivity().getPackageManager();
		try {
		    // getApplicationInfo throws NameNotFoundException when the package is not installed,
		    // so reaching the next line means it exists.
		    packageManager.getApplicationInfo(app, 0);
		    isExist = true;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		    isExist = false;
		}
		
		return isExist;
	}
	
	public void DoMessageProcess(String apiName,String[] Items)
	{
		try
		{
			// An unknown apiName gives a null method, and the resulting exception is caught below
			// and only logged, as is any exception thrown inside a handler.
			Method method = callbackMethods.get(apiName);
			// Items is wrapped in an Object array so that invoke passes it as the single String[]
			// parameter instead of spreading its elements as separate arguments.
			Object[] arglist = {Items};
			method.invoke(Instance(), arglist);
		} 
		catch (Exception e)
		{
			UjLog.printStackTrace(e);
		}
	}
	
	public void SharePhotoToInstagram(final byte[] data)
	{
		final String INSTAGRAM_APPLICATION = "com.instagram.android";
		// When the app is missing, only the store page is opened; the image is not stored and no
		// share starts, so the caller must call again after installing.
		if(!VerificateApp(INSTAGRAM_APPLICATION))
		{
			InstallApplication(INSTAGRAM_APPLICATION);
			return;
		}
		// Stored before the UI-thread task is posted, because the bundle carries only the field's
		// name, not the bytes.
		SharePhotoData=data;
		// runOnUiThread lets callers on any thread start the proxy; its result comes back under
		// request code CHOOSER_SHAREPHOTO.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Intent intent  = new Intent(MarsMain.Instance().GetContext() ,PlatformProxyActivity.class);
				Bundle b = new Bundle();
				b.putString("appPackage", INSTAGRAM_APPLICATION);
				b.putString("imgPath", "SharePhotoData");
				b.putInt("protocol", INSTAGRAM_SHAREPHOTO);
				intent.putExtras(b);
				MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
			}
		});
	}
	
	/**
	 * Path variant: it passes the caller's path directly in imgPath, skips the installed check and
	 * starts the proxy with startActivity, so no result is requested.
	 */
	public void SharePhotoToInstagram(final String path)
	{
		final String INSTAGRAM_APPLICATION = "com.instagram.android";
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				Intent intent  = new Intent(MarsMain.Instance().GetContext(),PlatformProxyActivity.class);
				Bundle b = new Bundle();
				b.putString("appPackage", INSTAGRAM_APPLICATION);
				b.putString("imgPath", path);
				b.putInt("protocol",INSTAGRAM_SHAREPHOTO);
				intent.putExtras(b);
				MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
	}
	
	public void SharePhotoToFacebook(final byte[] data)
	{
		// Same flow as the byte-array share above, with this package and protocol
		// FACEBOOK_SHAREPHOTO.
		final String FACEBOOK_APPLICATION = "com.facebook.katana";
		if(!VerificateApp(FACEBOOK_APPLICATION))
		{
			InstallApplication(FACEBOOK_APPLICATION);
			return;
		}
		SharePhotoData=data;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{	

				Intent intent  = new Intent(MarsMain.Instance().GetContext(),PlatformProxyActivity.class);
				Bundle b = new Bundle();
				b.putString("appPackage", FACEBOOK_APPLICATION);
				b.putString("imgPath", "SharePhotoData");
				b.putInt("protocol",FACEBOOK_SHAREPHOTO);
				intent.putExtras(b);
				MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
			}
		});
	}
	
	public void SharePhotoToTwitter(final byte[] data)
	{
		// Same flow as the byte-array share above, with this package and protocol
		// TWITTER_SHAREPHOTO.
		final String TWITTER_APPLICATION = "com.twitter.android";
		if(!VerificateApp(TWITTER_APPLICATION))
		{
			InstallApplication(TWITTER_APPLICATION);
			return;
		}
		SharePhotoData=data;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				Intent intent  = new Intent(MarsMain.Instance().GetContext(),PlatformProxyActivity.class);
				Bundle b = new Bundle();
				b.putString("appPackage", TWITTER_APPLICATION);
				b.putString("imgPath", "SharePhotoData");
				b.putInt("protocol",TWITTER_SHAREPHOTO);
				intent.putExtras(b);
				MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
			}
		});
	}
	
	public void SharePhotoToLine(final byte[] data)
	{
		// Same flow as the byte-array share above, with this package and protocol LINE_SHAREPHOTO.
		final String LINE_APPLICATION = "jp.naver.line.android";
		if(!VerificateApp(LINE_APPLICATION))
		{
			InstallApplication(LINE_APPLICATION);
			return;
		}
		SharePhotoData=data;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{	
				Intent intent  = new Intent(MarsMain.Instance().GetContext(),PlatformProxyActivity.class);
				Bundle b = new Bundle();
				b.putString("appPackage", LINE_APPLICATION);
				b.putString("imgPath", "SharePhotoData");
				b.putInt("protocol",LINE_SHAREPHOTO);
				intent.putExtras(b);
				MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
			}
		});
	}
	
	public void SharePhotoToChooser(String path)
	{
		// Chooser variants skip the installed check; appPackage is the text Chooser rather than a
		// package name, and both protocol and request code are CHOOSER_SHAREPHOTO.
		final String Chooser_APPLICATION = "Chooser";
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{	
				Intent intent  = new Intent(MarsMain.Instance().GetContext(),PlatformProxyActivity.class);
				Bundle b = new Bundle();
				b.putString("appPackage", Chooser_APPLICATION);
				b.putString("imgPath", path);
				b.putInt("protocol",CHOOSER_SHAREPHOTO);
				intent.putExtras(b);
				MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
			}
		});
	}
	
	public void SharePhotoToChooser(String path,String[] snsExclude)
	{
		final String Chooser_APPLICATION = "Chooser";
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{	
				Intent intent  = new Intent(MarsMain.Instance().GetContext(),PlatformProxyActivity.class);
				Bundle b = new Bundle();
				b.putString("appPackage", Chooser_APPLICATION);
				b.putString("imgPath", path);
				b.putInt("protocol",CHOOSER_SHAREPHOTO);
				// snsExclude is passed under excludeList; the path-only overload omits this key.
				b.putStringArray("excludeList", snsExclude);
				intent.putExtras(b);
				MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
			}
		});
	}
	
	public void SharePhotoToChooser(byte[] data)
	{
		final String Chooser_APPLICATION = "Chooser";
		// The image is handed over through the static field, as in the single-app byte shares.
		SharePhotoData=data;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{	
				Intent intent  = new Intent(MarsMain.Instance().GetContext(),PlatformProxyActivity.class);
				Bundle b = new Bundle();
				b.putString("appPackage", Chooser_APPLICATION);
				b.putString("imgPath", "SharePhotoData");
				b.putInt("protocol",CHOOSER_SHAREPHOTO);
				intent.putExtras(b);
				MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
			}
		});
	}
	
	public void SharePhotoToChooser(byte[] data,String[] snsExclude)
	{
		final String Chooser_APPLICATION = "Chooser";
		SharePhotoData=data;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{	
				Intent intent  = new Intent(MarsMain.Instance().GetContext(),PlatformProxyActivity.class);
				Bundle b = new Bundle();
				b.putString("appPackage", Chooser_APPLICATION);
				b.putString("imgPath", "SharePhotoData");
				b.putInt("protocol",CHOOSER_SHAREPHOTO);
				b.putStringArray("excludeList", snsExclude);
				intent.putExtras(b);
				MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
			}
		});
	}
	
	public static boolean OpenFacebookFanPage()
	{
		// Returns false when SocialManager has no entry under this name, otherwise opens the
		// entry's link and returns true; the next two methods differ only in the name looked up.
		SocialEntry entry = SocialManager.getInstance().findByName("Facebook");
		if(entry==null)
			return false;
		else
		{
			SocialManager.openLink(entry);
			return true;
		}
	}
	
	public static boolean OpenTwitterFanPage()
	{
		SocialEntry entry = SocialManager.getInstance().findByName("Twitter");
		if(entry==null)
			return false;
		else
		{
			SocialManager.openLink(entry);
			return true;
		}
	}
	
	public static boolean OpenNaverCafeFanPage()
	{
		SocialEntry entry =  SocialManager.getInstance().findByName("NaverCafe");
		if(entry==null)
			return false;
		else
		{
			SocialManager.openLink(entry);
			return true;
		}
	}
	
	/**
	 * Handlers must stay public with a single String[] parameter, because the constructor finds
	 * them with getMethod by exact name and signature.
	 */
	public void MsgProcessOnSuccess(String[] results)
	{
		if(Callback==null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnSuccess");
		else
			Callback.doCallbackSharePhotoOnSuccess(results);
	}
	
	public void MsgProcessOnCancel(String[] results)
	{
		if(Callback==null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnCancel");
		else
			Callback.doCallbackSharePhotoOnCancel(results);
	}
	
	public void MsgProcessOnError(String[] results)
	{
		if(Callback==null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnError");
		else
			Callback.doCallbackSharePhotoOnError(results);
	}
	
	public void MsgProcessOnSend(String[] results)
	{
		if(Callback==null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnSend");
		else
			Callback.doCallbackSharePhotoOnSend(results);
	}
	
}
