package com.pribevan.mars.unity;

import android.app.Activity;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;

import pribevan.marssdk.message.MessageRouter;
import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.value.StringArrayHolder;

/**
 * Plugin host for Unity games. Started like AndroidPlugin, and also handles the frame-opening
 * messages that MarsPlatform sends through SendMessageToPlugin.
 */
public class UnityPlugin extends PluginBase {
	public static final int MESSAGE_OPEN_MAIN_FRAME = 1;
	public static final int MESSAGE_OPEN_WEB_FRAME = 2;

	MessageRouter operation = null;

	public UnityPlugin(Activity activity, String clientSetting) {
		super(activity, clientSetting);

		operation = new MessageRouter();
		MarsMain.Instance().SetOperation(operation);

		// Opens the login main page (frame 109).
		_msgProcessers[MESSAGE_OPEN_MAIN_FRAME] = new MessageProcessor() {
			public void processMessage(StringArrayHolder param)
			{
				LoginMgr.Instance().SetIsUJLoginUI(true);
				AccountDialogHost.getInstance().pushFrame(109);
			}
		};
		// Opens the web page frame (frame 120).
		_msgProcessers[MESSAGE_OPEN_WEB_FRAME] = new MessageProcessor() {
			public void processMessage(StringArrayHolder param)
			{
				AccountDialogHost.getInstance().pushFrame(120);
			}
		};
	}
}
