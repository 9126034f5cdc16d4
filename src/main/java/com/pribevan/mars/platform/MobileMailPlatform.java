/*
 * Singleton platform adapter for the mobile mail account service that passes 19 to BasePlatform
 * and turns incoming message ids into calls on a static Callback. DoMessageProcess looks up a
 * reflected handler by id; each handler forwards its String[] to Callback, or only logs an error
 * when Callback is still null, so Callback should be set before messages arrive. The static
 * account helpers check email and password format, then pass a lowercased login id to LoginMgr.
 * DoLogin sends the email and password over the network once a connection check passes.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.ui.AccountDialogHost;

/**Handle/Call about platform specific functions to communicate with Mobile Mail service
 *
 */
public class MobileMailPlatform extends BasePlatform
{
    private static MobileMailPlatform instance = null;

    /** Get MobileMailPlatform instance (Singleton Pattern)
     * @return MobileMailPlatform instance
     */
    public static MobileMailPlatform Instance()
    {
        // The instance is created lazily on first call; callers share that one object.
        if(instance == null)
        {
            instance = new MobileMailPlatform();
        }

        return instance;
    }

    /**
     * Maps each message id string to the public handler method that DoMessageProcess invokes for
     * it.
     */
    private Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

    /**
     * Constructor
     */
    public MobileMailPlatform() {
        super (19);

        try {
            // getMethod finds only public methods, so each handler must stay public and take
            // exactly String[]. If one lookup throws, the catch logs it and any later put is
            // skipped, leaving those ids unhandled.
            messageHandlers.put(MOBILEMAIL_PLATFORM_MSG_SUCCESS, this.getClass().getMethod("MsgProcessSuccess", String[].class));
            messageHandlers.put(MOBILEMAIL_PLATFORM_MSG_ERROR, this.getClass().getMethod("MsgProcessError", String[].class));

        } catch (NoSuchMethodException e) {
            UjLog.printStackTrace (e);
        }
    }

    /**
     * Interface to use MobileMailPlatform callback
     */
    public interface MessageProcess
    {
        /**
         * Receives the response array from DoMessageProcess unchanged.
         */
        void doMobileMailCallbackOnSuccess(String[] params);

        void doMobileMailCallbackOnError(String[] params);
    }
    /**
     * Interface use of MobileMailPlatform callback
     */
    public static MessageProcess Callback = null;

    /**
     * Keys for messageHandlers: "1" routes to MsgProcessSuccess and "2" to MsgProcessError.
     */
    public static String MOBILEMAIL_PLATFORM_MSG_SUCCESS = "1";
    public static String MOBILEMAIL_PLATFORM_MSG_ERROR = "2";

    public static String CREATE_ACCOUNT = "CreateAccount";
    public static String LOGIN = "Login";
    public static String FORGOT_PASSWORD = "ForgotPassword";
    public static String MODIFY_PASSWORD = "ModifyPassword";



    /**
     * Process action when mobile mail success
     */
    public void MsgProcessSuccess(String[] params)
    {
        // With no Callback registered, the message is logged and dropped rather than queued.
        if(Callback == null)
        {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doMobileMailCallbackOnSuccess");
        }
        else
        {
            Callback.doMobileMailCallbackOnSuccess(params);
        }
    }

    /**
     * Process action when mobile mail error
     */
    public void MsgProcessError(String[] params)
    {
        if(Callback == null)
        {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doMobileMailCallbackOnError");
        }
        else
        {
            Callback.doMobileMailCallbackOnError(params);
        }
    }

    /**
     * Get if bind email
     */
    public static boolean IsBindEmail(){
        // Only the presence of the "_UJ_MM_" key counts; its value is not read.
        JSONObject auth = LoginMgr.Instance().GetBindPlatformList();
            return auth.has("_UJ_MM_");
    }

    public static boolean IsBindSysEmail(){
        // Same key check against the system bind list instead of the account's own list.
        JSONObject auth = LoginMgr.Instance().GetSysBindPlatformList();
        return auth.has("_UJ_MM_");
    }

    /**
     * Bind email
     * @param loginID  login id
     * @param password password
     */
    public static void BindEmailAccount(String loginID, String password)
    {
        // check if it is a email address
        if(!UjTools.IsEmailAddress(loginID))
        {
            // An invalid address logs and toasts the same resource string and returns before the
            // password is checked.
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if (UjTools.CheckPasswordFormat(password)) {
            LoginMgr.Instance().BindBySNS (19, 0, new String[]{loginID.toLowerCase(Locale.ROOT), password});
        } else {
            UjTools.SafeToast (UjTools.GetStringResource ("PasswordFormatError"));
        }
    }

    public static void CreateEmailAccount(String loginID, String password)
    {
        // check if it is a email address
        if(!UjTools.IsEmailAddress(loginID))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if (UjTools.CheckPasswordFormat(password)) {
            // The helpers here set this flag to false, while the Open...Panel methods set it to
            // true before pushing a frame.
            LoginMgr.Instance().SetIsUJLoginUI(false);
            LoginMgr.Instance().CreateMobileMailAccount(loginID.toLowerCase(Locale.ROOT), password);
        } else {
            UjTools.SafeToast (UjTools.GetStringResource ("PasswordFormatError"));
        }
    }

    /**
     * Login by email account
     * @param loginID  login id
     * @param password password
     */
    public static void LoginEmailAccount(String loginID, String password)
    {
        // check if it is a email address
        if(!UjTools.IsEmailAddress(loginID))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if (UjTools.CheckPasswordFormat(password)) {
            LoginMgr.Instance().SetIsUJLoginUI(false);
            LoginMgr.Instance().LoginByMobileMailAccount(loginID.toLowerCase(Locale.ROOT), password);
        } else {
            UjTools.SafeToast (UjTools.GetStringResource ("PasswordFormatError"));
        }
    }

    /**
     * Forget email account password
     * @param loginID  login id
     */
    public static void ForgotEmailAccountPassword(String loginID)
    {
        // check if it is a email address
        if(!UjTools.IsEmailAddress(loginID))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        // Unlike the other helpers, no password is involved, so only the address format is
        // checked.
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().ForgotMobileMailAccountPassword(loginID.toLowerCase(Locale.ROOT));
    }

    /**
     * Modify email account password
     * @param loginID  login id
     * @param oldPassword old password
     * @param newPassword new password
     */
    public static void ModifyEmailAccountPassword(String loginID, String oldPassword, String newPassword)
    {

        // check if it is a email address
        if(!UjTools.IsEmailAddress(loginID))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }

        // Checks run in order and stop at the first failure: the old password shows
        // PasswordFormatError, the new one NewPasswordFormatError.
        if (!UjTools.CheckPasswordFormat (oldPassword)) {
            UjTools.SafeToast (UjTools.GetStringResource ("PasswordFormatError"));
            return;
        }

        if (!UjTools.CheckPasswordFormat(newPassword)) {
            UjTools.SafeToast (UjTools.GetStringResource ("NewPasswordFormatError"));
            return;
        }

        // The flag is changed only after all three checks have passed.
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().ModifyMobileMailAccountPassword(loginID.toLowerCase(Locale.ROOT), oldPassword, newPassword);
    }

