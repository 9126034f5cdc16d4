/*
 * Unreal plugin host that only adds a MessageRouter to the base setup.
 */
package com.pribevan.mars.unreal;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;

import pribevan.marssdk.message.MessageRouter;

/**
 * Plugin host for Unreal games, started like AndroidPlugin.
 */
public class UjMarsUnrealPlugin extends PluginBase {
	MessageRouter operation = null;

	public UjMarsUnrealPlugin(Activity activity, String clientSetting) {
		super(activity, clientSetting);

		// Each construction makes a fresh router; the field and MarsMain refer to the same one.
		operation = new MessageRouter();
		MarsMain.Instance().SetOperation(operation);
	}
}
