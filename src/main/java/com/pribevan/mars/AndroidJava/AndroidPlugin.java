package com.pribevan.mars.AndroidJava;

import android.app.Activity;
import android.content.res.Configuration;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;

import pribevan.marssdk.message.MessageRouter;

/**
 * Hands its MessageRouter to MarsMain before publishing itself as the static instance.
 */
public class AndroidPlugin extends PluginBase {
	private static AndroidPlugin instance;
	MessageRouter operation = null;
	
	/**
	 * Returns the most recently constructed plugin, or null before any has been built; each new
	 * construction replaces it.
	 */
	public static AndroidPlugin Instance(){
		return instance;
	}
	
	public AndroidPlugin(Activity activity, String pluginName) {
		super(activity, pluginName);
		
		// 創建 operation 物件
		operation = new MessageRouter();
		
		// 設置 MarsMain 的 operation
    	MarsMain.Instance().SetOperation(operation);
    	
    	// 設置 instance
    	instance = this;
    	
    	// 限制字體縮放比例至1.0
    	Configuration configuration = new Configuration(this.GetContext().getResources().getConfiguration());
    	configuration.fontScale = 1f;
    	this.GetContext().getResources().updateConfiguration(configuration, this.GetContext().getResources().getDisplayMetrics());
	}
	
}
