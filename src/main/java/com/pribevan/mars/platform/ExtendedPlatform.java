/*
 * Routes pass-through messages to whichever of four external platform integrations has registered
 * a listener. The constructor maps command IDs 101, 102, 104 and 105 to the OneStore, DMM, PGS and
 * Erolabs forwarders. DoMessageProcess takes the first parameter as the message ID, passes the
 * rest as a data array, and invokes the mapped forwarder on the singleton. Each forwarder calls
 * its static PassMessage listener only when one has been set, so messages for an unregistered
 * platform are dropped. isBind and isRegister answer status queries by platform type.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.DMM.UJDMMInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 主要是OneStore,DMM,PGS,Erolabs用的扩展平台
 */
public class ExtendedPlatform
{
    //region notify message
    public interface PassMessage
    {
        void DoPass(String message_id, String[] datas);

    }

    public static PassMessage DMMPassMessage = null;
    public static PassMessage ErolabsMessage = null;
    public static PassMessage OneStorePassMessage = null;
    public static PassMessage PGSPassMessage = null;
    //endregion

    private static ExtendedPlatform instance = null;

    private Map<String, Method> passMethods;

    public static ExtendedPlatform Instance()
    {
        if (instance == null)
        {
            instance = new ExtendedPlatform();
        }
        return instance;
    }

    public ExtendedPlatform()
    {
        try
        {
            passMethods = Collections.synchronizedMap(new HashMap<String, Method>());

            // getMethod finds only public methods, so each forwarder must stay public with a
            // (String, String[]) signature. If one lookup fails, the failure is logged and none of
            // the entries after it are registered.
            passMethods.put("101", getClass().
                    getMethod("MsgPassToOneStore", new Class[]{String.class, String[].class}));

            passMethods.put("102", getClass().
                    getMethod("MsgPassToDMM", new Class[]{String.class, String[].class}));

            passMethods.put("104", getClass().
                    getMethod("MsgPassToPGS", new Class[]{String.class, String[].class}));

            passMethods.put("105", getClass().
                    getMethod("MsgPassToErolabs", new Class[]{String.class, String[].class}));
        } catch (NoSuchMethodException e)
        {
            UjLog.printStackTrace(e);
        }
    }


    public void DoMessageProcess(String cmdID, String[] params)
    {
        try
        {
            // Empty params throw here and are caught and logged below, as is an unknown cmdID
            // whose lookup returns null.
            String message_id = params[0];
            // For example, {"9","a","b"} passes message ID "9" with {"a","b"}, while a lone {"9"}
            // passes an empty array rather than null.
            if (params.length >= 2)
            {
                String[] block = new String[params.length - 1];
                for (int i = 1; i < params.length; ++i)
                    block[i - 1] = params[i];
                passMethods.get(cmdID).invoke(Instance(), new Object[]{message_id, block});
            }
            else
            {
                passMethods.get(cmdID).invoke(Instance(), new Object[]{message_id, new String[]{}});
            }
        } catch (Exception e)
        {
            UjLog.printStackTrace(e);
        }
    }

    public void MsgPassToOneStore(String message_id, String[] datas)
    {
        if (OneStorePassMessage != null) //不為空時表示OneStore已經註冊完成
        {
            OneStorePassMessage.DoPass(message_id, datas);
        }
    }

    public void MsgPassToDMM(String message_id, String[] datas)
    {
        if (DMMPassMessage != null) //不為空時表示DMM已經註冊完成
        {
            DMMPassMessage.DoPass(message_id, datas);
        }
    }

    public void MsgPassToErolabs(String message_id, String[] datas)
    {
        if (ErolabsMessage != null) //不為空時表示Erolabs已經註冊完成
        {
            ErolabsMessage.DoPass(message_id, datas);
        }
    }

    public void MsgPassToPGS(String message_id, String[] datas)
    {
        if (PGSPassMessage != null) //不為空時表示PGS已經註冊完成
        {
            PGSPassMessage.DoPass(message_id, datas);
        }
    }

    public boolean isBind(int platform_type)
    {
        // Delegates to LoginMgr's bound-platform check for this platform type.
        return LoginMgr.Instance().IsBindPlatform(platform_type);
    }

    public boolean isRegister(int platform_type)
    {
        // Type 22 reads the DMM usage flag from UJDMMInterface, type 24 checks whether a OneStore
        // listener is set, and every other type reports false.
        if (platform_type == 22)
            return UJDMMInterface.Instance().GetUseDMM();
        if(platform_type == 24)
            return OneStorePassMessage != null;

        return false;
    }
}
