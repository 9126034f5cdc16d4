/*
 * Connects the app to Twitter through static helpers and a reflective message dispatcher. Login,
 * bind and unbind go to LoginMgr, tweets go to TwitterManager, and account name, photo URL and uid
 * are kept twice, as user values in PrefsStore and as system values in SystemSetting. The getters
 * return the user value unless MarsDefine.USE_SYSTEM_DATA is set and the system value is
 * non-empty. Incoming messages are mapped by type string to a handler, which passes the values
 * unchanged to the static Callback.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.storage.SystemSetting;
import pribevan.marssdk.twitter.TwitterManager;

public class TwitterPlatform extends BasePlatform {

	/**
	 * Receiver for Twitter events; each method gets the incoming message's string array as it
	 * arrived.
	 */
	public interface MessageProcess
	{
		// Add the method you want to deal with Twitter Event...
		public void doTwitterEventLoginVerifySucceeded(final String[] publicProfileList);//Twitter登入成功
		public void doTwitterEventLoginVerifyFailed(final String[] message);//Twitter登入失敗
		public void doTwitterEventPostTweetSucceeded(final String[] massageList);//發文成功
		public void doTwitterEventPostTweetFailed(final String[] messageList);//發文失敗
	}
	
	/**
	 * Message type keys read by the constructor to fill messageMethods.
	 */
	public static String TWITTER_PLATFORM_LOGIN_VERIFY_SUCCEEDED = "1";
	public static String TWITTER_PLATFORM_LOGIN_VERIFY_FAILED = "2";
	public static String TWITTER_PLATFORM_POST_TWEET_SUCCEEDED = "3";
	public static String TWITTER_PLATFORM_POST_TWEET_FAILED = "4";
	

	private static TwitterPlatform instance;
	
	/**
	 * Shared by all instances; when it is null, handlers log an error and the event is dropped.
	 */
	public static TwitterPlatform.MessageProcess Callback;

	private Map<String, Method> messageMethods = Collections.synchronizedMap(new HashMap<String, Method>());
	
	public static void BindByTwitter(){
		LoginMgr.Instance().BindByTwitter();
	}
	
	public static String GetSysTwitterAccountDisplayName() {
		return SystemSetting.getInstance().getValue("SYS_Twitter_Display_Name");
	}
	public static  String GetSysTwitterAccountPhotoURL(){
		return SystemSetting.getInstance().getValue("SYS_Twitter_Photo_Url");
	}
	public static  String GetSysTwitterAccountUID(){
		return SystemSetting.getInstance().getValue("SYS_Twitter_Uid");
	}
	
	/**
	 * Starts from the PrefsStore value, with "" when none is stored; the system value replaces it
	 * only when USE_SYSTEM_DATA is on and that value is non-empty. For example, a user value "a"
	 * with a system value "" returns "a", and with a system value "b" it returns "b".
	 */
	public static String GetTwitterAccountDisplayName(){
		String FinalVal = PrefsStore.getInstance().getString("Twitter_Display_Name", "");
		if (MarsDefine.USE_SYSTEM_DATA){
			if ( !GetSysTwitterAccountDisplayName().equals(""))
				FinalVal = GetSysTwitterAccountDisplayName();
		}
		return FinalVal;
	}
	public static String GetTwitterAccountPhotoURL(){
		String FinalVal = PrefsStore.getInstance().getString("Twitter_Photo_Url", "");
		if (MarsDefine.USE_SYSTEM_DATA){
			if (!GetSysTwitterAccountPhotoURL().equals(""))
				FinalVal = GetSysTwitterAccountPhotoURL();
		}
		return FinalVal;
	}
	public static String GetTwitterAccountUID(){
		String FinalVal = PrefsStore.getInstance().getString("Twitter_Uid", "");
		if (MarsDefine.USE_SYSTEM_DATA){
			if (!GetSysTwitterAccountUID().equals(""))
				FinalVal = GetSysTwitterAccountUID();
		}
		return FinalVal;
	}
	
	public static TwitterPlatform Instance() {
		if (instance == null) {
			instance = new TwitterPlatform();
		}
		return instance;
	}
	
	/**
	 * True when LoginMgr's bind platform list has the "_TW_" key.
	 */
	public static boolean IsBindTwitter(){	
	return 		 LoginMgr.Instance().GetBindPlatformList().has("_TW_");
	}

	public static void LoginByTwitter(){
		LoginMgr.Instance().LoginByTwitter();
	}
	
	/**
	 * Does nothing; no stored account value or login state is cleared.
	 */
	public static void LogOut(){
	}
	
	public static void PostTweet(final String tweet){
		TwitterManager.getInstance().postTweet(tweet);
	}
	
	public static void PostTweetWithImage(final String message, final byte[] imageData){
		TwitterManager.getInstance().postTweet(message, imageData);
	}

	
		
	public static void SetSysTwitterAccountDisplayName(final String value) {
		SystemSetting.getInstance().setValue("SYS_Twitter_Display_Name", value);
	}
	
	public static void SetSysTwitterAccountPhotoURL(final String value) {
		SystemSetting.getInstance().setValue("SYS_Twitter_Photo_Url", value);
	}
		
	public static void SetSysTwitterAccountUID(final String value) {
		SystemSetting.getInstance().setValue("SYS_Twitter_Uid", value);
	}

	public static void SetTwitterAccountDisplayName(final String value) {
		PrefsStore.getInstance().setString("Twitter_Display_Name", value);
	}
	
	public static void SetTwitterAccountPhotoURL(final String value) {
		PrefsStore.getInstance().setString("Twitter_Photo_Url", value);
	}
	
	public static void SetTwitterAccountUID(final String value) {
		PrefsStore.getInstance().setString("Twitter_Uid", value);
	}
	
	public static void UnBindByTwitter(){
		LoginMgr.Instance().UnBindTwitter();
	}
	
	/**
	 * Passes platform code 6 to the base class, then maps each message type to its handler; one
	 * shared try means a missing handler name leaves it and every later type unmapped.
	 */
	public TwitterPlatform()
	{
		super(6);
		try {
			messageMethods.put(TWITTER_PLATFORM_LOGIN_VERIFY_SUCCEEDED, getClass().getMethod("MsgProcessLoginVerifySucceeded", new Class[] { String[].class }));
			messageMethods.put(TWITTER_PLATFORM_LOGIN_VERIFY_FAILED, getClass().getMethod("MsgProcessLoginVerifyFailed", new Class[] { String[].class }));
			messageMethods.put(TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, getClass().getMethod("MsgProcessPostTweetSucceeded", new Class[] { String[].class }));
			messageMethods.put(TWITTER_PLATFORM_POST_TWEET_FAILED, getClass().getMethod("MsgProcessPostTweetFailed", new Class[] { String[].class }));
		} catch (NoSuchMethodException e) {
			UjLog.printStackTrace(e);
		}
	}
	
	@Override
	protected boolean DoInitialize(final Object[] params)
	{
		UjLog.LogInfo("TwitterPlatform : do init");
		
		return true;
	}

	/**
	 * Returns false without contacting Twitter when the network check fails; true only means the
	 * login was started, after cookies were removed, and not that it succeeded.
	 */
	@Override
	protected boolean DoLogin(final Object[] params)
	{
		if ( !NetworkManager.getInstance().checkNetwork())
		{
			return false;
		}
		UjLog.LogInfo("TwitterPlatform : do login");
		
		String[] loginParams = (String[])params;
		UjTools.RemoveAllCookie();
		TwitterManager.getInstance().login();
		return true;
	}

	/**
	 * The array is wrapped so it arrives as one String[] argument; an unmapped type or a handler
	 * exception is caught and only logged, and the singleton from Instance() handles every
	 * message.
	 */
	public void DoMessageProcess(final String msgType, final String[] msgValues) {
		Method doMessageMethod;
		try {
			Object[] values = { msgValues };
			doMessageMethod = messageMethods.get(msgType);
			doMessageMethod.invoke(Instance(), values);
		} catch (Exception e) {
			UjLog.printStackTrace(e);
		}
	}
	
	/**
	 * Each MsgProcess handler forwards the raw array to its Callback method without parsing it.
	 */
	public void MsgProcessLoginVerifySucceeded(final String[] strArray) {
		if (Callback == null) {
			UjLog.LogErr(
					"[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventLoginVerifySucceeded");
		} else {
			Callback.doTwitterEventLoginVerifySucceeded(strArray);
		}
	}
	
	
	public void MsgProcessLoginVerifyFailed(final String[] strArray) {	
		if (Callback == null) {
			UjLog.LogErr(
					"[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventLoginVerifyFailed");
		} else {
			Callback.doTwitterEventLoginVerifyFailed(strArray);
		}
	}

	public void MsgProcessPostTweetFailed(final String[] strArray) {
		if (Callback == null) {
			UjLog.LogErr(
					"[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventPostTweetFailed");
		} else {
			Callback.doTwitterEventPostTweetFailed(strArray);
		}
	}
	
	public void MsgProcessPostTweetSucceeded(final String[] strArray) {
		if (Callback == null) {
			UjLog.LogErr(
					"[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventPostTweetSucceeded");
		} else {
			Callback.doTwitterEventPostTweetSucceeded(strArray);
		}
	}

	
}
