/*
 * Exposes a static façade through which the game drives account panels, web pages, voice recording
 * and playback, image uploads and client-setting requests, forwarding calls to singletons such as
 * LoginMgr, VoiceRecorder, DSSManager, NetworkManager and AccountDialogHost. In the other
 * direction, DoMessageProcess looks up a string message code in a map of handler methods that the
 * constructor fills by reflection, and the handlers pass the parameters on to the static Callback
 * or log an error when none is set. Upload-result handlers pick a success or failure callback from
 * the first parameter. The login and user-center panels wait for client settings when they have
 * not arrived: they send a settings request and start WaitSettings, which polls
 * MarsDefine.CLIENT_SETTING_STATUS in the background and then calls the deferred method
 * reflectively. Shared state lives in static fields: Callback, settingsLoaded, the MarsDefine
 * flags and PermissionManager.PERMISSION_REQUEST_STATUS.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.net.Uri;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pribevan.marssdk.inner.PrefsAccount;
import pribevan.marssdk.inner.SettingsPrefs;
import pribevan.marssdk.social.SocialManager;
import pribevan.marssdk.storage.ConfigData;
import pribevan.marssdk.storage.SystemSetting;
import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.util.AdvertisingIdHelper;
import pribevan.marssdk.voice.VoicePlayer;

/**
 * Platform object reached through Instance(); the static members work without it, and the instance
 * exists mainly to own the message-code map used by DoMessageProcess and to answer the
 * DoInitialize and DoLogin hooks of BasePlatform.
 */
public class MarsPlatform extends BasePlatform {
    /**
     * Created on the first Instance() call and kept for the life of the process; DoMessageProcess
     * also calls Instance(), so the map is built at the latest when the first message arrives.
     */
    private static MarsPlatform instance;
    /**
     * Turns true only in MsgProcessDelegateGetSettingComplete and is read by IsGetSettingComplete;
     * nothing in this class sets it back to false.
     */
    private static boolean settingsLoaded = false;

    /**
     * Chosen once at class load from MarsDefine.ENABLE_EXTERNAL_STORAGES: the read and write
     * storage permissions when enabled, otherwise an empty array; the same array is both checked
     * and requested in _innerOpenLoginAccountPanel.
     */
    private static String[] storagePermissions = MarsDefine.ENABLE_EXTERNAL_STORAGES ? new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"} : new String[0];

