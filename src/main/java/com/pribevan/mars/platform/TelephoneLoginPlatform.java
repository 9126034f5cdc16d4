/*
 * Exposes the phone-number login flow of the TelephoneLogin singleton and turns its numeric status
 * codes into calls on the static MessageProcess Callback. Status reaches the callback in two ways.
 * StartTelephoneLogin, RequestSendMessage and VerifyMessage pass the code their TelephoneLogin
 * call returns to handleMessageStatus. Other results arrive as a code string plus a results array
 * at DoMessageProcess, which picks a MsgProcess handler by reflection. Callback is never
 * null-checked here, so it must be set before any request or message.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneLogin.TelephoneLogin;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TelephoneLoginPlatform 
{
	private static TelephoneLoginPlatform instance = null;
	private Map<String, Method> callbackMethods = null;
	public static MessageProcess Callback;
	
	/**
	 * Message codes used as keys in callbackMethods; e.g. "2" routes to
	 * MsgProcessSendMessageResult.
	 */
	public static String TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT = "1";
	public static String TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT = "2";
	public static String TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT = "3";
	
	public static TelephoneLoginPlatform Instance()
    {
        if(instance == null)
        	instance = new TelephoneLoginPlatform();
        
        return instance;
    }
	
    public TelephoneLoginPlatform()
    {
		callbackMethods = Collections.synchronizedMap(new HashMap<String, Method>());
		// All three lookups share one try block, so a failed lookup leaves that code and later
		// ones unmapped, and DoMessageProcess then only logs the resulting exception.
		try 
		{
			callbackMethods.put(TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT,getClass().getMethod("MsgProcessCheckIsRobot",String[].class));
			callbackMethods.put(TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT,getClass().getMethod("MsgProcessSendMessageResult",String[].class));
			callbackMethods.put(TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT,getClass().getMethod("MsgProcessVerifyMessageResult",String[].class));
		} 
		catch (NoSuchMethodException e) { UjLog.printStackTrace(e); }
	}

	public interface MessageProcess 
	{
		public void doTLEventCheckIsRobot();
		
		public void doTLEventSendMessageFailed(String[] results);
		public void doTLEventDailyMessageLimit();
		public void doTLEventAccountIsLocked();
		public void doTLEventAccountIsReset();
		public void doTLEventVerifyCodeReady();
		public void doTLEventTelephoneNumberFormatIncorrect();
		
		public void doTLEventVerifyMessageFailed();
		public void doTLEventVerifyCodeTimeout();
		public void doTLEventVerifyRobotCodeNotMatch();
	}
	
	// Dispatches a status code returned by TelephoneLogin to the callback
	private void handleMessageStatus(int messageStatus)
	{
		// Codes 1 to 4 each map to one callback; any other code, including 0, produces no call.
		// Code 4 means the daily limit here, as in MsgProcessSendMessageResult.
		switch (messageStatus)
		{
			case 1: Callback.doTLEventVerifyRobotCodeNotMatch(); break;
			case 2: Callback.doTLEventTelephoneNumberFormatIncorrect(); break;
			case 3: Callback.doTLEventVerifyCodeTimeout(); break;
			case 4: Callback.doTLEventDailyMessageLimit(); break;
		}
	}
	
	public void DoMessageProcess(String apiName,String[] Items)
	{
		try
		{
			Method method = callbackMethods.get(apiName);
			Object[] arglist = {Items};
			// Invoked on the shared instance; a missing handler, or an exception inside one such
			// as a non-numeric results[0], is caught and logged.
			method.invoke(Instance(), arglist);
		} 
		catch (Exception e)
		{
			UjLog.printStackTrace(e);
		}
	}
	
	public void MsgProcessCheckIsRobot(String[] results)
	{
		// results is ignored; only the event is raised.
		Callback.doTLEventCheckIsRobot();
	}
	
	public void MsgProcessSendMessageResult(String[] results)
	{
		// results[0] holds the status; e.g. "0" signals that the code is ready, while an unlisted
		// value such as "7" reports failure with the whole array.
		int messageStatus = Integer.parseInt(results[0]);
		switch (messageStatus)
		{
			case 0: Callback.doTLEventVerifyCodeReady(); break;
			case 4: Callback.doTLEventDailyMessageLimit(); break;
			case 8: Callback.doTLEventAccountIsLocked(); break;
			case 9: Callback.doTLEventAccountIsReset(); break;
			default: Callback.doTLEventSendMessageFailed(results); break;
		}
	}
	
	public void MsgProcessVerifyMessageResult(String[] results)
	{
		// Only a status of 0 raises a callback; any other value is ignored.
		if(Integer.parseInt(results[0]) == 0) Callback.doTLEventVerifyMessageFailed();
	}
	
	/********************************SDK API********************************/
	
	public String GetIAmNotARobot()
	{
		// The methods in this section forward unchanged to the TelephoneLogin singleton, except
		// that the three requests send their returned status through handleMessageStatus.
		return TelephoneLogin.Instance().GetIAmNotARobot();
	}
	
	public int GetMessageCount()
	{
		return TelephoneLogin.Instance().GetMessageCount();
	}
	
	public long GetVerifyCodeExpiry()
	{
		return TelephoneLogin.Instance().GetVerifyCodeExpiry();
	}
	
	public String GetVerifyCodeExpiryCountDownString()
	{
		return TelephoneLogin.Instance().GetVerifyCodeExpiryCountDownString();
	}
	
	public int GetVerifyMessageFailedCount()
	{
		return TelephoneLogin.Instance().GetVerifyMessageFailedCount();
	}
	
	public void RequestSendMessage(String IAmNotARobot, String telephoneNumber)
	{	
		// The number goes through TelephoneVerify's fixed-format conversion before TelephoneLogin
		// receives it.
		telephoneNumber = TelephoneVerify.Instance().TelephoneNumberFixedFormat(telephoneNumber);
		handleMessageStatus(TelephoneLogin.Instance().RequestSendMessage(IAmNotARobot, telephoneNumber));
	}
	
	public void SetIAmNotARobot(String IAmNotARobot)
	{
		TelephoneLogin.Instance().SetIAmNotARobot(IAmNotARobot);
	}
	
	public void SetMessageCount(int messageCount)
	{
		TelephoneLogin.Instance().SetMessageCount(messageCount);
	}
	
	public void SetVerifyCodeExpiry(long VerifyCodeExpiry)
	{
		TelephoneLogin.Instance().SetVerifyCodeExpiry(VerifyCodeExpiry);
	}
	
	public void SetVerifyMessageFailedCount(int verifyMessageFailedCount)
	{
		TelephoneLogin.Instance().SetVerifyMessageFailedCount(verifyMessageFailedCount);
	}
	
	public void StartTelephoneLogin()
	{
		handleMessageStatus(TelephoneLogin.Instance().StartTelephoneLogin());
	}
	
	public void VerifyMessage(String verifyCode)
	{
		handleMessageStatus(TelephoneLogin.Instance().VerifyMessage(verifyCode));
	}
	
	/********************************SDK API********************************/
}
