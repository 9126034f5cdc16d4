package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.unreal.UjMarsUnrealPlugin;

import pribevan.marssdk.facebook.FacebookManager;

/**
* @ClassName: MarsMain
* @Description: Sdk 主類別基本
*/
public class MarsMain {

	/**
	 * Created on the first Instance() call and reused after that.
	 */
	protected static MarsMain instance = null;
	/**
	 * Null until SetOperation is called. SendMessage and SendMessageWithPlatformId skip the call
	 * while it is null, but SendExtendMessage and SendExtensionPluginMessage expect it to be set.
	 */
	private OperationBase operation = null;

	/**
	* 單例
	*
	* @return 程式內只有一個
	*/
	public static MarsMain Instance()
	{
		if(instance == null)
		{
			instance = new MarsMain();
		}

		return instance;
	}

	/**
	* 取得程式最上層 Activiy
	* 
	* @return Activity
	*/
	public Activity GetActivity()
	{
		return PluginBase.Instance().GetActivity();
	}

	/**
	* 取得 Context
	*
	* @return Context
	*/
	public Context GetContext()
	{
		return PluginBase.Instance().GetContext();
	}

	/**
	* 取得 operation 物件
	*
	* @return OperationBase
	*/
	public OperationBase GetOperation()
	{
		return operation;
	}

	/**
	* 取得 PluginBase 物件
	*
	* @return Plugin
	*/
	public PluginBase GetPlugin()
	{
		return PluginBase.Instance();
	}

	/**
	* 取得 PluginType
	*
	* @return int
	*/
	public int GetPluginType()
	{
		// Compares exact classes, so a subclass of these plugins gets PLUGIN_NULL.
		if(GetPlugin().getClass() == AndroidPlugin.class)
		{
			return OperationBase.PLUGIN_NATIVE;
		}
		else if (GetPlugin().getClass() == UjMarsUnrealPlugin.class)
		{
			return OperationBase.PLUGIN_UNREAL;
		}
		else if (GetPlugin().getClass() == UnityPlugin.class)
		{
			return OperationBase.PLUGIN_UNITY;
		}

		return OperationBase.PLUGIN_NULL;
	}

	/**
	* 載入主 UI 佈局圖層
	*
	* @param xmlRes 佈局 Xml 檔案
	* @param root ViewGroup
	* @return 主UI層
	*/
	public View LayoutInflate(int xmlRes, android.view.ViewGroup root)
	{
		// With a non-null root, inflate attaches the new view to root and returns root itself.
		return LayoutInflater().inflate(xmlRes, root);
	}

	/**
	* UI 佈局展開
	*
	* @return 佈局展開的起始物件
	*/
	public LayoutInflater LayoutInflater()
	{
		return LayoutInflater.from(GetContext());
	}

	/**
	* UI 佈局 ViewGroup
	*
	* @return FrameLayout 主UI層
	*/
	public FrameLayout MainLayout()
	{
		return PluginBase.Instance().MainLayout();
	}

	/**
	* 傳送訊息
	*
	* @param method Operation Method
	* @param[] paramter 參數內容
	*/
	public void SendExtendMessage(String method, String[] paramter)
	{
		// Extension messages always go out with type "12".
		operation.SendMessage("12", method, paramter);
	}

	/**
	* 給 Plugin 使用的傳送訊息
	* 
	* @param pluginName
	* @param method
	* @param[] paramter
	*/
	public void SendExtensionPluginMessage(String pluginName, String method, String[] paramter)
	{
		operation.SendMessageToExtensionPlugin(pluginName, method, paramter);
	}

	/**
	* 傳送訊息
	*
	* @param type 訊息的類型
	* @param method Operation Method
	* @param[] paramter 參數內容
	*/
	public void SendMessage(String type, String method, String[] paramter)
	{
		if(operation != null)
		{
			operation.SendMessage(type, method, paramter);
		}
	}

	/**
	* 傳送訊息(以platform ID 發送)
	*
	* @param platformId 平台 ID
	* @param method Operation Method
	* @param[] paramter 參數內容
	*/
	public void SendMessageWithPlatformId(int platformId, String method, String[] paramter)
	{
		if(operation != null)
		{
			operation.SendMessageWithPlatformId(platformId, method, paramter);
		}
	}

	/**
	* 設定目前使用的 Operation
	*
	* @param operation Operation
	*/
	public void SetOperation(OperationBase operation)
	{
		this.operation = operation;

		// Each SetOperation call initializes the Facebook event logger and logs an app activation,
		// so calling it twice logs the event twice.
		FacebookManager.getInstance().initAppEventLogger();
		FacebookManager.getInstance().logEventName("fb_mobile_activate_app");
	}
}
