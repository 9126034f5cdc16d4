/*
 * Sends extension messages, by string id, to methods found through reflection. Only id "201" is
 * registered; it maps to MsgPassToAdMob, which forwards to the static UjAdMobPassMessage callback
 * when one is set. sendExtensionNotAvailableCallback reports back through MarsMain.
 */
package com.pribevan.mars.extensions;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.MarsPlatform;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 依訊息ID將擴充訊息轉送至對應的處理方法（例如AdMob）。
 */
public class ExtensionMsgDeliverer {
	private Map<String, Method> methods = Collections.synchronizedMap(new HashMap<String, Method>());

	private static ExtensionMsgDeliverer instance;
	public static ExtensionMsgDeliverer Instance() {
		if (instance == null) {
			instance = new ExtensionMsgDeliverer();
		}
		return instance;
	}

	public ExtensionMsgDeliverer() {
		try {
			// getMethod finds only public methods, and the parameter types must match exactly.
			methods.put("201", getClass().getMethod("MsgPassToAdMob", String.class, String[].class));
		} catch (NoSuchMethodException e) {
			UjLog.printStackTrace(e);
		}
	}

	public void DoMessageProcess(String messageId, String messageStyle, String[] messages) {
		try {
			// An unknown id gives a null Method; that exception, and any exception from the
			// target, is caught and logged.
			methods.get(messageId).invoke(ExtensionMsgDeliverer.Instance(), messageStyle, messages);
		} catch (Exception e) {
			UjLog.printStackTrace(e);
		}
	}

	/// 傳遞訊息至AdMob
	public static PassMessage UjAdMobPassMessage = null;
	public interface PassMessage {
		public void DoPass(String messageStyle, String[] messages);
	}
	/**
	 * Does nothing until a callback is assigned.
	 */
	public void MsgPassToAdMob(String messageStyle, String[] messages){
		if(UjAdMobPassMessage != null){
			UjAdMobPassMessage.DoPass(messageStyle, messages);
		}
	}

	public void sendExtensionNotAvailableCallback(String detail) {
		// The detail goes out as a one-element array under sender "1".
		String[] messages = new String[] { detail };
		MarsMain.Instance().SendMessage(
				"1",
				MarsPlatform.MARS_PLATFORM_MSG_EXTENSION_NOT_AVAILAVLE,
				messages);
	}

}