    public MarsPlatform() {
        // The same value 13 is passed as the first argument of RequestHashedAccountIdBySnsV2 in
        // DoLogin.
        super(
                13
        );

        // Each entry maps a message code to a public handler found by name with a single String[]
        // parameter; getMethod finds static and instance handlers alike. All lookups share one try
        // block, so if a name cannot be found the exception skips every put after it and those
        // codes stay unregistered.
        try {
            messageMethods.put(MARS_PLATFORM_TEST_MSG, this.getClass().getMethod("MsgProcessTest", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_SUCCESS, this.getClass().getMethod("MsgProcessSuccess", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_ERROR, this.getClass().getMethod("MsgProcessError", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_BIND_SUCCESS, this.getClass().getMethod("MsgProcessDelegateBindSuccess", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_MODIFY_SUCCESS, this.getClass().getMethod("MsgProcessPasswordModified", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, this.getClass().getMethod("MsgProcessPasswordHadBeenModified", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_NET_ERROR, this.getClass().getMethod("MsgProcessNetError", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_ADD_PROTOCOL, this.getClass().getMethod("MsgProcessAdditionalProtocol", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_CLEAR_USERINFO, this.getClass().getMethod("MsgProcessClearUserInfo", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, this.getClass().getMethod("MsgProcessVoiceMessageUploadResult", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, this.getClass().getMethod("MsgProcessVoicePlayComplete", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_PLAY_ERROR, this.getClass().getMethod("MsgProcessVoicePlayError", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, this.getClass().getMethod("MsgProcessLoginViewClose", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, this.getClass().getMethod("MsgProcessUserCancelVoicePermission", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, this.getClass().getMethod("MsgProcessVoicePermissionDeny", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, this.getClass().getMethod("MsgProcessImagePersonalUploadResult", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, this.getClass().getMethod("MsgProcessImageMessageUploadResult", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE, this.getClass().getMethod("MsgProcessUserRuleNeedUpdate", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_GET_UJ_WEB_URL, this.getClass().getMethod("MsgProcessGetUJWebURL", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_UNBIND_SUCCESS, this.getClass().getMethod("MsgProcessDelegateUnBindSuccess", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE, this.getClass().getMethod("MsgProcessDelegateGetSettingComplete", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_NEED_RELOGIN, this.getClass().getMethod("MsgProcessDelegateNeedRelogin", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, this.getClass().getMethod("MsgProcessDelegateVoicePersonalUploadResult", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE, this.getClass().getMethod("MsgProcessVoiceRecordComplete", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO, this.getClass().getMethod("MsgProcessReplyUserRuleInfo", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT, this.getClass().getMethod("MsgProcessSyncPGSDataResult", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_ACCOUNT_DELETED, this.getClass().getMethod("MsgProcessAccountDeleted", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS, this.getClass().getMethod("MsgProcessRequestDeleteAccountSuccess", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE, this.getClass().getMethod("MsgProcessRequestDeleteAccountFailure", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS, this.getClass().getMethod("MsgProcessRequestRestoreAccountSuccess", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE, this.getClass().getMethod("MsgProcessRequestRestoreAccountFailure", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_ACCOUNT_HESITATION_DELETION_PERIOD, this.getClass().getMethod("MsgProcessAccountHesitationDeletionPeriod", new Class[]{String[].class}));

            // The codes registered below are kept as a separate group; they are dispatched the
            // same way as the ones above.
            messageMethods.put(MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED, this.getClass().getMethod("MsgProcessInitMSDKCompleted", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_INIT_MSDK_FAILED, this.getClass().getMethod("MsgProcessInitMSDKFailed", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_EXTENSION_NOT_AVAILAVLE, this.getClass().getMethod("MsgProcessExtensionNotAvailable", new Class[]{String[].class}));

        } catch (NoSuchMethodException e) {
            // A lookup failure is only logged, so construction still finishes with a partly filled
            // map.
            UjLog.printStackTrace(e);
        }

    }

    /**
     * Though written after the constructor, this initializer runs before the constructor body, so
     * the map already exists when the puts above execute. The synchronized wrapper makes single
     * get and put calls thread-safe.
     */
    private Map<String, Method> messageMethods = Collections.synchronizedMap(new HashMap<String, Method>());

    /**
     * Lazily builds the single MarsPlatform; the constructor performs all the reflective handler
     * lookups, so the first call carries that cost.
     */
    public static MarsPlatform Instance() {
        if (instance == null) {
            instance = new MarsPlatform();
        }
        return instance;
    }

    /**
     * Receiver the game supplies through Callback; the MsgProcess handlers forward their
     * parameters here unchanged, except the upload-result handlers, which choose between a Success
     * and a Fail method, and the extension handler, which splits off the first element.
     */
    public interface MessageProcess {
        void doMsgProcessDelegateTest(String[] param);

        void doMsgProcessDelegateSuccess(String[] param);

        void doMsgProcessDelegateError(String[] param);

        void doMsgProcessDelegateNetError(String[] param);

        void doMsgProcessPasswordModified(String[] param);

        void doMsgProcessPasswordHadBeenModified(String[] param);

        void doMsgProcessDelegateBindSuccess(String[] param);

        void doMsgProcessDelegateUnBindSuccess(String[] param);

        void doMsgProcessDelegateAdditionalProtocol(String[] param);

        void doMsgProcessClearUserInfo(String[] param);

        void doMsgProcessVoicePlayError(String[] param);

        void doMsgProcessVoicePlayComplete(String[] param);

        void doMsgProcessVoiceMessageUploadSuccess(String[] param);

        void doMsgProcessVoiceMessageUploadFail(String[] param);

        void doMsgProcessVoiceRecordComplete(String[] param);

        void doMsgProcessVoicePersonalUploadSuccess(String[] param);

        void doMsgProcessVoicePersonalUploadFail(String[] param);

        void doMsgProcessImagePersonalUploadSuccess(String[] param);

        void doMsgProcessImagePersonalUploadFail(String[] param);

        void doMsgProcessImageMessageUploadSuccess(String[] param);

        void doMsgProcessImageMessageUploadFail(String[] param);

        void doMsgProcessLoginViewClose(String[] param);

        void doMsgProcessUserCancelVoicePermission(String[] param);

        void doMsgProcessVoicePermissionDeny(String[] param);

        void doMsgProcessUserRuleNeedUpdate(String[] param);

        void doMsgProcessGetUJWebURL(String[] param);

        void doMsgProcessGetSettingComplete(String[] param);

        void doMsgProcessNeedRelogin(String[] param);

        void doMsgProcessReplyUserRuleInfo(String[] param);

        void doMsgProcessSyncPGSDataResult(String[] param);

        void doMsgProcessAccountDeleted(String[] param);

        void doMsgProcessRequestDeleteAccountSuccess(String[] param);

        void doMsgProcessRequestDeleteAccountFailure(String[] param);

        void doMsgProcessRequestRestoreAccountSuccess(String[] param);

        void doMsgProcessRequestRestoreAccountFailure(String[] param);

        void doMsgProcessAccountHesitationDeletionPeriod(String[] param);

        void doMsgProcessInitMSDKCompleted(String[] param);

        void doMsgProcessInitMSDKFailed(String[] param);

        /**
         * Unlike the other methods, this one receives the extension name apart from its
         * parameters; MsgProcessExtensionNotAvailable builds both from a single array.
         */
        void doMsgProcessExtensionNotAvailable(String extensionName, String[] params);
    }

    /**
     * Public and static, so it is shared by all code in the process; while it is null, every
     * handler in this class only logs an error and the message is dropped.
     */
    public static MessageProcess Callback;

    /**
     * The codes are decimal strings used as keys in messageMethods and as the code argument of
     * MarsMain.SendMessage; the values 7 and 8 are not defined here.
     */
    public static String MARS_PLATFORM_TEST_MSG = "0";
    public static String MARS_PLATFORM_MSG_SUCCESS = "1";
    public static String MARS_PLATFORM_MSG_ERROR = "2";
    public static String MARS_PLATFORM_MSG_NET_ERROR = "3";
    public static String MARS_PLATFORM_MSG_BIND_SUCCESS = "4";
    public static String MARS_PLATFORM_MSG_MODIFY_SUCCESS = "5";
    public static String MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED = "6";
    public static String MARS_PLATFORM_MSG_ADD_PROTOCOL = "9";
    public static String MARS_PLATFORM_MSG_CLEAR_USERINFO = "10";
    public static String MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT = "11";
    public static String MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE = "12";
    public static String MARS_PLATFORM_MSG_VOICE_PLAY_ERROR = "13";
    public static String MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE = "14";
    public static String MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION = "15";
    public static String MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY = "16";
    public static String MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT = "17";
    public static String MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT = "18";
    public static String MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE = "19";
    public static String MARS_PLATFORM_MSG_GET_UJ_WEB_URL = "20";
    public static String MARS_PLATFORM_MSG_UNBIND_SUCCESS = "21";
    public static String MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE = "22";
    public static String MARS_PLATFORM_MSG_NEED_RELOGIN = "23";
    public static String MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT = "24";
    public static String MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE = "25";
    public static String MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO = "26";
    public static String MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT = "27";
    public static String MARS_PLATFORM_MSG_ACCOUNT_DELETED = "28";
    public static String MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS = "29";
    public static String MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE = "30";
    public static String MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED = "31";
    public static String MARS_PLATFORM_MSG_INIT_MSDK_FAILED = "32";
    public static String MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS = "33";
    public static String MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE = "34";
    /**
     * Unlike the other codes in this list, 35 has no entry in messageMethods, so DoMessageProcess
     * cannot dispatch it.
     */
    public static String MARS_PLATFORM_MSG_SHOW_MESSAGE = "35";
    public static String MARS_PLATFORM_MSG_ACCOUNT_HESITATION_DELETION_PERIOD = "36";
    public static String MARS_PLATFORM_MSG_EXTENSION_NOT_AVAILAVLE = "37";


    /**
     * Static like most handlers; reflection in DoMessageProcess invokes static and instance
     * handlers with the same call.
     */
    public static void MsgProcessAdditionalProtocol(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateAdditionalProtocol");
        } else {
            Callback.doMsgProcessDelegateAdditionalProtocol(param);
        }
    }

    /**
     * Sends a free-form request to the Mars agent with the fixed request number 999, handing the
     * caller's sequence and parameters through; the Game and Api variants below differ only in the
     * agent they target.
     */
    public static void AdditionalMarsProtocol(int sequence, String[] param) {
        NetworkManager agent = NetworkManager.getInstance();
        agent.sendRequest(NetworkDefine.AgentID.MarsAgent, 999, sequence, param);
    }

    public static void AdditionalGameProtocol(int sequence, String[] param) {
        NetworkManager agent = NetworkManager.getInstance();
        agent.sendRequest(NetworkDefine.AgentID.GameAgent, 999, sequence, param);
    }

    public static void AdditionalApiProtocol(int sequence, String[] param) {
        NetworkManager agent = NetworkManager.getInstance();
        agent.sendRequest(NetworkDefine.AgentID.ApiAgent, 999, sequence, param);
    }

    /**
     * An instance handler; DoMessageProcess passes MarsPlatform.Instance() as receiver, which the
     * instance handlers need and the static ones ignore.
     */
    public void MsgProcessTest(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateTest");
        } else {
            Callback.doMsgProcessDelegateTest(param);
        }
    }

    public void MsgProcessSuccess(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateSuccess");
        } else {
            Callback.doMsgProcessDelegateSuccess(param);
        }
    }

    public void MsgProcessError(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateError");
        } else {
            Callback.doMsgProcessDelegateError(param);
        }
    }

    public void MsgProcessNetError(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateNetError");
        } else {
            Callback.doMsgProcessDelegateNetError(param);
        }
    }

    public static void MsgProcessPasswordModified(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordModified");
        } else {
            Callback.doMsgProcessPasswordModified(param);
        }
    }

    public static void MsgProcessPasswordHadBeenModified(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordHadBeenModified");
        } else {
            Callback.doMsgProcessPasswordHadBeenModified(param);
        }
    }

    public static void MsgProcessDelegateBindSuccess(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateBindSuccess");
        } else {
            Callback.doMsgProcessDelegateBindSuccess(param);
        }
    }

    /**
     * The logged name lacks the "do" prefix used by the Callback method it stands for, so search
     * for doMsgProcessDelegateUnBindSuccess when tracing.
     */
    public static void MsgProcessDelegateUnBindSuccess(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateUnBindSuccess");
        } else {
            Callback.doMsgProcessDelegateUnBindSuccess(param);
        }
    }

    public static void MsgProcessClearUserInfo(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessClearUserInfo");
        } else {
            Callback.doMsgProcessClearUserInfo(param);
        }
    }

    /**
     * The first parameter is the result flag: only a value that parses to 1 counts as success. For
     * example {"0","14"}, the array RecordStart_SyncLock builds for this code, parses to 0 and
     * reaches doMsgProcessVoiceMessageUploadFail.
     */
    public static void MsgProcessVoiceMessageUploadResult(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePersonalUploadSuccess/Fail");
        } else {
            // An empty array or a non-numeric first element throws here; when called through
            // DoMessageProcess that exception is caught and logged, and neither callback runs.
            if (Integer.parseInt(param[0]) == 1) {
                Callback.doMsgProcessVoiceMessageUploadSuccess(param);
            } else {
                Callback.doMsgProcessVoiceMessageUploadFail(param);
            }
        }
    }

    public static void MsgProcessVoicePlayComplete(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayComplete");
        } else {
            Callback.doMsgProcessVoicePlayComplete(param);
        }
    }

    public static void MsgProcessVoicePlayError(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayError");
        } else {
            Callback.doMsgProcessVoicePlayError(param);
        }
    }

    public static void MsgProcessLoginViewClose(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessLoginViewClose");
        } else {
            Callback.doMsgProcessLoginViewClose(param);
        }
    }

    public static void MsgProcessUserCancelVoicePermission(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessUserCancelVoicePermission");
        } else {
            Callback.doMsgProcessUserCancelVoicePermission(param);
        }
    }

    public static void MsgProcessVoicePermissionDeny(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePermissionDeny");
        } else {
            Callback.doMsgProcessVoicePermissionDeny(param);
        }
    }

    /**
     * Same flag rule as the voice handlers: "1" in the first slot goes to the success callback,
     * any other number to the fail callback, and the whole array is passed on in both cases.
     */
    public static void MsgProcessImagePersonalUploadResult(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImagePersonalUploadSuccess/Fail");
        } else {
            if (Integer.parseInt(param[0]) == 1) {
                Callback.doMsgProcessImagePersonalUploadSuccess(param);
            } else {
                Callback.doMsgProcessImagePersonalUploadFail(param);
            }
        }
    }

    /**
     * Result for the two-image upload started by UploadMessageImage; a size or session failure
     * there builds arrays such as {"0","10"} or {"0","7"}, which would route to the fail callback.
     */
    public static void MsgProcessImageMessageUploadResult(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImageMessageUploadSuccess/Fail");
        } else {
            if (Integer.parseInt(param[0]) == 1) {
                Callback.doMsgProcessImageMessageUploadSuccess(param);
            } else {
                Callback.doMsgProcessImageMessageUploadFail(param);
            }
        }
    }

    public static void MsgProcessUserRuleNeedUpdate(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessUserRuleNeedUpdate/Fail");
        } else {
            Callback.doMsgProcessUserRuleNeedUpdate(param);
        }
    }

    public static void MsgProcessGetUJWebURL(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessGetUJWebURL/Fail");
        } else {
            Callback.doMsgProcessGetUJWebURL(param);
        }
    }

    /**
     * Marks settings as loaded before the Callback test, so IsGetSettingComplete reports true even
     * when no Callback is registered.
     */
    public static void MsgProcessDelegateGetSettingComplete(String[] param) {
        settingsLoaded = true;
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateGetSettingComplete");
        } else {
            Callback.doMsgProcessGetSettingComplete(param);
        }
    }

    public static void MsgProcessDelegateNeedRelogin(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateNeedRelogin");
        } else {
            Callback.doMsgProcessNeedRelogin(param);
        }
    }

    /**
     * Pairs with RecordPersonalVoiceStart_SyncLock, which sends this code with a first element of
     * "0" when a check fails before recording starts.
     */
    public static void MsgProcessDelegateVoicePersonalUploadResult(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePersonalUploadSuccess/Fail");
        } else {
            if (Integer.parseInt(param[0]) == 1) {
                Callback.doMsgProcessVoicePersonalUploadSuccess(param);
            } else {
                Callback.doMsgProcessVoicePersonalUploadFail(param);
            }
        }
    }

    public static void MsgProcessVoiceRecordComplete(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoiceRecordComplete");
        } else {
            Callback.doMsgProcessVoiceRecordComplete(param);
        }
    }

    /**
     * The error text names doMsgProcessPopupUserRule, but the method called is
     * doMsgProcessReplyUserRuleInfo.
     */
    public static void MsgProcessReplyUserRuleInfo(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPopupUserRule");
        } else {
            Callback.doMsgProcessReplyUserRuleInfo(param);
        }
    }

    public void MsgProcessSyncPGSDataResult(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessSyncPGSDataResult");
        } else {
            Callback.doMsgProcessSyncPGSDataResult(param);
        }
    }

    public void MsgProcessAccountDeleted(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessAccountDeleted");
        } else {
            Callback.doMsgProcessAccountDeleted(param);
        }
    }

    public void MsgProcessRequestDeleteAccountSuccess(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestDeleteAccountSuccess");
        } else {
            Callback.doMsgProcessRequestDeleteAccountSuccess(param);
        }
    }

    public void MsgProcessRequestDeleteAccountFailure(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestDeleteAccountFailure");
        } else {
            Callback.doMsgProcessRequestDeleteAccountFailure(param);
        }
    }

    public void MsgProcessRequestRestoreAccountSuccess(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestRestoreAccountSuccess");
        } else {
            Callback.doMsgProcessRequestRestoreAccountSuccess(param);
        }
    }

    public void MsgProcessRequestRestoreAccountFailure(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestRestoreAccountFailure");
        } else {
            Callback.doMsgProcessRequestRestoreAccountFailure(param);
        }
    }

    public void MsgProcessAccountHesitationDeletionPeriod(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessAccountHesitationDeletionPeriod");
        } else {
            Callback.doMsgProcessAccountHesitationDeletionPeriod(param);
        }
    }

    public void MsgProcessInitMSDKCompleted(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessInitMSDKComplete");
        } else {
            Callback.doMsgProcessInitMSDKCompleted(param);
        }
    }

