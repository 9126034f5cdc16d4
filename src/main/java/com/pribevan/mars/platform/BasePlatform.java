/*
 * Serves as the shared base for login platforms. Login runs the subclass's DoInitialize once and
 * then DoLogin. NotifyMessageProcess splits an incoming message into a numeric error code and the
 * remaining fields before handing them to handleMessage, and sendMessage sends a login-related
 * request through the Mars agent. Subclasses supply the two abstract steps and override the hooks
 * they need.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public abstract class BasePlatform
{
    protected Map<String, Method> handlers; //登入事件的事件處理方法
    private boolean initialized;
    protected int platformId = 0;

    public BasePlatform()
    {
        this.initialized = false;
    }

    /**
     * initialized keeps its default of false here as well, so the first Login still initializes.
     */
    public BasePlatform(int platformId)
    {
        this.platformId = platformId;
    }

    public boolean Login(Object[] parameters)
    {
        // Once initialized, Login skips straight to DoLogin.
        if (!initialized && !initialize(parameters))
        {
            return false;
        }
        return DoLogin(parameters);
    }

    /**
     * message[0] 为错误代码
     *
     * @param message 消息内容
     */
    public void NotifyMessageProcess(String cmd_id, String[] message)
    {
        try
        {
            if (message.length == 0)
                return;

            // For example, {"3","a","b"} gives code 3 and fields {"a","b"}. A non-numeric first
            // element throws NumberFormatException, which is caught below as a RuntimeException.
            int android_error_code = Integer.valueOf(message[0]);
            String[] message_clean = Arrays.copyOfRange(message, 1, message.length);
            handleMessage(cmd_id, android_error_code, message_clean); // 传递错误代码和消息内容

        } catch (RuntimeException e) {
            UjLog.printStackTrace(e);
        }
    }

    protected boolean initialize(Object[] parameters)
    {
        if (initialized)
        {
            UjLog.LogWarn("Platform Initialize : Should not come here!");
            return false;
        }
        // The flag is set before DoInitialize runs, so even a false result marks the platform
        // initialized, and later Login calls skip initialization.
        initialized = true;

        return DoInitialize(parameters);
    }

    protected int sendMessage(String cmd_id, int code, String account, String password, String identity_token, String authorization_code, JSONObject data)
    {
        // Sends command 105 on the Mars agent with the fields in a fixed order: code and
        // platformId converted to strings, and data serialized as JSON text. Returns the request
        // ID or -1.
        return NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 105, new String[] {cmd_id, account, password, identity_token, authorization_code, String.valueOf(code), String.valueOf(platformId), data.toString()});
    }

    protected abstract boolean DoInitialize(Object[] parameters);

    protected abstract boolean DoLogin(Object[] parameters);

    protected void handleMessage(int err_code, String cmd_id, String[] errMsg)
    {

    }
    /**
     * This is the overload NotifyMessageProcess calls; the (int, String, String[]) variant above
     * is not called in this class.
     */
    protected void handleMessage(String cmd_id, int err_code, String[] errMsg)
    {

    }

    /**
     * Create-order reply hook, called by PlatformMgr.OnCreateUjOrder with the server status, the
     * UJ order id and the extra reply fields. Platforms that take orders override it.
     */
    protected void OnCreateUjOrder(int resultCode, String orderId, String[] params)
    {

    }

}
