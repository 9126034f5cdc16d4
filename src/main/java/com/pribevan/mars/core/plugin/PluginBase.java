/*
 * Binds the SDK to the host activity through a process-wide singleton that the newest constructor
 * call replaces. The constructor fills a 256-slot message table with a logging default, then posts
 * setup to the UI thread: under _syncLock it registers lifecycle observers, runs InitService and
 * then InitInstances, adds a full-screen FrameLayout and creates the main-looper Handler.
 * SendMessageToPlugin posts a message whose what code picks a slot and whose obj wraps the string
 * array. Until the posted setup has run, _handler is null, so callers must wait for the notifyAll
 * on _syncLock first. As a lifecycle observer it forwards focus changes and triggers a purchase
 * query when the app returns to the foreground.
 */
package com.pribevan.mars.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.NetworkDefine;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.billing2.GoogleBillingManager;
import pribevan.marssdk.generic.SdkSettings;
import pribevan.marssdk.value.StringArrayHolder;
import pribevan.marssdk.monitor.ProcessLifecycleRegistry;
import pribevan.marssdk.monitor.CrashHandler;
import pribevan.marssdk.monitor.ActivityLifecycleTracker;

public class PluginBase implements DefaultLifecycleObserver {
	
	private static PluginBase _instance = null;
	
	private Activity _mainActivity = null;
	private FrameLayout _mainlayout = null;
	private int _frameID = 0;
	protected final Object _syncLock = new Object();

	public PluginBase(Activity mainActivity, String clientSetting)
	{
		_instance = this;
		_mainActivity = mainActivity;
		UjLog.LogInfo("[MarsSDK] Plugin Create With - " + _mainActivity.getLocalClassName());
		try
		{
			// Loads the AsyncTask class up front. A failure is only logged and construction
			// continues.
			Class.forName("android.os.AsyncTask");
		}catch (Throwable ignore)
		{
			UjLog.LogErr("Preload Class Error", true);
		}

		CrashHandler.getInstance().init();

		_mainlayout = new FrameLayout(mainActivity);

		// Message codes must be 0 to 255. A message whose what is outside that range makes
		// handleMessage throw ArrayIndexOutOfBoundsException.
		_msgProcessers = new MessageProcessor[256];
		for (int i = 0; i < 256; i++)
			_msgProcessers[i] = _default;

		_mainActivity.runOnUiThread(new Runnable() {
			public void run() {	
				// Holding the lock across all setup means a thread waiting on _syncLock wakes only
				// after the handler exists.
				synchronized (_syncLock)
				{
					ActivityLifecycleTracker.getInstance().registerCurrentActivity();
					ProcessLifecycleRegistry.getInstance().unregisterAll();
					ProcessLifecycleRegistry.getInstance().register(_instance);

					final FrameLayout.LayoutParams frameLayoutParam 
						= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
	                        FrameLayout.LayoutParams.FILL_PARENT
	                    );
					// InitService must run first: it stores the client setting and sends the
					// InitSDK request before InitInstances loads language and settings.
					InitService(clientSetting);
					InitInstances();
					_mainActivity.addContentView(_mainlayout, frameLayoutParam);
					_handler = new Handler(Looper.getMainLooper()) {
	                	 
						@Override
		                public void handleMessage(Message msg)
						{
							StringArrayHolder param = (StringArrayHolder)msg.obj;
							// msg.obj must be a StringArrayHolder, as SendMessageToPlugin builds;
							// any other type throws ClassCastException here.
							_msgProcessers[msg.what].processMessage(param);
		                } 
	                };

					// Wakes threads blocked in _syncLock.wait() now that _handler is set.
					_syncLock.notifyAll();
				}

			}
		});

