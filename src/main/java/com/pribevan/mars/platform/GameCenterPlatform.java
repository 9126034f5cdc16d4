/*
 * Keeps Game Center account data: the uid and display name live in PrefsStore under fixed keys
 * with an empty-string default, and binding is read from the "_GC_" key of LoginMgr's bind list. A
 * singleton created on first use returns false for both initialize and login. DoMessageProcess
 * dispatches result ids through a reflective method table invoked on that singleton.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pribevan.marssdk.storage.PrefsStore;

public class GameCenterPlatform extends BasePlatform{
    public interface MessageProcess{
        
    }
    
    public static MessageProcess Callback = null;
    
    private static GameCenterPlatform instance = null;
    
    private Map<String, Method> callbackMethods = Collections.synchronizedMap(new HashMap<String, Method>());
    
    public static GameCenterPlatform Instance() {
        if (instance == null) {
            instance = new GameCenterPlatform();
        }

        return instance;
    }
    
    public GameCenterPlatform(){
        super(21);
    }
    
    @Override
    protected boolean DoInitialize(Object[] obj){
        // Initialize and login both report false and do no work here.
        return false;
    }
    
    @Override
    protected boolean DoLogin(Object[] obj){
        return false;
    }

    //============ GAMECENTER STATIC FUNCTION =============//
    public static String GetGameCenterAccountUID(){
        return PrefsStore.getInstance().getString("GameCenter_Uid", "");
    }
    
    public static void SetGameCenterAccountUID(String value) {
        PrefsStore.getInstance().setString("GameCenter_Uid", value);
    }

    public static String GetGameCenterDisplayName(){
        return PrefsStore.getInstance().getString("GameCenter_Display_Name", "");
    }

    public static void SetGameCenterDisplayName(String value) {
        PrefsStore.getInstance().setString("GameCenter_Display_Name", value);
    }

    public static boolean IsBindGameCenter(){
        return (LoginMgr.Instance().GetBindPlatformList().has("_GC_")); 
    }
    //==================================================//
    
    public void DoMessageProcess(String id, String[] data){
        try {
            Object[] params = new Object[1];
            params[0] = data;
            
            // An id with no table entry yields a null Method; the resulting exception is caught
            // and logged, so nothing reaches the caller.
            callbackMethods.get(id).invoke(GameCenterPlatform.Instance(), params);
        }catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }
}
