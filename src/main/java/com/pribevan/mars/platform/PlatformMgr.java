/*
 * Resolves integer platform ids to BasePlatform handlers, caches them, and forwards broadcast
 * messages and order-creation events to the handler for an id. BroadcastMsg, OnCreateUjOrder and
 * isRegister all go through Get, so any of them can create a handler on first use. The cache is
 * one map held by the lazily created singleton, and Set lets callers replace or preinstall an
 * entry.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.external.DmmAppStorePlatform;
import com.pribevan.mars.platform.external.ErolabsPlatform;

import java.util.HashMap;
import java.util.Map;

public class PlatformMgr
{
    private static PlatformMgr instance = null;
    /**
     * Keyed by platform id; a value may be null, which marks an id that was already tried and
     * found unknown.
     */
    private Map<Integer, BasePlatform> platforms = new HashMap<Integer, BasePlatform>();

    public static PlatformMgr Instance()
    {
        if(null == instance)
            instance = new PlatformMgr();

        return instance;
    }

    public void BroadcastMsg(int platformId, String messageId, String[] params)
    {
        BasePlatform platform = Get(platformId);
        if(null != platform)
            platform.NotifyMessageProcess(messageId, params);
    }

    /**
     * The varargs objects are not read. Lookup uses containsKey rather than a null check, so an
     * unknown id such as 5 stores null on its first call and logs once; every later call returns
     * that null straight from the map without logging again.
     */
    public BasePlatform Get(int platformId, Object[]... objects)
    {
        if(!platforms.containsKey(platformId))
        {
            BasePlatform platform = null;

            // Some ids take a shared Instance() while others get a fresh object, but the result is
            // cached either way, so each id yields the same handler on every later call.
            if(1 == platformId)
            {
                platform = FacebookPlatform.Instance();
            }
            else if(16 == platformId)
            {
                platform = new PribevanByFacebookPlatform();
            }
            else if(12 == platformId)
            {
                platform = new XiaomiPlatform();
            }
            else if(10 == platformId)
            {
                platform = new PribevanPlatform();
            }
            else if(13 == platformId)
            {
                platform = MarsPlatform.Instance();
            }
            else if(19 == platformId)
            {
                platform = MobileMailPlatform.Instance();
            }
            else if(3 == platformId)
            {
                platform = GooglePlatform.Instance();
            }
            else if(23 == platformId)
            {
                platform = ApplePlatform.Instance();
            }
            else if(6 == platformId)
            {
                platform = TwitterPlatform.Instance();
            }
            else if(26 == platformId)
            {
                platform = DmmAppStorePlatform.Instance();
            }
            else if(29 == platformId)
            {
                platform = ErolabsPlatform.Instance();
            }
            else
            {
                platform = null;
                UjLog.LogInfo("PlatformMgr : Should not come here!");
            }
            Set(platformId, platform);
        }
        
        return platforms.get(platformId);
    }

    public void OnCreateUjOrder(int platformId, int payment, String orderId, String[] params)
    {
        BasePlatform platform = Get(platformId);
        if(null != platform)
            platform.OnCreateUjOrder(payment, orderId, params);
    }

    public void Set(int platformId, BasePlatform platform)
    {
        platforms.put(platformId, platform);
    }

    /**
     * Calls Get, so asking about an id creates and caches its handler as a side effect.
     */
    public boolean isRegister(int platformId)
    {
        return Get(platformId) != null ? true : false;
    }
}
