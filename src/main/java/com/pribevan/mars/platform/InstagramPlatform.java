/*
 * Starts an Instagram photo share by launching PlatformProxyActivity with the image path and a
 * protocol code, and routes the share's results back to the game. Results arrive as an id plus a
 * String[] in DoMessageProcess. It uses a table built in the constructor to call one of three
 * public handlers on the singleton, and each handler forwards to the static Callback or logs when
 * Callback is unset.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InstagramPlatform{
    
    public static String SharePhoto_API = "SharePhoto";
    
    public static String INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
    public static String INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
    public static String INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG = "3";
    
    /**
     * Value of the "protocol" extra that SharePhoto puts in the launch bundle.
     */
    public static final int INSTAGRAM_SHAREPHOTO = 0x00000001;
    
    public interface MessageProcess{
        public void doInstagramCallbackOnSuccess(String[] args);
        public void doInstagramCallbackOnCancel(String[] args);
        public void doInstagramCallbackOnError(String[] args);
    }

    /**
     * While null, results are logged and dropped.
     */
    public static MessageProcess Callback = null;
    
    private static InstagramPlatform instance = null;
    
    private Map<String, Method> callbackMethods = Collections.synchronizedMap(new HashMap<String, Method>());
    
    public static InstagramPlatform Instance() {
        if (instance == null) {
            instance = new InstagramPlatform();
        }

        return instance;
    }
    
    public InstagramPlatform(){
        Method method;
        try {
            // getMethod finds only public methods; a failed lookup stops the remaining
            // registrations and leaves the table partly filled.
            method = InstagramPlatform.class.getMethod("MsgProcessOnSuccess", new Class[] {String[].class});
            callbackMethods.put(INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, method);
            method = InstagramPlatform.class.getMethod("MsgProcessOnCancel", new Class[] {String[].class});
            callbackMethods.put(INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG, method);
            method = InstagramPlatform.class.getMethod("MsgProcessOnError", new Class[] {String[].class});
            callbackMethods.put(INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG, method);
        }catch (NoSuchMethodException e) {
            UjLog.printStackTrace(e);
        }
    }

    //============ INSTAGRAM STATIC FUNCTION =============//
    public static void SharePhoto(final String imagePath) {
    	// Building and starting the activity goes through runOnUiThread, so this method can be
    	// called from any thread. The runnable runs at once when the caller is already on the UI
    	// thread and is posted otherwise.
    	MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);

				Bundle bundle = new Bundle();
				
				// The proxy activity receives the target app, the caller's path unchanged and the
				// share protocol as extras.
				bundle.putString("appPackage", PlatformProxyActivity.INSTAGRAM);
				bundle.putString("imgPath", imagePath);
				
				bundle.putInt("protocol", InstagramPlatform.INSTAGRAM_SHAREPHOTO);
				intent.putExtras(bundle);
				
				MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
    }
    //==================================================//
    
    public void MsgProcessOnSuccess(String[] data){
        // Reached reflectively from DoMessageProcess for the success id.
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnSuccess");
        
        else 
            Callback.doInstagramCallbackOnSuccess(data);
    }
    
    public void MsgProcessOnCancel(String[] data){
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnCancel");
        
        else 
            Callback.doInstagramCallbackOnCancel(data);
    }
    
    public void MsgProcessOnError(String[] data){
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnError");
        
        else 
            Callback.doInstagramCallbackOnError(data);
    }
    
    public void DoMessageProcess(String id, String[] data){
        try {
            Object[] params = new Object[1];
            params[0] = data;
            
            // An unknown id gives a null Method, whose exception is caught and only logged.
            callbackMethods.get(id).invoke(InstagramPlatform.Instance(), params);
        }catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }
}