		// Set current client plugin type
		int pluginType = MarsMain.Instance().GetPluginType();
		// For example, a plugin type of 2 (PLUGIN_UNITY) logs "UnityPlugin"; 0 or any unlisted
		// value keeps "UnknownPlugin".
		String strPluginType = "UnknownPlugin";
		switch(pluginType)
		{
			case OperationBase.PLUGIN_NATIVE :
				strPluginType = "NativePlugin";
				break;
			case OperationBase.PLUGIN_UNREAL : 
				strPluginType = "UnrealPlugin";
				break;
			case OperationBase.PLUGIN_UNITY :
				strPluginType = "UnityPlugin";
				break;
			default :
				break;
		}
		UjLog.LogInfo("[MarsSDK] Set plugin for => " + strPluginType);
	}
	
	public static PluginBase Instance()
	{
		return _instance;
	}
	
	public Activity GetActivity() 
	{
		if(_mainActivity == null)
			throw new NullPointerException("MarsSDK init activity is not alive, please check your activity lifecycle.");
		return _mainActivity;
	}
	
	public Context GetContext() 
	{
		if(_mainActivity == null)
			throw new NullPointerException("MarsSDK init activity is not alive, please check your activity lifecycle.");
		return _mainActivity;
	}

	public Handler GetHandler() 
	{
		// Returns null until the UI-thread setup posted by the constructor has run.
		return _handler;
	}

	public Object GetSyncLock()
	{
		return _syncLock;
	}
	
	protected void InitInstances()
	{
		AccountDialogHost.getInstance();
		WaitProgressManager.Instance();
		
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);

		MarsDefines.loadSettings();

		pribevan.marssdk.util.AdvertisingIdHelper.getInstance();
	}
	
	protected void InitService(String clientSetting)
	{
		pribevan.marssdk.storage.ClientSettingStorage.getInstance().setClientSetting(clientSetting);
		
		// The agent must be registered with its service URL before sendRequest targets it below.
		NetworkManager.getInstance().registerAgent(NetworkDefine.AgentID.MarsAgent, LoginMgr.Instance().GetServiceURL());
		
		MarsDefine.CLIENT_SETTING_STATUS = MarsDefine.CLIENT_SETTING_STATUS_NONE;
		// Request code 0 on MarsAgent, with the device ID first and the literal "InitSDK" second.
		String params[] = {LoginMgr.Instance().GetDeviceID(), "InitSDK"};
		NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,0,params);
	}

	public interface MessageProcessor
	{
		void processMessage(StringArrayHolder param);
	}

	protected MessageProcessor[] _msgProcessers;
	/**
	 * Fills every slot the subclass leaves unset, so unknown codes log an error instead of
	 * throwing.
	 */
	protected MessageProcessor _default = new MessageProcessor() {
	     public void processMessage(StringArrayHolder param) 
	     {
	    	 UjLog.LogErr("!!!!! None process message");
	     }
	 };
	
	private Handler _handler = null;

	// Listeners that swallow touches and clicks
	protected View.OnTouchListener BlockTouchEvent = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event)
		{
			return true;
		}
	};
	/**
	 * Attaching even an empty click listener makes a view clickable, so it absorbs clicks without
	 * acting on them.
	 */
	protected View.OnClickListener BlockClickEvent = new View.OnClickListener() {
		public void onClick(View v)
		{
		}
	};

	public FrameLayout MainLayout() {
		return _mainlayout;
	}

	public void SendMessageToPlugin(int messageType, String[] params)
	{
		StringArrayHolder castParam = new StringArrayHolder(params);
    	// obtainMessage puts the code in what and the holder in obj. sendToTarget queues it on the
    	// main looper, where handleMessage dispatches it.
    	GetHandler().obtainMessage(messageType, castParam).sendToTarget();
	}

	@Override
	public void onCreate(@NonNull LifecycleOwner owner) {
		UjLog.LogDebug("Main - ON_CREATE");
	}

	/**
	 * Starts false, so the very first onResume also counts as coming to the foreground.
	 */
	private boolean mIsForeground = false;
	@Override
	public void onPause(@NonNull LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onPause(owner);
		UjLog.LogDebug("Main - ON_PAUSE");
		mIsForeground = false;
		_mainActivity.onWindowFocusChanged(false);
	}

	@Override
	public void onResume(@NonNull LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onResume(owner);
		UjLog.LogDebug("Main - ON_RESUME.");
		_mainActivity.onWindowFocusChanged(true);

		// Acts only on the background-to-foreground transition. If billing is still connecting it
		// just logs; otherwise, if a purchase can be launched, it queries purchases.
		if(mIsForeground == false)
		{
			mIsForeground = true;
			if(GoogleBillingManager.getInstance().isServiceConnecting())
			{
				UjLog.LogDebug("Detect App To Foreground, wait for billing service connected..");
			}else if(GoogleBillingManager.getInstance().canLaunchPurchase())
			{
				UjLog.LogDebug("Detect App To Foreground, query purchase..");
				GoogleBillingManager.getInstance().queryPurchases();
			}
		}
	}

	public void setLogThreshold(int intThreshold) {
		// A static setting, so it applies to the whole SDK, not just this instance.
		SdkSettings.Debug_Threshold = intThreshold;
	}
}
