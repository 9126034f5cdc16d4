/*
 * Provides Apple sign-in on Android as platform id 23, built on BasePlatform. Static helpers keep
 * the Apple user ID and display name in PrefsStore and pass bind, login and unbind calls to
 * LoginMgr. DoLogin needs a URL set earlier through SetLoginURL and opens an account dialog frame
 * with it. The result comes back later as a string message: DoMessageProcess looks up its command
 * ID and invokes the handler reflectively, and MsgProcessSIWAResult forwards it to the static
 * Callback. The class is used through the lazily created singleton from Instance().
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.ui.AccountDialogHost;

public class ApplePlatform extends BasePlatform
{
    private static ApplePlatform instance = null;

    /**
     * Receiver for sign-in results. Set it on the static Callback field before any result arrives,
     * otherwise each result is only logged as an error.
     */
    public interface MessageProcess
    {
        void doAppleEventSIWAFailed(String[] datas);

        void doAppleEventSIWASucceeded(String[] datas);

        void doAppleEventpasswordSucceeded(String[] datas);

        void doEventUserCanceled(String[] datas);
    }

    public static ApplePlatform Instance()
    {
        if (instance == null)
        {
            instance = new ApplePlatform();
        }

        return instance;
    }

    public static String GetAppleUserID()
    {
        return PrefsStore.getInstance().getString("Apple_Uid", "");
    }

    public static void SetAppleUserID(String uid)
    {
        PrefsStore.getInstance().setString("Apple_Uid", uid);
    }

    public static String GetAppleDisplayName()
    {
        return PrefsStore.getInstance().getString("Apple_Display_Name", "");
    }

    public static void SetAppleDisplayName(String display_name)
    {
        PrefsStore.getInstance().setString("Apple_Display_Name", display_name);
    }

    public static String GetAppleAccountDisplayName()
    {
        // Stored names default to an empty string, so an unset name shows the localized
        // text_apple_user label instead.
        return (GetAppleDisplayName().equals("") ? UjTools.GetStringResource("text_apple_user") : GetAppleDisplayName());
    }

    public static void BindByApple()
    {
        LoginMgr.Instance().BindByApple();
    }

    public static void LoginByApple()
    {
        LoginMgr.Instance().LoginByApple();
    }

    public static boolean IsBindApple()
    {
        // The bound state is read from LoginMgr's bound-platform list, which holds the key _APPLE_
        // when Apple is bound.
        return LoginMgr.Instance().GetBindPlatformList().has("_APPLE_");
    }

    public static void UnBindApple()
    {
        LoginMgr.Instance().UnBindApple();
    }
    /**
     * Always reports no support, logging a warning on each call.
     */
    public static boolean IsSupportSIWA()
    {
        UjLog.LogWarn("[ApplePlatform] Android not support this function" );
        return false;
    }

    //region member
    public final static int AppleAuthorizationResult_Succeeded       = 0; //登入註冊成功
    /**
     * No case in MsgProcessSIWAResult handles this value, so a result of 1 reaches no callback.
     */
    public final static int AppleAuthorizationResult_password_Succeeded = 1; //apple密碼驗證成功
    public final static int AppleAuthorizationResult_Failed          = 2; //登入註冊失敗
    public final static int AppleAuthorizationResult_Canceled        = 3; //取消登入註冊

    /**
     * Command ID under which the constructor registers MsgProcessSIWAResult in messageMethods.
     */
    public static String APPLE_PLATFORM_MSG_SIWA_RESULT = "1";

    public static MessageProcess Callback = null;

    private String loginUrl = "";
    private Map<String, Method> messageMethods;

    //region override

    public ApplePlatform() {
        // Passes 23 to BasePlatform as platformId, which sendMessage includes in every request to
        // the server.
        super(23);

            messageMethods = Collections.synchronizedMap(new HashMap<String, Method>());
            try {
                // getMethod finds only public methods, so MsgProcessSIWAResult must stay public
                // with a single String[] parameter; otherwise the lookup fails and the failure is
                // only logged.
                messageMethods.put(APPLE_PLATFORM_MSG_SIWA_RESULT, getClass().
                        getMethod("MsgProcessSIWAResult", new Class[]{String[].class}));
            } catch (NoSuchMethodException e) {
                UjLog.printStackTrace(e);
            }
    }


    @Override
    protected boolean DoLogin(Object[] parameters)
    {
        // checkNetwork has already shown a toast and posted the error message, so this only stops
        // the login.
        if (!NetworkManager.getInstance().checkNetwork())
            return false;

        UjLog.LogInfo("ApplePlatform : do login");
        String[] paramArray = (String[]) parameters;
        // Without a URL from SetLoginURL, no dialog opens and Login reports failure.
        if (loginUrl.isEmpty())
        {
            UjLog.LogErr("[ApplePlatform.DoLogin] miss SIWA Web URL setting.");
            return false;
        }
        // Frame 125 receives the login URL and the localized PleaseLoginFirst prompt. Returning
        // true only means the dialog was shown; the outcome arrives later through
        // MsgProcessSIWAResult.
        AccountDialogHost.getInstance().showFrameWithData(125, new Object[]{loginUrl, UjTools.GetStringResource("PleaseLoginFirst")});
        return true;
    }

    @Override
    protected boolean DoInitialize(Object[] parameter)
    {
        UjLog.LogInfo("ApplePlatform : do init" );
        return true;
    }
    //endregion

    //region Message Process
    public void MsgProcessSIWAResult(String[] data)
    {
        // data[0] is the result code, and the whole array, code included, is passed to the
        // callback. A non-numeric code throws NumberFormatException, which DoMessageProcess
        // catches and logs.
        int return_state = Integer.parseInt(data[0]);
        switch (return_state)
        {
            case AppleAuthorizationResult_Succeeded:
                if (Callback == null)
                {
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doAppleEventpasswordSucceeded");
                }
                else
                {
                    Callback.doAppleEventSIWASucceeded(data);
                }
                break;
            case AppleAuthorizationResult_Failed:
                if (Callback == null)
                {
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doAppleEventSIWAFailed");
                }
                else
                {
                    Callback.doAppleEventSIWAFailed(data);
                }
                break;
            case AppleAuthorizationResult_Canceled:
                if (Callback == null)
                {
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doEventUserCanceled");
                }
                else
                {
                    Callback.doEventUserCanceled(data);
                }
                break;
        }
    }

    //endregion

    //region public interface
    public void SetLoginURL(String URL)
    {
        loginUrl = URL;
    }
    //endregion

    public void DoMessageProcess(String cmdID, String[] params)
    {
        try {
            Object[] objs = new Object[]{params};
            // The handler is invoked on the singleton, not necessarily on this object. An unknown
            // cmdID gives a null lookup, and the resulting exception is caught and logged like any
            // failure inside the handler.
            messageMethods.get(cmdID).invoke(Instance(), objs);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

}