    /**
     * Unbind email account which is bound
     * @param loginID  login id
     * @param password password
     */
    public static void UnBindEmailAccount(String loginID, String password)
    {
        // check if it is a email address
        if(!UjTools.IsEmailAddress(loginID))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if (UjTools.CheckPasswordFormat (password)) {
            // Like BindEmailAccount, unbinding leaves the login UI flag unchanged.
            LoginMgr.Instance().UnBindMobileMailAccount(loginID.toLowerCase(Locale.ROOT), password);
        } else {
            UjTools.SafeToast (UjTools.GetStringResource ("PasswordFormatError"));
        }
    }

    /**
     * Open create account panel
     */
    public static void OpenCreatePanel(){
        // The flag is set before the frame is pushed; the other Open...Panel methods follow the
        // same order.
        LoginMgr.Instance().SetIsUJLoginUI(true);
        AccountDialogHost.getInstance().pushFrame(101);
    }
    /**
     * Open login panel
     */
    public static void OpenLoginPanel(){
        LoginMgr.Instance().SetIsUJLoginUI(true);
        AccountDialogHost.getInstance().pushFrame(102);
    }

    /**
     * Open forgot the password panel
     */
    public static void OpenForgotPanel(){
        LoginMgr.Instance().SetIsUJLoginUI(true);
        AccountDialogHost.getInstance().pushFrame(103);
    }

    /**
     * Open modify panel
     */
    public static void OpenModifyPanel(){
        LoginMgr.Instance().SetIsUJLoginUI(true);
        AccountDialogHost.getInstance().pushFrame(105);
    }

    /**
     * Get the mobile mail account which has been logined
     * @return mobile mail account
     */
    public static String GetMobileMailAccount()
    {
        return LoginMgr.Instance().GetMobileMailAccount();
    }

    /**
     * Set mobile mail account
     * @param account
     */
    public static void SetMobileMailAccount(String account){
        LoginMgr.Instance().SetMobileMailAccount(account);
    }

    public static String GetBindMailUID()
    {
        // Starting from an empty string means a missing key, where getString throws JSONException,
        // yields "" after the catch logs it.
        String uid = "";
        try {
            JSONObject bindList = LoginMgr.Instance().GetBindPlatformList();
            uid = bindList.getString("_UJ_MM_");
            // An empty JSONObject serializes as "{}", so a value of "{}" or "" counts as unbound.
            // Only then, and only when CheckUseSysAccount is true, is the system list tried. If
            // that second getString throws, uid keeps the value from the first lookup.
            if (uid.equals(new JSONObject().toString()) || uid.equals("")) {
                if (LoginMgr.Instance().CheckUseSysAccount()) {
                    bindList = LoginMgr.Instance().GetSysBindPlatformList();
                    uid = bindList.getString("_UJ_MM_");
                }
            }
        } catch (JSONException e) {
            UjLog.printStackTrace (e);
        }

        return uid;
    }

    /**
     * Dispatch a message to its handler method
     * @param command message ID
     * @param response message content
     */
    public void DoMessageProcess(String command, String[] response)
    {
        try {
            Object[] obj = { response };
            // An unknown command makes get return null, and the resulting NullPointerException is
            // caught and logged. Exceptions from inside a handler arrive wrapped by invoke and are
            // logged too. Handlers run on the singleton from Instance(), not necessarily on this
            // object.
            messageHandlers.get(command).invoke(Instance(), obj);
        } catch (Exception ex) {
            UjLog.printStackTrace (ex);
        }
    }

    @Override
    protected boolean DoInitialize(Object[] onArray)
    {
        // No setup is done; initialization always reports success.
        UjLog.LogInfo("MobileMailPlatform : do init");
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] onArray)
    {
        // Without a network connection the login fails at once and no request is sent.
        if(!NetworkManager.getInstance().checkNetwork())
        {
            return false;
        }
        UjLog.LogInfo("MobileMailPlatform : do login");
        // Expects onArray[0] to be the email and onArray[1] the password, both non-null, since
        // toString is called on each.
        String email = onArray[0].toString();
        String password = onArray[1].toString();

        // The request carries the device id before the credentials. Returning true means the
        // request was sent, not that the login succeeded.
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent , 101, new String[] { LoginMgr.Instance().GetDeviceID() , email, password });
        return true;
    }
}
