/*
 * Keeps the SDK's login, binding and account data as one shared LoginMgr object. Account, player
 * and device IDs, passwords and bind lists are stored in PrefsStore, some are mirrored into
 * SystemSetting "SYS_" keys, and login, bind and unbind calls become NetworkManager requests on
 * the MarsAgent. SNS entry points first set requestMode (0 login, 1 bind, 2 unbind, 3
 * existing-account login) and then call Login on a PlatformMgr platform; RequestDispatcherSns
 * later reads that mode to pick the server request for the platform token and resets it to -1.
 * When the user-rule check is enabled, login goes through RequestUserRuleStatusInner, which may
 * open the agreement panel instead of logging in. The session, pass key and access token live only
 * in memory.
 */
package com.pribevan.mars.core;

import android.Manifest;

import com.facebook.Profile;
import com.pribevan.mars.DMM.UJDMMInterface;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.inner.PrefsAccount;
import pribevan.marssdk.billing2.GoogleBillingManager;
import pribevan.marssdk.generic.SdkSettings;
import pribevan.marssdk.facebook.FacebookPrefs;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.storage.SystemSetting;
import pribevan.marssdk.storage.ConfigData;
import pribevan.marssdk.util.AdvertisingIdHelper;
import pribevan.marssdk.util.SafeStringCipher;

/**
 * Shared login manager. Callers reach it through Instance(), but the constructor is public, so a
 * separately built object keeps its own in-memory session, pass key and mode fields.
 */
public class LoginMgr
{
    private static LoginMgr instance = null;

    /**
     * Lazily creates the object on the first call, with no locking, and returns that same object
     * on every later call.
     */
    public static LoginMgr Instance()
    {
        if (null == instance)
        {
            instance = new LoginMgr();
        }
        return instance;
    }

    /**
     * Seconds since the epoch, set by SetRestoreAccountTimestamp as the current time plus an
     * offset; it is static, so every LoginMgr object shares it.
     */
    private static long restoreAccountTimestamp = 0;

    /**
     * -1 when idle, 0 for SNS login, 1 for bind, 2 for unbind and 3 for existing-account login.
     * The entry methods set it before the platform login starts, and RequestDispatcherSns reads it
     * once and sets it back to -1.
     */
    private int requestMode = -1;
    /**
     * Copied from bindType (0, 1 or 2) by BindBySNS and sent to the server by RequestBindPlatform;
     * any other bindType leaves the previous value in place.
     */
    private int bindMode = -1;
    /**
     * In-memory copies written by the setters below; the Get...ID methods read PrefsStore instead,
     * so the two can differ.
     */
    private String accountId = "";
    private String playerId = "";
    private String deviceId = "";
    /**
     * Plain-text copy of the last one-click password passed to SetOnClickPassword; only the
     * encrypted form is persisted.
     */
    private String onClickPassword = "";
    private String gameId = "";
    /**
     * Null when cleared by ClearInfoForLogin, ClearMarsInfoForLogin or ClearAccessToken, but set
     * to "" after SendSessionToGameServer sends it.
     */
    private String accessToken = null;
    private String loginSession = "";
    private String passKey = "";
    /**
     * Receives the id returned by sendRequest for the login, bind, unbind and reset requests; the
     * other requests leave it unchanged.
     */
    private int lastRequestId = 0;
    /**
     * When true, each GetDeviceID call that goes through a UUID branch writes a new random UUID as
     * the device id.
     */
    private boolean regenerateDeviceId = false;

    /**
     * Returns the field last written by SetAccountID on this object, not the stored value with
     * system fallback that GetAccountID returns.
     */
    public String AccountID() {
        return accountId;
    }
    public String PlayerID() {
        return playerId;
    }
    public String DeviceID() {
        return deviceId;
    }

    /**
     * Set by LoginByPlayerIDWithPassword and used once by SetOnClickPassword, which stores it when
     * the server supplies no password and then nulls it.
     */
    public String InputPassword = null;
    /**
     * Pending step after a login. This class only stores and returns it through actionAfterLogin;
     * its default is ACTION_NONE.
     */
    public enum ActionAfterLogin
    {
        ACTION_NONE,
        ACTION_BINDFACEBOOK,
        ACTION_BINDGOOGLE,
        ACTION_UNBINDFACEBOOK,
        ACTION_UNBINDGOOGLE,
        ACTION_MODIFY_MOBILEMAIL_PASSWORD,
        ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD,
        ACTION_MODIFY_QUICKACCOUNT_PASSWORD,
        ACTION_OPEN_USER_CENTER_PANEL,
        ACTION_VERTIFY_MOBILE,
        ACTION_VERIFY_EMAIL,
        ACTION_MOJOY_VERIFY_EMAIL,
        ACTION_BINDDMM,
        ACTION_UNBINDDMM,
        ACTION_OPEN_CUSTOM_SERVICE,
        ACTION_OPEN_NEWS,
        ACTION_OPEN_FAQ,
        ACTION_BINDAPPLE,
        ACTION_UNBINDAPPLE,
        ACTION_BINDTWITTER,
        ACTION_UNBINDTWITTER,
        ACTION_RESETACCOUNT,
    }
    private ActionAfterLogin actionAfterLogin = ActionAfterLogin.ACTION_NONE;
    public static boolean DoScreenshot = false;

    public ActionAfterLogin GetActionAfterLogin()
    {
        return actionAfterLogin;
    }
    public void SetActionAfterLogin(ActionAfterLogin action)
    {
        actionAfterLogin = action;
    }

    private boolean isUJLoginUI = false;
    public static boolean ShowSuccessFrame = false;
    /**
     * Reset to "" by both clear methods.
     */
    public static String Nickname = "";

    public void SetIsUJLoginUI(boolean is)
    {
        isUJLoginUI = is;
    }
    public boolean IsLoginUI()
    {
        return isUJLoginUI;
    }

    /**
     * Public and written from outside; GetLoginState reports it only while both the session and
     * the pass key are non-empty.
     */
    public LoginState CurrentLoginState = LoginState.NOT_LOGIN;
    public enum LoginState
    {
        NOT_LOGIN,
        LOGIN_SUCCESS,
        DUPLICATE,
        DIRTY,
    }
    /**
     * Example: with session "s1" and pass key "", the result is NOT_LOGIN even if
     * CurrentLoginState is LOGIN_SUCCESS. It reads these values through Instance(), not this
     * object.
     */
    public LoginState GetLoginState()
    {
        if (Instance().GetLoginSession() == null
                || Instance().GetLoginSession().equals("")
                || Instance().GetPassKey() == null
                || Instance().GetPassKey().equals(""))
        {
            return LoginState.NOT_LOGIN;
        }
        return CurrentLoginState;
    }

    /**
     * Each construction loads the "gameid" string resource and writes "0" to the stored
     * isNewAccount flag, so creating the shared object resets that flag.
     */
    public LoginMgr()
    {
        gameId = UjTools.GetStringResource("gameid");

        SetIsNewAccount("0");
    }

