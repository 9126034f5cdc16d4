/*
 * Registers a Facebook-backed login platform with the base class under code 16 and, after a
 * network check, passes the login strings and the same code 16 to FacebookManager, while
 * initialization only logs.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkManager;

import pribevan.marssdk.facebook.FacebookManager;

public class PribevanByFacebookPlatform extends BasePlatform {

	public PribevanByFacebookPlatform()
	{
		super(16);
	}

	@Override
	protected boolean DoInitialize(final Object[] params)
	{
		
		UjLog.LogInfo("PribevanByFacebookPlatform : do init");
		return true;
	}

	@Override
	protected boolean DoLogin(final Object[] params)
	{
		// check network
		if ( !NetworkManager.getInstance().checkNetwork())
		{
			return  false;
		}
		
		UjLog.LogInfo("PribevanByFacebookPlatform : do login");
		// The cast needs the caller to pass an actual String[] as params, since any other Object[]
		// runtime type throws ClassCastException here.
		String[] loginParams = (String[])params;
		FacebookManager.getInstance().forceLogin(loginParams, 16); 
		return true;
	}
}