    public void MsgProcessInitMSDKFailed(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessInitMSDKFailed");
        } else {
            Callback.doMsgProcessInitMSDKFailed(param);
        }
    }

    /**
     * The first element is the extension name and the rest are its parameters: {"ext","a","b"}
     * gives "ext" and {"a","b"}, a one-element array gives an empty params array, and an empty
     * array throws at param[0].
     */
    public void MsgProcessExtensionNotAvailable(String[] param){
        if (Callback == null){
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessMissingExtensionPackage");
        }
        else {
            String extensionName = param[0];
            // copyOfRange returns a new array, so the callback cannot change the caller's param
            // through params.
            String[] params = Arrays.copyOfRange(param, 1, param.length);
            Callback.doMsgProcessExtensionNotAvailable(extensionName, params);
        }
    }

    public static void _innerTouchStartTesting() {
    }

    public static void TouchStartTesting() {
    }

    /**
     * Writes the global MarsDefine flag directly; code reading MarsDefine.USE_SYSTEM_DATA sees the
     * new value at once.
     */
    public static void UseSystemData(boolean p_newVal) {
        MarsDefine.USE_SYSTEM_DATA = p_newVal;
    }

    /**
     * The volume methods pass straight through to the VoiceRecorder singleton and add no range
     * checks of their own.
     */
    public static void SetVolume(int p_vol) {
        VoiceRecorder.Instance().SetVolume(p_vol);
    }

    public static int GetVolume() {
        return VoiceRecorder.Instance().GetVolume();
    }

    public static void AdjustVolumeShowUI() {
        VoiceRecorder.Instance().AdjustVolumeShowUI();
    }

    public static int GetMAXVolume() {
        return VoiceRecorder.Instance().GetMAXVolume();
    }

    /**
     * Convenience overload that uses timeoutSeconds 0, so the recording has no time limit.
     */
    public static void RecordPersonalVoiceStart_SyncLock(String playerId, String topicId, int personalKey, boolean autoUpload) {
        RecordPersonalVoiceStart_SyncLock(playerId, topicId, personalKey, 0, autoUpload);
    }

    /**
     * Checks run in a fixed order, each failure sending
     * MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT with "0" first and a code second: environment
     * mismatch gives "14", an empty session key "7", and a rejected personal key "13". Recording
     * starts only when all three pass.
     */
    public static void RecordPersonalVoiceStart_SyncLock(String playerId, String topicId, int personalKey, int timeoutSeconds, boolean autoUpload) {
        if (DSSManager.Instance().CheckEnvironmentSettingMatch() == false) {
            MarsMain.Instance().SendMessage("1",
                    MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT,
                    new String[]{"0", "14"});
            return;
        }

        // An empty session key means no DSS session; that case is handled in the else branch
        // below, which reports code "7".
        if (DSSManager.Instance().GetSessionKey().equals("") == false) {
            if (DSSManager.Instance().CheckUploadVoicePersonalKey(personalKey) == false) {
                MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT,
                        new String[]{"0", "13"});
                return;
            }
            // Recorder state must be fully set before CheckPermissionAndRecordStart, which may
            // begin recording immediately once permission is held.
            VoiceRecorder.Instance().SetAutoUpload(autoUpload);
            VoiceRecorder.Instance().SetRecordMode(VoiceRecorder.PERSONAL_VOICE_MODE);
            VoiceRecorder.Instance().SetPersonalVoiceInfo(playerId, topicId, personalKey);
            // timeoutSeconds is passed on as given; the four-argument overload uses 0 for it.
            VoiceRecorder.Instance().CheckPermissionAndRecordStart(timeoutSeconds);
        } else {
            MarsMain.Instance().SendMessage("1",
                    MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT,
                    new String[]{"0", "7"});
            return;
        }
    }

    /**
     * Cancel and stop are handed straight to VoiceRecorder and apply to whichever mode was set by
     * the last start call.
     */
    public static void RecordCancel_SyncLock() {
        VoiceRecorder.Instance().RecordCancel_SyncLock();
    }

    public static void RecordStop_SyncLock() {
        VoiceRecorder.Instance().RecordStop_SyncLock();
    }

    /**
     * Same as the two-argument form with timeoutSeconds 0.
     */
    public static void RecordStart_SyncLock(boolean autoUpload) {
        RecordStart_SyncLock(0, autoUpload);
    }

    /**
     * Message-mode counterpart of RecordPersonalVoiceStart_SyncLock, with the same environment and
     * session checks and result codes "14" and "7", but without a personal-key check and reporting
     * under MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT.
     */
    public static void RecordStart_SyncLock(int timeoutSeconds, boolean autoUpload) {
        if (DSSManager.Instance().CheckEnvironmentSettingMatch() == false) {
            MarsMain.Instance().SendMessage("1",
                    MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT,
                    new String[]{"0", "14"});
            return;
        }

        if (DSSManager.Instance().GetSessionKey().equals("") == false) {
            VoiceRecorder.Instance().SetAutoUpload(autoUpload);
            // The personal info is blanked so values left by an earlier personal recording are not
            // carried over.
            VoiceRecorder.Instance().SetRecordMode(VoiceRecorder.MESSAGE_VOICE_MODE);
            VoiceRecorder.Instance().SetPersonalVoiceInfo("", "", 0);
            VoiceRecorder.Instance().CheckPermissionAndRecordStart(timeoutSeconds);
        } else {
            MarsMain.Instance().SendMessage("1",
                    MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT,
                    new String[]{"0", "7"});
            return;
        }
    }

    /**
     * After the environment and session checks, the image must be no larger than
     * DSSManager.MaxImageSize bytes, otherwise code "10" is sent; imageBuffer must not be null,
     * since its length is read. The bytes are handed to DSSManager, while the request itself
     * carries only the player id, topic id and image name.
     */
    public static void UploadPersonalImage(String playerId, String topicId, String imageName, byte[] imageBuffer) {
        if (DSSManager.Instance().CheckEnvironmentSettingMatch() == false) {
            MarsMain.Instance().SendMessage("1",
                    MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT,
                    new String[]{"0", "14"});
            return;
        }

        if (DSSManager.Instance().GetSessionKey().equals("") == false) {
            if (imageBuffer.length > DSSManager.MaxImageSize) {
                UjLog.LogWarn("image size over 300KB");
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "10"});
                return;
            }

            // The buffer is set before sendRequest, because the request parameters do not include
            // the image bytes.
            DSSManager.Instance().SetBuffer(imageBuffer);
            NetworkManager net = NetworkManager.getInstance();
            net.sendRequest(NetworkDefine.AgentID.ImagePersonalUploadAgent, 1, new String[]{playerId, topicId, imageName});
        } else {
            MarsMain.Instance().SendMessage("1",
                    MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT,
                    new String[]{"0", "7"});
        }
    }

    /**
     * Reuses the personal upload with the fixed string "RecentImage" in the playerId slot and the
     * caller's playerId in the topicId slot, so the size limit and result codes are the same.
     */
    public static void UploadRecentImage(String playerId, String imageName, byte[] imageBuffer) {
        UploadPersonalImage("RecentImage", playerId, imageName, imageBuffer);
    }

    /**
     * Both images must pass the size check; if either one exceeds DSSManager.MaxImageSize nothing
     * is stored and code "10" is sent. On success the two buffers go to DSSManager and the request
     * carries only the logged-in player's id from LoginMgr.
     */
    public static void UploadMessageImage(byte[] fileImage, byte[] fileImage2) {
        if (DSSManager.Instance().CheckEnvironmentSettingMatch() == false) {
            MarsMain.Instance().SendMessage("1",
                    MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT,
                    new String[]{"0", "14"});
            return;
        }

        if (DSSManager.Instance().GetSessionKey().equals("") == false) {
            if (fileImage.length > DSSManager.MaxImageSize || fileImage2.length > DSSManager.MaxImageSize) {
                UjLog.LogWarn("image size over 300KB");
                MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT,
                        new String[]{"0", "10"});
                return;
            }

            DSSManager.Instance().SetBuffer(fileImage);
            DSSManager.Instance().SetBuffer2(fileImage2);
            NetworkManager agent = NetworkManager.getInstance();
            agent.sendRequest(NetworkDefine.AgentID.ImageMessageUploadAgent, 1, new String[]{LoginMgr.Instance().GetPlayerID()});
        } else {
            MarsMain.Instance().SendMessage("1",
                    MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT,
                    new String[]{"0", "7"});
        }
    }

    /**
     * The panel openers mark the UI as the SDK's own login UI before pushing a numbered frame onto
     * AccountDialogHost.
     */
    public static void OpenPlatformBindingPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        AccountDialogHost.getInstance().pushFrame(122);
    }

    /**
     * Without a login, the FAQ request is stored as the action to run after login and a login by
     * hashed account id is started instead; with a login, the page is chosen from FAQ_URL and
     * titled with the platform name of the last login.
     */
    public static void OpenFaqPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_FAQ);
            LoginMgr.Instance().LoginByHashAccountId();
        } else {
            String platform = LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
            // An empty FAQ_URL selects the built-in FAQ web page; any other value is opened in the
            // embedded web view.
            if (MarsDefine.FAQ_URL.equals("")) {    //use UJ web platform
                PribevanPlatform.StartUJWeb(platform, "", PribevanPlatform.UJWebRedirectNo.FAQ, "");
            } else    //use configured URL
            {
                OpenURL(MarsDefine.FAQ_URL, true, new SingleUserCenterItem(MarsDefines.UserMenu.FAQ_SERVICE).getMenuTitle());
            }
        }
    }

    public static void OpenModifyPasswordPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        AccountDialogHost.getInstance().pushFrame(119);
    }

    public static void OpenMailVertifyPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        MailVerify.Instance().SwitchToView();
    }

    public static void OpenTelephoneVertifyPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        TelephoneVerify.Instance().SwitchToView();
    }

    /**
     * With no social entries the configured fan-page URL is opened in the embedded view; with more
     * than one, a selection frame is pushed; the else branch reads index 0 and so expects exactly
     * one entry.
     */
    public static void OpenFanPagePanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        if (SocialManager.getInstance().getEntries() == null) {
            OpenURL(MarsDefine.FAN_PAGE_URL, true, new SingleUserCenterItem(MarsDefines.UserMenu.FAN_PAGE).getMenuTitle());
        } else if (SocialManager.getInstance().getEntries().size() > 1) {
            AccountDialogHost.getInstance().pushFrame(124);
        } else {
            SocialManager.openLink(SocialManager.getInstance().getEntries().get(0));
        }
    }

    /**
     * Same login-deferral pattern as OpenFaqPanel, with ACTION_OPEN_NEWS as the stored action and
     * NEWS_URL choosing between the built-in news page and a configured URL.
     */
    public static void OpenNewsPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);

        if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_NEWS);
            LoginMgr.Instance().LoginByHashAccountId();
        } else {
            String platform = LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
            if (MarsDefine.NEWS_URL.equals("")) //use UJ web platform
            {
                PribevanPlatform.StartUJWeb(platform, "", PribevanPlatform.UJWebRedirectNo.News, "");
            } else //use configured URL
            {
                OpenURL(MarsDefine.NEWS_URL, true, new SingleUserCenterItem(MarsDefines.UserMenu.UJ_PLATFORM_NEWS).getMenuTitle());
            }
        }
    }

    /**
     * The policy address comes from the settings for the current SDK language; an empty value only
     * logs a warning and opens nothing. Unlike the panel openers above, this does not change the
     * login-UI flag.
     */
    public static void OpenPrivacyPanel() {
        String privacy_URL = SettingsPrefs.getInstance().getPrivacyPolicyText(UjTools.GetSDKLanguage());
        if ("".equals(privacy_URL)) {
            UjLog.LogWarn("URL invalid.");
            return;
        }
        UjLog.LogDebug("OpenPrivacyPanel , url :" + privacy_URL);
        OpenURL(privacy_URL, true, UjTools.GetStringResource("privacyPolicy"));
    }

    /**
     * Works like OpenPrivacyPanel but reads the user-rule address and uses the "provisiontext"
     * string resource as the title.
     */
    public static void OpenReadmePanel() {
        String userRule_URL = SettingsPrefs.getInstance().getUserRuleText(UjTools.GetSDKLanguage());
        if ("".equals(userRule_URL)) {
            UjLog.LogWarn("URL invalid.");
            return;
        }
        UjLog.LogDebug("OpenUserRulePanel , url :" + userRule_URL);
        OpenURL(userRule_URL, true, UjTools.GetStringResource("provisiontext"));
    }

    /**
     * This overload shows frame 115 with the four arguments packed in order into an Object array,
     * instead of opening a web page.
     */
    public static void OpenReadmePanel(boolean delayStart, boolean isReadOnly, String targetUserrule, String targetVersion) {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        AccountDialogHost.getInstance().showFrameWithData(115,
                new Object[]{delayStart,
                        isReadOnly,
                        targetUserrule,
                        targetVersion});
    }

    /**
     * Acts on the settings status: NONE sends settings request 0 with the device id and starts
     * WaitSettings to open the panel later, REQUESTING returns without action so a second call
     * does not start another wait, and any other status opens the panel at once.
     */
    public static void OpenLoginAccountPanel() {
        try {
            if (MarsDefine.CLIENT_SETTING_STATUS == MarsDefine.CLIENT_SETTING_STATUS_NONE) {
                NetworkManager agent = NetworkManager.getInstance();
                agent.sendRequest(NetworkDefine.AgentID.MarsAgent, 0, new String[]{LoginMgr.Instance().GetDeviceID()});
                // getMethod needs _innerOpenLoginAccountPanel to stay public and take no
                // arguments, or the lookup fails and only the stack trace is logged.
                WaitSettings.Instance(Instance().getClass().getMethod("_innerOpenLoginAccountPanel")).execute();
            } else if (MarsDefine.CLIENT_SETTING_STATUS == MarsDefine.CLIENT_SETTING_STATUS_REQUESTING) {
                // settings are still being requested
            } else {
                _innerOpenLoginAccountPanel();
            }

        } catch (NoSuchMethodException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * With scoped storage no storage permission is asked for and the login UI opens directly;
     * otherwise the permission check and dialogs run on the activity's UI thread.
     */
    public static void _innerOpenLoginAccountPanel() {
        if (UjTools.IsUseScopedStorage()) {
            OpenLoginUIProcess();
            return;
        }

        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every callback resets the request status to NONE first, so a later call to this
                // method can prompt again.
                PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks() {
                    @Override
                    public void OnCancel(String[] permissions) {
                        UjLog.LogInfo("permission request OnCancel");
                        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_NONE;
                        // Cancelling restarts the whole flow from OpenLoginAccountPanel, so if the
                        // permissions are still missing the explanation dialog appears again.
                        OpenLoginAccountPanel();

                    }

                    @Override
                    public void OnConfirm(String[] permissions) {
                        UjLog.LogInfo("permission request OnConfirm");
                        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_NONE;
                        OpenLoginUIProcess();
                    }

                    @Override
                    public void OnDenied(String[] permissions) {
                        // A denial does not open the login UI; the dialog only offers the system
                        // permission settings, and a negative answer closes it with nothing else
                        // done.
                        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_NONE;
                        UjMaterialAlertDialog.getInstance().createPermissionDialog(
                                UjTools.GetStringResource("gotopermissionsetting"),
                                (buttonType) -> {
                                    if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                        PermissionManager.Instance().OpenPermissionSetting();
                                    }
                                }
                        ).show();
                    }
                };

                // When the permissions are already held, or storagePermissions was built empty,
                // the check decides whether the login UI opens without any dialog.
                if (PermissionManager.Instance().CheckPermissions(storagePermissions)) {
                    OpenLoginUIProcess();
                } else {
                    //防呆
                    if (UjMaterialAlertDialog.getInstance().isShowing() || PermissionManager.PERMISSION_REQUEST_STATUS == PermissionManager.PERMISSION_PROCESSING) {
                        //do nothing
                    } else if (!UjMaterialAlertDialog.getInstance().isShowing() && PermissionManager.PERMISSION_REQUEST_STATUS != PermissionManager.PERMISSION_PROCESSING) {
                        // Only one explanation dialog may be open: PROCESSING marks a pending
                        // request and blocks repeat prompts. Every callback and the negative
                        // button put it back to NONE.
                        UjMaterialAlertDialog.getInstance().createPermissionDialog(
                                UjTools.GetStringResource("needpermission"),
                                (buttonType) -> {
                                    if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                        // The callbacks object built above receives the outcome of
                                        // this request and decides whether the login UI opens.
                                        PermissionManager.Instance().RequestPermissions(storagePermissions, callbacks, true);
                                    } else {
                                        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_NONE;
                                    }
                                }
                        ).show();
                        // This is set in the same UI-thread task that shows the dialog, so a later
                        // call queued on the UI thread already finds PROCESSING and shows no
                        // second dialog.
                        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_PROCESSING;
                    }
                }
            }
        });
    }

    /**
     * MarsDefine.CLIENT_UI_TYPE 1 selects frame 114, the same frame OpenLoginPasswordPanel pushes;
     * any other value selects frame 109.
     */
    public static void OpenLoginUIProcess() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        if (MarsDefine.CLIENT_UI_TYPE == 1) {
            AccountDialogHost.getInstance().pushFrame(114);
        } else {
            AccountDialogHost.getInstance().pushFrame(109);
        }
    }

    public static void OpenLoginPasswordPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        AccountDialogHost.getInstance().pushFrame(114);
    }

    /**
     * Unlike OpenLoginAccountPanel, any status other than REPLYED, REQUESTING included, sends a
     * new settings request and starts a new WaitSettings.
     */
    public static void OpenUserCenterPanel() {
        try {
            if (MarsDefine.CLIENT_SETTING_STATUS == MarsDefine.CLIENT_SETTING_STATUS_REPLYED) {
                _innerOpenUserCenterPanel();
            } else {
                NetworkManager agent = NetworkManager.getInstance();
                agent.sendRequest(NetworkDefine.AgentID.MarsAgent, 0, new String[]{LoginMgr.Instance().GetDeviceID()});
                WaitSettings.Instance(Instance().getClass().getMethod("_innerOpenUserCenterPanel")).execute();
            }
        } catch (NoSuchMethodException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Returns silently when LoginMgr lacks login info. Otherwise the player's stored confirmation
     * times are compared with the current agreement update times; a stored time of 5 against an
     * update time of 8 needs reconfirmation, and a player with no stored time gets 0, so any
     * positive update time triggers it.
     */
    public static void _innerOpenUserCenterPanel() {
        if (!LoginMgr.Instance().HasInfoForLogin()) {
            return;
        }
        LoginMgr.Instance().SetIsUJLoginUI(true);
        long postPrivacyConfirmTime = PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).getPrivacyUpdateTime(Long.valueOf(0L));
        long postUserRuleConfirmTime = PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).getUserRuleUpdateTime(0L);
        boolean needConfirmPrivacy = UjTools.IsAskPrivacyEnabled() && postPrivacyConfirmTime < UJConfirmAgreement.getInstance().getPrivacyUpdateTime();
        boolean needConfirmUserRule = UjTools.IsAskUserRuleEnabled() && postUserRuleConfirmTime < UJConfirmAgreement.getInstance().getUserRuleUpdateTime();

        // When either agreement needs confirming, the pending action is recorded in
        // UJConfirmAgreement, Mars request 40 is sent with no parameters, and the user center
        // frame is not pushed by this call.
        if (needConfirmPrivacy || needConfirmUserRule) {
            UjLog.LogDebug("_innerOpenUserCenterPanel, need reconfirm agreement.");
            UJConfirmAgreement.getInstance().setAction(UJConfirmAgreement.ActionConfirmAgreement.ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL);
            NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 40, null);
            return;
        }
        AccountDialogHost.getInstance().pushFrame(111);
    }

    /**
     * previewView true opens the embedded view with a title bar; false opens the view without one.
     */
    public static void OpenURL(String p_URL, boolean previewView, String title) {
        if (previewView) {
            MarsPlatform.openWebPage(p_URL, title, "view_webview_embedded");
        } else {
            MarsPlatform.openWebPage(p_URL, title, "view_webview_notitle");

        }
    }

    /**
     * Frame 120 receives the URL, title and view type in that order in its data array.
     */
    private static void openWebPage(String p_URL, String title, String webViewType) {
        AccountDialogHost.getInstance().showFrameWithData(120,
                new Object[]{p_URL, title, webViewType});
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, on the UI thread, instead of the SDK's
     * own web frame.
     */
    public static void OpenURLWithSystemBrowser(String p_URL) {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri webpage = Uri.parse(p_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                MarsMain.Instance().GetActivity().startActivity(intent);
            }
        });
    }

    /**
     * Full-screen counterpart of OpenURL: previewView picks the titled or untitled full-screen
     * view type, and frame 120 is shown the same way.
     */
    public static void OpenURLwithFullScreen(String p_URL, boolean previewView, String title) {
        String webViewType = "";

        if (previewView) {
            webViewType = "view_webview_fullscreen";
        } else {
            webViewType = "view_webview_fullscreen_notitle";
        }

        MarsPlatform.openWebPage(p_URL, title, webViewType);
    }

    /**
     * Both Unity frame requests go through PluginBase with no data, so this class only names the
     * requested frame.
     */
    public static void UnityFC_OpenWebFrame() {
        PluginBase.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_WEB_FRAME, null);
    }

    public static void UnityFC_OpenMainFrame() {
        PluginBase.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_MAIN_FRAME, null);
    }

    /**
     * An instance method, unlike its neighbours; it posts message 0 to AccountDialogHost directly
     * instead of going through the Unity plugin.
     */
    public void UnityFC_OpenMainFrame2() {
        AccountDialogHost.getInstance().postFrameMessage(0, null);
    }

    /**
     * Temporary-voice playback and stopping go to DSSManager, while upload and discard go to
     * VoiceRecorder.
     */
    public static void PlayTemporaryVoice() {
        DSSManager.Instance().PlayTemporaryVoice();
    }

    public static void UploadTemporaryVoice() {
        VoiceRecorder.Instance().UploadTemporaryVoice();
    }

    public static void GiveUpTemporaryVoice() {
        VoiceRecorder.Instance().GiveUpTemporaryVoice();
    }

    /**
     * Sets the playback volume on VoicePlayer, separate from SetVolume, which goes to
     * VoiceRecorder.
     */
    public static void SetVoiceVolume(int p_vol) {
        VoicePlayer.setVolume(p_vol);
    }

    /**
     * Playback goes through DSSManager's permission check before the file is played.
     */
    public static void DownloadAndPlayFile(String p_fileName) {
        DSSManager.Instance().CheckPermissionAndPlay(p_fileName);
    }

    public static void StopAllPlayingFiles() {
        DSSManager.Instance().StopAllPlayingFiles();
    }

    public static void StopTemporaryVoice() {
        DSSManager.Instance().StopTemporaryVoice();
    }

    public static void StopPlayingFile(String p_fileName) {
        DSSManager.Instance().StopPlayingFile(p_fileName);
    }

    public static void SetEnableMultiVoicePlayer(boolean enable) {
        DSSManager.Instance().SetEnableMultiVoicePlayer(enable);
    }

    public static boolean IsPlayingTemporaryVoice() {
        return DSSManager.Instance().IsPlayingTemporaryVoice();
    }

    /**
     * Clears the SDK-UI flag, unlike the panel openers which set it, before the change request
     * goes to LoginMgr.
     */
    public static void ModifyMarsPassword(String oldPwd, String newPwd) {
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().ModifyMarsPassword(oldPwd, newPwd);

    }

    public static boolean IsPlayingFile(String p_fileName) {
        return DSSManager.Instance().IsPlayingFile(p_fileName);
    }

    /**
     * Sends Game request 3 with an empty parameter array and logs the call at error level so it
     * stands out.
     */
    public static void WebBillingTest_SendTradeData() {
        UjLog.LogErr("!!!!! WebBillingTest_SendTradeData");
        NetworkManager agent = NetworkManager.getInstance();
        agent.sendRequest(NetworkDefine.AgentID.GameAgent, 3, new String[0]);
    }

    /**
     * Settings are read and written as strings by key through the SystemSetting singleton.
     */
    public static void SetValue_SystemSetting(String key, String value) {
        SystemSetting.getInstance().setValue(key, value);
    }

    public static String GetValue_SystemSetting(String key) {
        return SystemSetting.getInstance().getValue(key);
    }

    public static void RequestUserRuleInfo() {
        LoginMgr.Instance().RequestUserRuleStatusOuter();
    }

    /**
     * Resets only when support is confirmed; otherwise it logs a warning and does nothing.
     */
    public static void ResetAdvertisingId() {
        if (!AdvertisingIdHelper.getInstance().checkSupported(true)) {
            UjLog.LogWarn("GetAdvertisingId is not available, plz check the extension is available or not");
            return;
        }
        AdvertisingIdHelper.getInstance().reset();
    }

    /**
     * The id is read before the support check, so it is returned whether or not the check passes;
     * the check only adds a warning.
     */
    public static String GetAdvertisingId() {
        String advertisingId = AdvertisingIdHelper.getInstance().getAdvertisingId();
        if (!AdvertisingIdHelper.getInstance().checkSupported(true)) {
            UjLog.LogWarn("GetAdvertisingId is not available, plz check the extension is available or not");
        }
        return advertisingId;
    }

    /**
     * Returns false when unsupported; otherwise returns the limit-ad-tracking flag from the
     * helper.
     */
    public static boolean IsEnabledAdvertisingId() {
        if (!AdvertisingIdHelper.getInstance().checkSupported(true)) {
            UjLog.LogWarn("GetAdvertisingId is not available, plz check the extension is available or not");
            return false;
        }
        return AdvertisingIdHelper.getInstance().isLimitAdTracking();
    }

    /**
     * Mars request 110 carries the device id and the caller's sync data in that order.
     */
    public static void RequestSyncPGSData(String syncData) {
        NetworkManager agent = NetworkManager.getInstance();
        agent.sendRequest(NetworkDefine.AgentID.MarsAgent, 110, new String[]{LoginMgr.Instance().GetDeviceID(), syncData});
    }

    public static String GetEnvironment() {
        return ConfigData.getInstance().getEnvironment();
    }

    /**
     * True once any settings-complete message has been handled.
     */
    public static boolean IsGetSettingComplete() {
        return settingsLoaded;
    }

    /**
     * Background wait for client settings: doInBackground polls the status, and onPostExecute
     * either gives up or calls the stored method. With 200 ms steps and a 10000 ms limit, the loop
     * sleeps at most 50 times before stopping.
     */
    public static class WaitSettings extends ExecutorAsyncTask<Void, Void, Void> {
        private final int timeoutMillis = 10000;
        private int pollIntervalMillis = 200;
        private int elapsedMillis;
        private Method callbackMethod;

        /**
         * Only one reference is kept; both branches of Instance create a new task, so each call
         * returns a fresh task and overwrites the previous reference while an older task keeps
         * running.
         */
        private static WaitSettings currentTask;

        public WaitSettings(Method callbackMethod) {
            super();
            this.callbackMethod = callbackMethod;
            elapsedMillis = 0;
        }

        public static WaitSettings Instance(Method callbackMethod) {
            if (currentTask == null) {
                currentTask = new WaitSettings(callbackMethod);
            } else {
                currentTask = new WaitSettings(callbackMethod);
            }
            return currentTask;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // poll until the client settings arrive or the timeout passes
            while (MarsDefine.CLIENT_SETTING_STATUS != MarsDefine.CLIENT_SETTING_STATUS_REPLYED) {
                // elapsedMillis counts planned sleep time, not real time: it grows by 200 before
                // each sleep, so after 50 rounds it equals 10000 and the loop ends.
                if (elapsedMillis >= timeoutMillis)
                    break;

                try {
                    elapsedMillis += pollIntervalMillis;
                    Thread.sleep(pollIntervalMillis);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes each later sleep throw at once, so the
                    // remaining rounds add 200 each without waiting and the loop ends early.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    UjLog.printStackTrace(e);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // On timeout the status is put back to NONE so the next open call sends a fresh
            // request, and the deferred method is not called.
            if (MarsDefine.CLIENT_SETTING_STATUS != MarsDefine.CLIENT_SETTING_STATUS_REPLYED) {
                MarsDefine.CLIENT_SETTING_STATUS = MarsDefine.CLIENT_SETTING_STATUS_NONE;
                callbackMethod = null;
                currentTask = null;
                return;
            }

            if (callbackMethod != null) {
                try {
                    // The methods stored here are static, so invoke ignores the context passed as
                    // receiver and needs no arguments.
                    callbackMethod.invoke(MarsMain.Instance().GetContext());
                } catch (IllegalAccessException | InvocationTargetException e) {
                    UjLog.printStackTrace(e);
                }
            }
            callbackMethod = null;
            currentTask = null;
        }
    }

    /**
     * Only logs; this platform needs no setup and always reports success.
     */
    @Override
    protected boolean DoInitialize(Object[] param) {
        UjLog.LogInfo("MarsPlatform : do init");
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] param) {
        UjLog.LogInfo("MarsPlatform : do login");
        // The first two params must be Strings: device id and user name. They are joined with a
        // comma, so "d1" and "u1" become "d1,u1", and sent with the same value 13 the constructor
        // gives to BasePlatform.
        String device_id = (String) param[0];
        String user_name = (String) param[1];
        LoginMgr.Instance().RequestHashedAccountIdBySnsV2(13, device_id + "," + user_name);
        return true;
    }

    /**
     * The param array is wrapped in an Object array so invoke passes it as the handler's single
     * String[] argument instead of spreading it into separate arguments. An unknown code gives a
     * null Method, and that failure, like any exception thrown inside a handler, is caught and
     * logged here, so nothing reaches the caller.
     */
    public void DoMessageProcess(String msgCode, String[] param) {
        try {
            Object[] arrArg = new Object[1];
            arrArg[0] = param;

            messageMethods.get(msgCode).invoke(MarsPlatform.Instance(), arrArg);

        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }
}