    /* Login/Logout */
    public void LoginByHashAccountId()
    {
        LoginByHashAccountId(false);
    }
    /**
     * Does nothing without saved login info. Unless isNewAcc is true, it first forces the stored
     * new-account flag to "0", then sends request 1 with device id, account id, player id and
     * password version.
     */
    public void LoginByHashAccountId(boolean isNewAcc)
    {
        if (HasInfoForLogin())
        {
            if (isNewAcc == false)
                Instance().SetIsNewAccount("0");

            UjLog.LogInfo("LoginByHashAccountId");
            // GetDeviceID may create and persist a new UUID here when no device id is stored yet.
            lastRequestId = NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 1, new String[] { GetDeviceID(), GetAccountID(), GetPlayerID(), GetPasswordVersion() });
            // Outside scoped storage, copies the current IDs and password version into the
            // SystemSetting keys only when those keys lack an account or player id, so existing
            // system values are not overwritten.
            if (!UjTools.IsUseScopedStorage() && !HasSysSettingsLoginInfo())
            {
                SetSysAccount(GetAccountID());
                SetSysPlayerID(GetPlayerID());
                SetSysPasswordVersion(GetPasswordVersion());
            }
        }
    }

    /**
     * True when both stored IDs are non-empty, or else when CheckUseSysAccount allows the
     * SystemSetting fallback. That check can start a storage-permission request on the UI thread
     * as a side effect.
     */
    public boolean HasInfoForLogin()
    {
        return (!PrefsStore.getInstance().getString("Mars_AccountId", "").equals("")
                && !PrefsStore.getInstance().getString("Mars_PlayerId", "").equals(""))
                || CheckUseSysAccount();
    }

    public boolean LoginBySNS(int platformType, boolean reLogin)
    {
        return Instance().LoginBySNS(platformType, reLogin, null);
    }

    /**
     * Always returns true, whatever the platform Login call returns. requestMode is set to 0
     * before any branch so a later platform token is routed as a login. With the user-rule check
     * on and saved login info, RequestUserRuleStatusInner decides between the agreement panel and
     * a hash login.
     */
    public boolean LoginBySNS(int platformType, boolean reLogin, Object[] args)
    {
        UjLog.LogInfo("LoginBySns " + platformType + " ," + reLogin);
        requestMode = 0;

        if (!UjTools.IsAskUserRuleEnabled())
        {
            InnerLoginBySNS(platformType, reLogin, args);
        }
        else
        {
            if (HasInfoForLogin() && reLogin == false)
            {
                RequestUserRuleStatusInner(platformType, false, args);
            }
            else
            {
                // With no saved info, or when reLogin is true, the platform login starts without
                // the user-rule check; the check is skipped only on this path.
                PlatformMgr.Instance().Get(platformType).Login(args);
            }
        }
        return true;
    }

    /**
     * Prefers the saved account unless reLogin forces a fresh platform login.
     */
    public void InnerLoginBySNS(int platformType, boolean reLogin, Object[] args)
    {
        if (HasInfoForLogin() && reLogin == false)
        {
            LoginByHashAccountId();
        }
        else
        {
            PlatformMgr.Instance().Get(platformType).Login(args);
        }
    }
    /**
     * Sends request 2 for a new one-click account; LoginByOneClickV2 and InnerLoginByOneClick send
     * request 3 instead. Any exception is logged and swallowed, so callers get no failure signal.
     */
    public void LoginByOneClick()
    {
        try
        {
            if (HasInfoForLogin())
            {
                LoginByHashAccountId();
            }
            else
            {
                UjLog.LogInfo("LoginByOnClick");
                lastRequestId = NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 2, new String[] { GetDeviceID(), "0" });
            }
        }
        catch (Exception e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    public void LoginByOneClickV2()
    {
        LoginByOneClickV2(0);
    }
    /**
     * With the user-rule check on and saved info, type 9 is passed so that
     * RequestUserRuleStatusInner can route back to InnerLoginByOneClick. Without saved info,
     * request 3 is sent at once with no rule check.
     */
    public void LoginByOneClickV2(int onceMoreCheck)
    {
        try
        {
            if (!UjTools.IsAskUserRuleEnabled())
            {
                InnerLoginByOneClick();
            }
            else if (HasInfoForLogin())
            {
                RequestUserRuleStatusInner(9, false, null);
            }
            else
            {
                UjLog.LogInfo("InnerLoginByOneClick");
                lastRequestId = NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 3, new String[] { GetDeviceID(), "0" });
            }
        }
        catch (Exception e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    /**
     * Passes the stored new-account flag through, so a stored "1" survives the hash login instead
     * of being forced to "0".
     */
    public void InnerLoginByOneClick()
    {
        try
        {
            if (HasInfoForLogin())
            {
                Instance().LoginByHashAccountId(Instance().IsNewAccount());
            }
            else
            {
                UjLog.LogInfo("InnerLoginByOneClick");
                lastRequestId = NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 3, new String[] { GetDeviceID(), "0" });
            }
        }
        catch (Exception e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    /**
     * Full logout. It clears per-player and global prefs, the Facebook session, verify status,
     * cookies, the DMM login when enabled, billing, all mirrored SystemSetting keys and the login
     * state, then sends MARS_PLATFORM_MSG_CLEAR_USERINFO.
     */
    public void ClearMarsInfoForLogin()
    {
        // The player id must be read before PrefsStore is cleared, because PrefsAccount is keyed
        // by it and GetPlayerID returns "" (or the system id) afterwards.
        String playerId = Instance().GetPlayerID();
        PrefsAccount.forPlayer(playerId).clearAllKeys();

        ClearOldMarsInfo();

        PrefsStore.getInstance().clearAllKeys();

        FacebookPlatform.LogOut();
        FacebookPrefs.getInstance().clearAll();

        Nickname = "";

        GetIsBindResult = null;
        GetIsBindPlatform = null;
        UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));

        loginSession = "";
        passKey = "";
        accessToken = null;

        ResetVerifyStatus();
        UjTools.RemoveAllCookie();

        if (UJDMMInterface.Instance().GetUseDMM())
            UJDMMInterface.Instance().DMMLogout(new String[] {});

        // Disposes the Google billing manager as part of the logout.
        GoogleBillingManager.getInstance().dispose();

        // Emptying these keys makes HasSysSettingsLoginInfo false, so the getters can no longer
        // fall back to the SystemSetting account after logout.
        SystemSetting.getInstance().setValue("SYS_ACC", "");
        SystemSetting.getInstance().setValue("SYS_DID", "");
        SystemSetting.getInstance().setValue("SYS_PID", "");
        SystemSetting.getInstance().setValue("SYS_MailAcount", "");
        SystemSetting.getInstance().setValue("SYS_Mars_Password_Version", "");
        SystemSetting.getInstance().setValue("SYS_BindPlatformList", "");

        SystemSetting.getInstance().setValue("SYS_Facebook_Display_Name", "");
        SystemSetting.getInstance().setValue("SYS_Facebook_Photo_Uri", "");
        SystemSetting.getInstance().setValue("SYS_Facebook_UID", "");

        SystemSetting.getInstance().setValue("SYS_Google_Display_Name", "");
        SystemSetting.getInstance().setValue("SYS_Google_Photo_Uri", "");
        SystemSetting.getInstance().setValue("SYS_Google_Email", "");
        SystemSetting.getInstance().setValue("SYS_Google_Type", "");
        SystemSetting.getInstance().setValue("SYS_Google_Uid", "");

        SystemSetting.getInstance().setValue("SYS_Twitter_Uid", "");
        SystemSetting.getInstance().setValue("SYS_Twitter_Display_Name", "");
        SystemSetting.getInstance().setValue("SYS_Twitter_Photo_Url", "");
        SystemSetting.getInstance().setValue("SYS_Twitter_Access_Token" , "");
        SystemSetting.getInstance().setValue("SYS_Twitter_Access_Token" , "");

        // Set even though GetLoginState would already report NOT_LOGIN, since the session and pass
        // key are empty.
        CurrentLoginState = LoginState.NOT_LOGIN;

        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_CLEAR_USERINFO, null);

    }

    // 帳號登出，呼叫 clearPrefs 並清除本機存有的登入資訊
    public void ClearInfoForLogin()
    {
        String playerId = Instance().GetPlayerID();
        PrefsAccount.forPlayer(playerId).clearPrefs();

        PrefsStore.getInstance().clearPrefs();

        FacebookPlatform.LogOut();
        FacebookPrefs.getInstance().clearAllPreferences();

        Nickname = "";

        GetIsBindResult = null;
        GetIsBindPlatform = null;
        UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));

        loginSession = "";
        passKey = "";
        accessToken = null;

        SystemSetting.getInstance().setValue("SYS_ACC", "");
        SystemSetting.getInstance().setValue("SYS_DID", "");
        SystemSetting.getInstance().setValue("SYS_PID", "");
        SystemSetting.getInstance().setValue("SYS_MailAcount", "");
    }

    /**
     * Writes "" rather than removing the keys; every reader here treats "" the same as a missing
     * value. "Mars_Account_Is_Delete", "BindPlatformList" and "Mars_Password_Version" are left
     * untouched.
     */
    public void ClearOldMarsInfo(){


        PrefsStore.getInstance().setString("Mars_AccountId", "");
        PrefsStore.getInstance().setString("Mars_PlayerId", "");
        PrefsStore.getInstance().setString("Mars_DeviceId", "");

        PrefsStore.getInstance().setString("MobileMail_Account", "");
        PrefsStore.getInstance().setString("Mars_Password", "");
        PrefsStore.getInstance().setString("isNewAccount", "");
        PrefsStore.getInstance().setString("Flags", "");

        PrefsStore.getInstance().setString("Logined_Mars_Url", "");

        PrefsStore.getInstance().setString("Facebook_UID", "");

        PrefsStore.getInstance().setString("LocalNotificationHistory", "");

        PrefsStore.getInstance().setBoolean("TelephoneVerifyStoreBindStatus", false);
    }

    /* SNS Platform */

    public void BindByFacebook()
    {
        if (MarsDefine.USE_PRIBEVAN_FACEBOOK == true)
            Instance().BindByPribevanFacebook(false);
        else
            Instance().BindByFacebook(false);
    }
    public void BindByFacebook(boolean bShowView)
    {
        Instance().BindByFacebook(new String[]{"public_profile"}, bShowView);
    }
    /**
     * The permission array becomes the args for the platform Login call; bShowView is not passed
     * on.
     */
    public void BindByFacebook(String[] permission, boolean bShowView)
    {
        Instance().BindBySNS(1, 0, permission);
    }
    /**
     * <b>綁定 功能 GooglePlay</b>
     * <br>
     * <b>使用範例 :</b><br>
     *
     * <blockquote><pre>
     *      LoginMgr.Instance().BindByGooglePlay();
     * </pre></blockquote>
     */
    public void BindByGooglePlay()
    {
        Instance().BindBySNS(3, 0);
    }
    public void BindByPribevanFacebook()
    {
        Instance().BindByPribevanFacebook(false);
    }
    public void BindByPribevanFacebook(boolean bShowView)
    {
        Instance().BindByPribevanFacebook(new String[]{"public_profile"}, bShowView);
    }
    public void BindByPribevanFacebook(String[] permission, boolean bShowView)
    {
        Instance().BindBySNS(16, 0, permission);
    }

    public void BindByTwitter()
    {
        Instance().BindBySNS(6, 0);
    }

    public void BindByApple()
    {
        Instance().BindBySNS(23, 0);
    }

    // UNBIND SNS ACCOUNT
    public void UnBindFacebook()
    {
        if (MarsDefine.USE_PRIBEVAN_FACEBOOK == true)
            Instance().UnBindPribevanFacebook(new String[] {"public_profile"});
        else
            Instance().UnBindFacebook(new String[] {"public_profile"});
    }

    public void UnBindFacebook(String[] permission)
    {
        Instance().UnBindSNS(1, permission);
    }
    public void UnBindGooglePlay()
    {
        Instance().UnBindSNS(3, null);
    }
    public void UnBindPribevanFacebook(String[] permission)
    {
        Instance().UnBindSNS(16, new String[] {"public_profile"});
    }
    public void UnBindTwitter()
    {
        Instance().UnBindSNS(6, null);
    }
    public void UnBindApple()
    {
        Instance().UnBindSNS(23, null);
    }

    /**
     * The Facebook login paths default reLogin to false, so a saved account logs in by hash
     * instead of opening Facebook. The Google, Twitter and Apple paths below pass true and always
     * go to the platform.
     */
    public void LoginByFacebook()
    {
        if (MarsDefine.USE_PRIBEVAN_FACEBOOK == true)
            Instance().LoginByPribevanFacebook(false);
        else
            Instance().LoginByFacebook(false);
    }

    public void LoginByFacebook(boolean reLogin)
    {
        Instance().LoginByFacebook(new String[] {"public_profile"}, reLogin);
    }

    public void LoginByFacebook(String[] permission)
    {
        Instance().LoginByFacebook(permission, false);
    }

    public void LoginByFacebook(String[] permission, boolean reLogin)
    {
        Instance().LoginBySNS(1, reLogin, permission);
    }

    /**
     * <b>登入 功能 GooglePlay</b>
     * <br>
     * <b>使用範例 :</b><br>
     *
     * <blockquote><pre>
     *      LoginMgr.Instance().LoginByGooglePlay();
     * </pre></blockquote>
     */
    public void LoginByGooglePlay()
    {
        Instance().LoginBySNS(3, true);
    }

    public void LoginByPribevanFacebook()
    {
        Instance().LoginByPribevanFacebook(false);
    }

    public void LoginByPribevanFacebook(boolean reLogin)
    {
        Instance().LoginByPribevanFacebook(new String[] {"public_profile"}, reLogin);
    }

    public void LoginByPribevanFacebook(String[] permission)
    {
        Instance().LoginByPribevanFacebook(permission, false);
    }

    public void LoginByPribevanFacebook(String[] permission, boolean reLogin)
    {
        Instance().LoginBySNS(16, reLogin, permission);
    }

    public void LoginByTwitter()
    {
        Instance().LoginBySNS(6, true);
    }

    public void LoginByApple()
    {
        Instance().LoginBySNS(23, true);
    }

    /**
     * Bypasses requestMode and the platform layer: it sends request 5 with platform 0 and the
     * player id in the token slot.
     */
    public void LoginByUsername()
    {
        Instance().RequestHashedAccountIdBySns(0, GetPlayerID());
    }

    /**
     * Rejects a bad player id or password format with a toast and no request. A valid password is
     * kept in InputPassword so that SetOnClickPassword can save it after the server replies, and
     * platform type 13 then gets the id and password with reLogin true.
     */
    public void LoginByPlayerIDWithPassword(String playerId, String Password)
    {
        if(!UjTools.CheckPlayerIdFormat(playerId))
        {
            UjTools.SafeToast(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
            return;
        }

        if(!UjTools.CheckPasswordFormat(Password))
        {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            return;
        }

        InputPassword = Password;
        Instance().LoginBySNS(13, true, new String[] {playerId, Password} );
    }

    /*Check Login*/

    public String GetAccessToken()
    {
        return accessToken;
    }

    public void SetAccessToken(String token)
    {
        accessToken = token;
    }

    public void ClearAccessToken()
    {
        accessToken = null;
    }

    /**
     * LOGIN_SUCCESS is the only state that returns true. DUPLICATE and DIRTY each send
     * MARS_PLATFORM_MSG_NEED_RELOGIN with the codes "17" and "19" as they stand, and NOT_LOGIN
     * only shows a toast.
     */
    public boolean CheckLoginState()
    {
        switch(LoginMgr.Instance().GetLoginState())
        {
            case NOT_LOGIN:
                UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
                return false;
            case DUPLICATE:
                UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
                        new String[]{Integer.toString(17)});
                return false;
            case DIRTY:
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
                        new String[]{Integer.toString(19)});
                UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
                return false;
        }
        return true;
    }

    /**
     * Returns the request id when a refresh is sent and 0 on every other path, including
     * exceptions, which are logged. The pending login is saved in UJConfirmAgreement first so that
     * it can be resumed after the refresh or the agreement panel.
     */
    public int RequestUserRuleStatusInner(int type, boolean reLogin, Object[] args)
    {
        try
        {
            UJConfirmAgreement.getInstance().setState(type, args, reLogin);

            // 快取的規章資訊已過期時，先向伺服器重新查詢
            Long current = System.currentTimeMillis()/1000;
            Long updateTime = PrefsStore.getInstance().getLong("Mars_UserRule_UpdateTime", Long.valueOf(0L));;
            // The stored value works as an expiry time in seconds and defaults to 0, so the first
            // run always refreshes. Example: stored 1000 and now 1001 sends request 40 and returns
            // without logging in.
            if (current > updateTime)
            {
                UjLog.LogDebug("RequestUserRuleStatus - " + type);
                return NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 40, null);
            }

            // Both accepted times are read for the current player id, so a different player has
            // separate confirmation records.
            long privacyTime = PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).getPrivacyUpdateTime(Long.valueOf(0L));
            long userRuleTime = PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).getUserRuleUpdateTime(0L);
            boolean privacyConfirmed = false;
            boolean userRuleConfirmed = false;

            // Despite the variable names, true means a re-confirmation is needed: the check is
            // enabled and the player's accepted time is older than the agreement's update time.
            if (UjTools.IsAskPrivacyEnabled() && privacyTime < UJConfirmAgreement.getInstance().getPrivacyUpdateTime())
            {
                privacyConfirmed = true;
            }
            if (UjTools.IsAskUserRuleEnabled() && userRuleTime < UJConfirmAgreement.getInstance().getUserRuleUpdateTime())
            {
                userRuleConfirmed = true;
            }

            // When either agreement needs confirming, only the readme panel opens and no login
            // request is made on this call.
            if (privacyConfirmed || userRuleConfirmed)
            {
                UjLog.LogDebug("_innerOpenUserCenterPanel, need reconfirm agreement.");
                MarsPlatform.OpenReadmePanel(
                        userRuleConfirmed,
                        privacyConfirmed,
                        UJConfirmAgreement.getInstance().getUserRuleURL(),
                        UJConfirmAgreement.getInstance().getPrivacyURL());
            }
            else
            {
                // Saved login info wins over the requested type: even a platform type logs in by
                // hash when IDs are stored.
                if (HasInfoForLogin())
                    Instance().LoginByHashAccountId(IsNewAccount());
                else
                {
                    // Type 9 is the value LoginByOneClickV2 passes, and it resumes the one-click
                    // path.
                    if (type == 9)
                        Instance().InnerLoginByOneClick();
                    else
                        Instance().InnerLoginBySNS(type, reLogin, args);
                }
            }
        }
        catch (Exception e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return 0;
    }

    /**
     * Reports rule info to the game without logging in. While the cached expiry is still in the
     * future it replies at once with the cached JSON; otherwise it sends request 39, and any
     * exception is logged.
     */
    public void RequestUserRuleStatusOuter()
    {
        Long current = System.currentTimeMillis()/1000;
        long updateTime = PrefsStore.getInstance().getLong("Mars_UserRule_UpdateTime", Long.valueOf("0"));;

        if (current < updateTime)
        {
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO, new String[]{UJConfirmAgreement.getInstance().toJsonString()});
        }
        else
        {
            try
            {
                NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 39, null);
            }
            catch (Exception e)
            {
                UjLog.LogErr(getClass().getSimpleName(), e);
            }
        }
    }

    /*Create Account*/

    public void CreateMobileMailAccount(String mail, String password)
    {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 102, new String[] { Instance().GetDeviceID(), mail, password });
    }

    /*Account Management*/

    public void LoginByMobileMailAccount(String mail, String password)
    {
        LoginBySNS(19, true, new Object[]{mail, password});
    }

    public void BindByMobileMailAccount(String mail, String password)
    {
        BindBySNS(19, 0, new String[]{mail, password});
    }

    public void UnBindMobileMailAccount(String mail, String password)
    {
        UnBindSNS(19, new String[]{mail, password});
    }
    public void ModifyMobileMailAccountPassword(String mail, String oldPassword, String newPassword)
    {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 103, new String[] { Instance().GetDeviceID(), mail, oldPassword, newPassword });
    }

    public void ForgotMobileMailAccountPassword(String email)
    {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 104, new String[] { Instance().GetDeviceID(), email });
    }

    /**
     * Sends request 14 with the old and new passwords unless the session or pass key is null, in
     * which case the user is asked to log in.
     */
    public void ModifyMarsPassword(String oldPassword, String newPassword)
    {
        if (GetLoginSession() != null && GetPassKey() != null)
        {
            NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 14, new String[] { oldPassword, newPassword });
            return;
        }
        UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
    }

    /**
     * Sets the modes and then delegates with null args; the three-argument overload logs and sets
     * the same modes again.
     */
    public boolean BindBySNS(int platformType, int bindType)
    {
        UjLog.LogInfo("BindBySns " +platformType + " ," + bindType);
        requestMode = 1;

        switch (bindType)
        {
            case 0:
                bindMode = 0;
                break;
            case 1:
                bindMode = 1;
                break;
            case 2:
                bindMode = 2;
                break;
            default:
                UjLog.LogInfo("Bind Never be here!");
                break;
        }

        return BindBySNS(platformType, bindType, null);
    }

    /**
     * Unlike LoginBySNS, returns the platform Login result. requestMode 1 makes
     * RequestDispatcherSns send a bind request once the token arrives.
     */
    public boolean BindBySNS(int platformType, int bindType, String[] args)
    {
        UjLog.LogInfo("BindBySns " +platformType + " ," + bindType);
        requestMode = 1;

        switch (bindType)
        {
            case 0:
                bindMode = 0;
                break;
            case 1:
                bindMode = 1;
                break;
            case 2:
                bindMode = 2;
                break;
            default:
                UjLog.LogInfo("Bind Never be here!");
                break;
        }

        return PlatformMgr.Instance().Get(platformType).Login(args);
    }

    /**
     * Uses the same platform Login call as binding; only requestMode 2 makes the token end up in
     * RequestUnBindPlatform.
     */
    public boolean UnBindSNS(int platformType, Object[] args)
    {
        requestMode = 2;
        return PlatformMgr.Instance().Get(platformType).Login(args);
    }
    /**
     * Like LoginBySNS, but with requestMode 3, which matters only if the platform path runs; a
     * saved-info hash login leaves mode 3 set. Always returns true.
     */
    public boolean LoginExistAccountBySNS(int platformType, boolean reLogin, Object[] args)
    {
        UjLog.LogInfo("LoginExistAccountBySNS " + platformType + " ," + reLogin);
        requestMode = 3;

        if (!UjTools.IsAskUserRuleEnabled())
        {
            InnerLoginBySNS(platformType, reLogin, args);
        }
        else
        {
            if (HasInfoForLogin() && reLogin == false)
                RequestUserRuleStatusInner(platformType, false, args);
            else
                PlatformMgr.Instance().Get(platformType).Login(args);
        }
        return true;
    }

    /**
     * Compares against the stored "Logined_Mars_Url" (default ""); a null argument throws
     * NullPointerException from equals.
     */
    public boolean CheckMatchLoginedMarsUrl(String logoinUrl)
    {
        String url = PrefsStore.getInstance().getString("Logined_Mars_Url", "");
        if (logoinUrl.equals(url))
        {
            return true;
        }
        return false;
    }

    public void SetLoginedMarsUrl(String url)
    {
        PrefsStore.getInstance().setString("Logined_Mars_Url", url);
    }

    /**
     * Sends request 5 on the GameAgent with pass and returns nothing here.
     */
    public void GetNickname(String pass)
    {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.GameAgent, 5, new String[] { pass });
    }

    /**
     * Sends only the new name in request 16.
     */
    public void SetNickname(String oldName, String newName)
    {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 16, new String[] { newName });
    }

    public void RequestSetNickname()
    {
        RequestSetNickname(true);
    }
    /**
     * Flips FLAG_SET_NICKNAME only when it is not already in the wanted state, so repeated calls
     * are harmless. true clears the bit, which makes CheckRequestSetNickname send; false sets it,
     * which stops sending. Other bits are kept.
     */
    public void RequestSetNickname(boolean set)
    {
        int flag = GetSwitchFlags();
        if (set)
        {
            if ((flag & MarsDefine.FLAG_SET_NICKNAME) == MarsDefine.FLAG_SET_NICKNAME)
                SetSwitchFlags(flag ^ MarsDefine.FLAG_SET_NICKNAME);
        }
        else
        {
            if ((flag & MarsDefine.FLAG_SET_NICKNAME) != MarsDefine.FLAG_SET_NICKNAME)
                SetSwitchFlags(flag ^ MarsDefine.FLAG_SET_NICKNAME);
        }
    }

    /**
     * Sends the nickname only while the bit is clear; it does not set the bit afterward.
     */
    public void CheckRequestSetNickname(String oldName, String newName)
    {
        int nowFlag = GetSwitchFlags();
        int sendFlag = MarsDefine.FLAG_SET_NICKNAME;
        if ((nowFlag & sendFlag) != sendFlag)
        {
            UjLog.LogInfo("Nickname Need To Send");
            SetNickname(oldName, newName);
        }
    }

    /**
     * Each setter updates both the in-memory field and PrefsStore; the getters read only
     * PrefsStore.
     */
    public void SetAccountID(String id)
    {
        accountId = id;
        PrefsStore.getInstance().setString("Mars_AccountId", id);
    }
    public void SetPlayerID(String id)
    {
        playerId = id;
        PrefsStore.getInstance().setString("Mars_PlayerId", id);
    }
    public void SetDeviceID(String id)
    {
        deviceId = id;
        PrefsStore.getInstance().setString("Mars_DeviceId", id);
    }

    /**
     * Uses the stored account id first and falls back to SYS_ACC only when the stored id is empty
     * and CheckUseSysAccount allows it.
     */
    public String GetAccountID()
    {
        String id = PrefsStore.getInstance().getString("Mars_AccountId", "");
        if (id.equals("") && CheckUseSysAccount())
        {
            id = GetSysAccount();
        }
        return id;
    }
    public String GetPlayerID()
    {
        String id = PrefsStore.getInstance().getString("Mars_PlayerId", "");
        if (id.equals("") && CheckUseSysAccount())
        {
            id = GetSysPlayerID();
        }
        return id;
    }
    /**
     * With ENABLE_UNIQUE_DEVICEID on and isLimitAdTracking true, the advertising id is used. It is
     * written to prefs only when a different id is stored: the default equals attid, so a missing
     * key is not written. Every other case keeps a stored UUID, creating one when empty or when
     * regenerateDeviceId is set.
     */
    public String GetDeviceID()
    {
        if (MarsDefine.ENABLE_UNIQUE_DEVICEID)
        {
            if (AdvertisingIdHelper.getInstance().isLimitAdTracking())
            {
                String attid = AdvertisingIdHelper.getInstance().getAdvertisingId();
                deviceId = attid;
                if (!PrefsStore.getInstance().getString("Mars_DeviceId", attid).equals(attid))
                {
                    PrefsStore.getInstance().setString("Mars_DeviceId", attid);
                }
            }
            else
            {
                if (PrefsStore.getInstance().getString("Mars_DeviceId", "").equals("") || regenerateDeviceId)
                {
                    UUID idOne = UUID.randomUUID();
                    UjLog.LogInfo("Create DeviceID by uuid");
                    PrefsStore.getInstance().setString("Mars_DeviceId", idOne.toString());
                }
                deviceId = PrefsStore.getInstance().getString("Mars_DeviceId", "");
                UjLog.LogInfo("DeviceID : " + deviceId);
            }
        }
        else
        {
            if (PrefsStore.getInstance().getString("Mars_DeviceId", "").equals("") || regenerateDeviceId)
            {
                UUID idOne = UUID.randomUUID();
                UjLog.LogInfo("Create DeviceID by uuid");
                PrefsStore.getInstance().setString("Mars_DeviceId", idOne.toString());
            }
            deviceId = PrefsStore.getInstance().getString("Mars_DeviceId", "");
            UjLog.LogInfo("DeviceID : " + deviceId);
        }
        return deviceId;
    }

    /**
     * Blank means null or whitespace only. Example: InputPassword "abc" and pass " " stores
     * encrypt("abc", playerId) and nulls InputPassword. With no InputPassword and a blank pass, ""
     * is stored unencrypted. The player id is the cipher key, so it must be set before this call.
     */
    public void SetOnClickPassword(String pass){
        if(InputPassword==null&&(pass==null||pass.trim().length()==0)){
            onClickPassword = "";
            PrefsStore.getInstance().setString("Mars_Password", onClickPassword);
        }
        else if(InputPassword!=null&&(pass==null||pass.trim().length()==0)){
            onClickPassword = InputPassword;
            InputPassword = null;
            PrefsStore.getInstance().setString("Mars_Password", SafeStringCipher.encrypt(onClickPassword, GetPlayerID()));
        } else {
            onClickPassword = pass;
            PrefsStore.getInstance().setString("Mars_Password", SafeStringCipher.encrypt(onClickPassword, GetPlayerID()));
        }
    }

    /**
     * Returns "" when there is no player id or no stored password; otherwise it decrypts with the
     * current player id, which must match the id that was used to encrypt.
     */
    public String GetOneClickPassword(){
        if(GetPlayerID()==null||GetPlayerID().equals("")) return "";
        return PrefsStore.getInstance().getString("Mars_Password", "").equals("") ?
                PrefsStore.getInstance().getString("Mars_Password", "") : SafeStringCipher.decrypt(PrefsStore.getInstance().getString("Mars_Password", ""), GetPlayerID());
    }

    public void SetGameID(String id){
        gameId = id;
    }

    public String GetGameID(){
        return gameId;
    }

    public void SetPassKey(String passKey)
    {
        this.passKey = passKey;
    }

    public String GetPassKey()
    {
        return passKey;
    }

    /**
     * Wraps the pass key in a one-element JSON array for callers that need that form.
     */
    public JSONArray GetPassKey_JsonArray()
    {
        JSONArray data = new JSONArray();
        data.put(GetPassKey());
        return data;
    }

    public void SetLoginSession(String session)
    {
        this.loginSession = session;
    }

    public String GetLoginSession()
    {
        return loginSession;
    }

    public void SetIsNewAccount(String value)
    {
        PrefsStore.getInstance().setString("isNewAccount", value);
    }

    private String isNewAccountValue = "0";
    /**
     * True only for the stored string "1"; a missing, empty or "0" value gives false. Each call
     * refreshes isNewAccountValue.
     */
    public boolean IsNewAccount()
    {
        isNewAccountValue = PrefsStore.getInstance().getString("isNewAccount", "");
        return isNewAccountValue.equals("1") ? true : false;
    }

    public long GetRestoreAccountTimestamp()
    {
        return restoreAccountTimestamp;
    }

    /**
     * Takes an offset in seconds. Example: now 1000 and argument 86400 stores 87400.
     */
    public void SetRestoreAccountTimestamp(long timestamp)
    {
        restoreAccountTimestamp = System.currentTimeMillis()/1000 + timestamp;
    }

    /**
     * Sends request 111 with the current account and player ids and records its id in
     * lastRequestId.
     */
    public void RequestResetAccount()
    {
        lastRequestId = NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 111, new String[] { GetAccountID(), GetPlayerID() });
    }

    public void RequestRestoreAccount()
    {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 119, new String[] {});
    }

    public void GetIsBind(String pass)
    {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.GameAgent, 6, new String[] { pass });
    }

    /**
     * Result fields set from outside; both clear methods reset them to null.
     */
    public String GetIsBindResult = null;
    public String GetIsBindPlatform = null;

    /**
     * Scans types 1 to 29 in order and returns the lowest bound one, not the most recent. Example:
     * Google (3) and Apple (23) bound gives 3. With nothing bound, it returns 9.
     */
    public int GetLastLoginPlatformType()
    {
        for (int index = 1; index < 30; ++index)
        {
            if (Instance().IsBindPlatform(index) == true)
                return index;
        }

        return 9;
    }

    /**
     * Returns false unless USE_SYSTEM_DATA is on and scoped storage is off. Then storage
     * permission is required, SYS_ACC and SYS_PID must both be set, and the locally stored player
     * id must be empty or equal the system one. Many getters call this, so any of them can start
     * the permission flow.
     */
    public boolean CheckUseSysAccount()
    {
        if (MarsDefine.USE_SYSTEM_DATA == true && UjTools.IsUseScopedStorage() == false)
        {
            {
                // OnConfirm and OnCancel reset the request status and run this check again, but
                // the result of that rerun is discarded. OnDenied shows a dialog whose positive
                // button opens the app's permission settings.
                PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks() {
                    @Override
                    public void OnConfirm(String[] permissions) {
                        UjLog.LogInfo("permission request OnConfirm");
                        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_NONE;
                        CheckUseSysAccount();
                    }

                    @Override
                    public void OnCancel(String[] permissions) {
                        UjLog.LogInfo("permission request OnCancel");
                        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_NONE;
                        CheckUseSysAccount();
                    }

                    @Override
                    public void OnDenied(String[] permissions) {
                        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_NONE;

                        UjMaterialAlertDialog.AlertDialogEvent alertListener = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                if (type == UjMaterialAlertDialog.ButtonType.Positive)
                                    PermissionManager.Instance().OpenPermissionSetting();
                            }
                        };

                        String content = UjTools.GetStringResource("gotopermissionsetting");


                        UjMaterialAlertDialog.getInstance().createPermissionDialog(content, alertListener).show();
                    }
                };
                String[] storagePermission = new String[] {};

                // The storage permissions are requested only when ENABLE_EXTERNAL_STORAGES is on;
                // otherwise the list stays empty.
                if (MarsDefine.ENABLE_EXTERNAL_STORAGES)
                {
                    storagePermission = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
                }

                boolean hasPermission = PermissionManager.Instance().CheckPermissions(storagePermission);

                // Without the permission this returns false at once. If no dialog is showing and
                // the request status is not PERMISSION_PROCESSING, it asks on the UI thread. Each
                // callback resets the status to PERMISSION_NONE and runs this check again.
                if (!hasPermission)
                {
                    if (!UjMaterialAlertDialog.getInstance().isShowing() && PermissionManager.PERMISSION_REQUEST_STATUS != PermissionManager.PERMISSION_PROCESSING)
                    {
                        final String[] writeExT = storagePermission;
                        final PermissionManager.PermissionRequestCallbacks receiver = callbacks;
                        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                PermissionManager.Instance().RequestPermissions(writeExT, receiver);
                            }
                        }
                        );
                    }
                    return false;
                }
            }
            if (!HasSysSettingsLoginInfo())
            {
                return false;
            }
            // Syncs the advertising id with the system data before the player-id match decides the
            // result.
            AdvertisingIdHelper.getInstance().syncWithSystemData();
            // Example: local "" and system "P1" gives true; local "P2" and system "P1" gives
            // false, so a different locally stored player is never replaced by the system one.
            if (PrefsStore.getInstance().getString("Mars_PlayerId", "").equals("")
                    || PrefsStore.getInstance().getString("Mars_PlayerId", "").equals(GetSysPlayerID()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    // 將預設值 "-1" 與 "null" 轉為空字串
    public void DefaultDataConverter()
    {
        // "-1" is replaced only in the three PrefsStore ID keys and the literal string "null" only
        // in the three SystemSetting ID keys; other values stay as they are.
        if (PrefsStore.getInstance().getString("Mars_AccountId", "").equals("-1"))
            PrefsStore.getInstance().setString("Mars_AccountId", "");
        if (PrefsStore.getInstance().getString("Mars_DeviceId", "").equals("-1"))
            PrefsStore.getInstance().setString("Mars_DeviceId", "");
        if (PrefsStore.getInstance().getString("Mars_PlayerId", "").equals("-1"))
            PrefsStore.getInstance().setString("Mars_PlayerId", "");
        if (SystemSetting.getInstance().getValue("SYS_ACC").equals("null"))
            SystemSetting.getInstance().setValue("SYS_ACC", "");
        if (SystemSetting.getInstance().getValue("SYS_DID").equals("null"))
            SystemSetting.getInstance().setValue("SYS_DID", "");
        if (SystemSetting.getInstance().getValue("SYS_PID").equals("null"))
            SystemSetting.getInstance().setValue("SYS_PID", "");
    }

    public String GetSysAccount()
    {
        return SystemSetting.getInstance().getValue("SYS_ACC");
    }

    public void SetSysAccount(String account)
    {
        SystemSetting.getInstance().setValue("SYS_ACC",account);
    }

    public String GetSysPlayerID()
    {
        return SystemSetting.getInstance().getValue("SYS_PID");
    }

    public void SetSysPlayerID(String playerID)
    {
        SystemSetting.getInstance().setValue("SYS_PID",playerID);
    }

    public String GetSySDeviceID()
    {
        return SystemSetting.getInstance().getValue("SYS_DID");
    }

    public void SetSysDeviceID(String deviceID)
    {
        SystemSetting.getInstance().setValue("SYS_DID",deviceID);
    }

    public String GetSysPasswordVersion()
    {
        return SystemSetting.getInstance().getValue("SYS_Mars_Password_Version");
    }

    public void SetSysPasswordVersion(String passwordVersion)
    {
        SystemSetting.getInstance().setValue("SYS_Mars_Password_Version",passwordVersion);
    }

    public String GetSysMobileMailAccount()
    {
        return SystemSetting.getInstance().getValue("SYS_MailAcount");
    }

    public void SetSysMobileMailAccount(String mailAccount)
    {
        SystemSetting.getInstance().setValue("SYS_MailAcount", mailAccount);
    }

    /**
     * Any text that fails to parse, including the "" written by ClearMarsInfoForLogin, is logged
     * and yields an empty JSONObject.
     */
    public JSONObject GetSysBindPlatformList()
    {
        try {
            if (SystemSetting.getInstance().getValue("SYS_BindPlatformList") != null)
                return new JSONObject(SystemSetting.getInstance().getValue("SYS_BindPlatformList"));
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        return new JSONObject();
    }

    public void SetSysBindPlatformList(JSONObject bindPlatformList)
    {
        SystemSetting.getInstance().setValue("SYS_BindPlatformList",bindPlatformList.toString());
    }
    /**
     * Always false under scoped storage; otherwise true only when both SYS_ACC and SYS_PID are
     * non-empty.
     */
    public boolean HasSysSettingsLoginInfo() {
        boolean ans=true;
        if(UjTools.IsUseScopedStorage())return false;
        if(GetSysAccount().equals("")||GetSysPlayerID().equals(""))ans=false;
        return ans;
    }

    /* User Info */

    public void SetMobileMailAccount(String mobileMailAccount)
    {
        PrefsStore.getInstance().setString("MobileMail_Account",mobileMailAccount);
    }

    /**
     * Same fallback rule as the ID getters: SYS_MailAcount is used only when the stored value is
     * empty and CheckUseSysAccount allows it.
     */
    public String GetMobileMailAccount()
    {
        String MobileMailAccount = PrefsStore.getInstance().getString("MobileMail_Account", "");
        if (MobileMailAccount.equals("") && CheckUseSysAccount())
        {
            MobileMailAccount = GetSysMobileMailAccount();
        }
        return MobileMailAccount;
    }

    /**
     * Global flag that can only be set to true here; nothing in this class resets it.
     */
    public boolean GetAccountIsDelete()
    {
        return PrefsStore.getInstance().getBoolean("Mars_Account_Is_Delete", false);
    }

    public void SetAccountIsDelete()
    {
        PrefsStore.getInstance().setBoolean("Mars_Account_Is_Delete", true);
    }

    /**
     * Stored per player, keyed by the current GetPlayerID, so the value follows whichever player
     * id is active at call time.
     */
    public void SetWaitingToReset(boolean is)
    {
        PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).setBoolean("Mars_Account_Is_Waiting_To_Reset", is);
    }

    public boolean IsWaitingToReset()
    {
        return PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).getBoolean("Mars_Account_Is_Waiting_To_Reset", false);
    }

    public void SetPasswordVersion(String passwordVersion)
    {
        PrefsStore.getInstance().setString("Mars_Password_Version",passwordVersion);
    }

    /**
     * Defaults to "1"; a local "1", whether stored or missing, is replaced by the system version
     * when the fallback is allowed and that version is non-empty. Example: nothing stored and
     * system "3" gives "3".
     */
    public String GetPasswordVersion()
    {
        String passwordVersion = PrefsStore.getInstance().getString("Mars_Password_Version", "1");
        if (passwordVersion.equals("1") && CheckUseSysAccount() && GetSysPasswordVersion().equals("") == false)
        {
            passwordVersion = GetSysPasswordVersion();
        }
        return passwordVersion;
    }

    /**
     * Falls back to the SystemSetting list only when the stored list is empty ("{}") and
     * CheckUseSysAccount allows it.
     */
    public JSONObject GetBindPlatformList()
    {
        JSONObject bindPlatformList = PrefsStore.getInstance().getJson("BindPlatformList", new JSONObject());
        if ((bindPlatformList.toString().equals("") || bindPlatformList.toString().equals((new JSONObject()).toString())) && CheckUseSysAccount())
        {
            bindPlatformList = GetSysBindPlatformList();
        }
        return bindPlatformList;
    }

    /**
     * Same rule as GetBindPlatformList, returned as a JSON string.
     */
    public String GetBindPlatformListString()
    {
        JSONObject bindPlatformList = PrefsStore.getInstance().getJson("BindPlatformList", new JSONObject());
        if ((bindPlatformList.toString().equals("") || bindPlatformList.toString().equals((new JSONObject()).toString())) && CheckUseSysAccount())
        {
            return GetSysBindPlatformList().toString();
        }
        return bindPlatformList.toString();
    }

    public void SetBindPlatformList(JSONObject bindPlatformList)
    {
        PrefsStore.getInstance().setJson("BindPlatformList",bindPlatformList);
    }

    /**
     * Calls GetBindPlatformList twice, so CheckUseSysAccount and its possible permission request
     * can run twice.
     */
    public boolean IsBindAnyPlatform()
    {
        return !GetBindPlatformList().toString().equals((new JSONObject()).toString())
                && !GetBindPlatformList().toString().equals("");
    }

    public int GetBindMode()
    {
        return bindMode;
    }

    public void SetBindMode(int Mode)
    {
        bindMode = Mode;
    }

    public int GetRequestMode()
    {
        return requestMode;
    }

    public void SetRequestMode(int Mode)
    {
        requestMode = Mode;
    }

    /**
     * Checks only types 1, 3, 6, 18, 22 and 23; any other value, including 16, gives false. Type
     * 22 is read from the stored bind list's "_DMM_" key, and the others ask their platform
     * classes.
     */
    public boolean IsBindPlatform(int platformType)
    {
        switch (platformType)
        {
            case 1:
                return FacebookPlatform.IsBindFacebook();
            case 3:
                return GooglePlatform.IsBindGoogle();
            case 6:
                return TwitterPlatform.IsBindTwitter();
            case 23:
                return ApplePlatform.IsBindApple();
            case 22:
                JSONObject platforms = Instance().GetBindPlatformList();
                return platforms.has("_DMM_");
            case 18:
                return TelephoneVerifyPlatform.Instance().IsBind();
        }

        return false;
    }

    /**
     * For types 1 and 16, an empty Facebook display name is filled from the current Facebook
     * Profile, when there is one, and saved. Unknown types get the "text_guest" string.
     */
    public String getPlatformDisplayName(int platformType)
    {
        switch (platformType)
        {
            case 1:
            case 16:
                if (FacebookPlatform.GetFacebookDisplayName().equals("") && (Profile.getCurrentProfile() != null))
                    FacebookPlatform.SetFacebookDisplayName(Profile.getCurrentProfile().getName());
                return FacebookPlatform.GetFacebookDisplayName();
            case 3:
                return GooglePlatform.GetGoogleAccountDisplayName();
            case 23:
                return ApplePlatform.GetAppleAccountDisplayName();
            case 6:
                return TwitterPlatform.GetTwitterAccountDisplayName();
            case 22:
                return UjTools.GetStringResource("text_dmm_user");
        }

        return UjTools.GetStringResource("text_guest");
    }

    /*DSS*/

    public void SetDSSDownloadURL(String serviceURL)
    {
        ConfigData.getInstance().setDssDownloadUrl(serviceURL);
        NetworkManager.getInstance().registerAgent(NetworkDefine.AgentID.VoiceDownloadAgent, serviceURL);
    }

    public String GetDSSDownloadURL()
    {
        return ConfigData.getInstance().getDssDownloadUrl();
    }

    public void SetDSSUploadURL(String uploadURL)
    {
        ConfigData.getInstance().setDssUploadUrl(uploadURL);
        NetworkManager.getInstance().registerAgent(NetworkDefine.AgentID.VoiceUploadAgent, uploadURL);
    }

    //ServiceURL
    public void SetServiceURL(String url)
    {
        ConfigData.getInstance().setServiceUrl(url);
        NetworkManager.getInstance().registerAgent(NetworkDefine.AgentID.MarsAgent,url);
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 0, new String[]{LoginMgr.Instance().GetDeviceID()});
    }

    public String GetServiceURL()
    {
        return ConfigData.getInstance().getServiceUrl();
    }

    //SwitchFlags
    public void SetSwitchFlags(int flags)
    {
        PrefsStore.getInstance().setInt("Flags", flags);
    }

    /**
     * Falls back to SdkSettings.SwitchController when no flags are stored.
     */
    public int GetSwitchFlags()
    {
        return PrefsStore.getInstance().getInt("Flags", SdkSettings.SwitchController);
    }

    public void SetImageMessageUploadURL(String serviceURL)
    {
        ConfigData.getInstance().setMessageUploadUrl(serviceURL);
        NetworkManager.getInstance().registerAgent(NetworkDefine.AgentID.ImageMessageUploadAgent, serviceURL);
    }

    public void SetImagePersonalUploadURL(String serviceURL)
    {
        ConfigData.getInstance().setPersonalUploadUrl(serviceURL);
        NetworkManager.getInstance().registerAgent(NetworkDefine.AgentID.ImagePersonalUploadAgent, serviceURL);
    }

    //Request for Mars response

    public void RequestHashedAccountIdByPlayerId(String PlayerId)
    {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 4, new String[]{PlayerId});
    }

    /**
     * The platform, bind mode and token go as strings after the device id in request 7.
     */
    public void RequestBindPlatform(int platform, int bindingMode, String access_token)
    {
        lastRequestId = NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 7, new String[]{GetDeviceID(), Integer.toString(platform), Integer.toString(bindingMode), access_token});
    }

    public void RequestUnBindPlatform(int platform, String access_token)
    {
        lastRequestId = NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 18, new String[]{Integer.toString(platform), access_token});
    }

    public void RequestHashedAccountIdBySns(int platform, String access_token)
    {
        UjLog.LogInfo("RequestHashedAccountIdBySns");
        lastRequestId = NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 5, new String[]{GetDeviceID(), Integer.toString(platform), access_token});
    }

    public void RequestHashedAccountIdBySnsV2(int platform, String access_token)
    {
        UjLog.LogInfo("RequestHashedAccountIdBySnsV2");
        lastRequestId = NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 8, new String[]{GetDeviceID(), Integer.toString(platform), access_token});
    }

    public void RequestExistedHashedAccountIdBySns(int platform, String access_token)
    {
        UjLog.LogInfo("RequestExistedHashedAccountIdBySns");
        lastRequestId = NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 19, new String[]{GetDeviceID(), Integer.toString(platform), access_token});
    }

    /**
     * status_code is sent as the platform number. Example: after BindByGooglePlay, mode 1 and
     * bindMode 0 make RequestBindPlatform(status_code, 0, token). Mode -1 sends nothing, and the
     * reset to -1 means a second token for the same action is ignored.
     */
    public void RequestDispatcherSns(int status_code, String access_token)
    {
        if (GetRequestMode() == 0)
        {
            UjLog.LogInfo("[Sns] Request Login");
            Instance().RequestHashedAccountIdBySnsV2(status_code, access_token);
        }
        else if (GetRequestMode() == 1)
        {
            UjLog.LogInfo("[Sns] Request Bind");
            Instance().RequestBindPlatform(status_code, GetBindMode(), access_token);
        }
        else if (GetRequestMode() == 2)
        {
            UjLog.LogInfo("[Sns] Request UnBind");
            Instance().RequestUnBindPlatform(status_code, access_token);
        }
        else if (GetRequestMode() == 3)
        {
            UjLog.LogInfo("[Sns] Request Login Exist Account");
            Instance().RequestExistedHashedAccountIdBySns(status_code, access_token);
        }
        SetRequestMode(-1);
    }

    /**
     * Sends the access token in GameAgent request 1 and then sets it to "" rather than null.
     */
    public static void SendSessionToGameServer()
    {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.GameAgent, 1, new String[]{LoginMgr.Instance().GetAccessToken()});
        LoginMgr.Instance().SetAccessToken("");
    }

    // 重置掉驗證的狀態
    private void ResetVerifyStatus() {
        MoJoyMailVerify.Instance().ResetStatus();
        MailVerify.Instance().ResetStatus();
    }

}
