/*
 * Bridges the SDK to Google Play Billing and to Sign in with Google through Credential Manager,
 * and relays the results to the host app as numbered messages. Purchase, init, billing-config and
 * inventory calls go to GoogleBillingManager, and failures are reported with MarsMain.SendMessage
 * and one of the message codes defined here. Sign-in runs asynchronously, and the outcome is
 * posted the same way. DoMessageProcess turns a code back into its MsgProcess handler through a
 * reflective table built in the constructor, and each handler forwards to the static Callback if
 * one is set. Account fields are kept in two stores, PrefsStore and SystemSetting, and the getters
 * can let the system copy override the local one.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.os.CancellationSignal;

import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.android.billingclient.api.ProductDetails;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.googlebilling.data.UJBillingProduct;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.platform.callback.IGooglePlatformEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.billing2.GoogleBillingManager;
import pribevan.marssdk.billing2.PurchaseManager;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.storage.SystemSetting;

/**
 * Only one instance is handed out through Instance(), and that instance receives every dispatched
 * message.
 */
public class GooglePlatform extends BasePlatform {
    /**
     * Each code below keys one entry of methodMap; a type string given to DoMessageProcess with no
     * matching entry reaches no handler.
     */
    public final static String GOOGLE_PLATFORM_INIT_FINISHED_MSG = "1"; //初始化
    public final static String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG = "2"; //店面購買完成
    public final static String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG = "3"; //取消購買
    public final static String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG = "4"; //購買失敗
    public final static String GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG = "5"; //裝置不支援Google Play
    public final static String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG = "6"; //尚未登入Google帳號
    public final static String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH = "7"; //GOOGLE RSA key不符合
    public final static String GOOGLE_PLATFORM_VERIFY_FAIL_MSG = "9"; //驗證失敗
    public final static String GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST = "10"; //處理未送出訂單清單
    public final static String GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG = "11"; //Google play API狀態
    public final static String GOOGLE_LOGIN_SUCCESS_MSG = "12"; //Google Play Game登入成功
    public final static String GOOGLE_LOGIN_FAIL_MSG = "13"; //Google Play Game登入失敗
    public final static String GOOGLE_LOGIN_CANCEL_MSG = "14"; //Google Play Game登入取消
    public final static String GOOGLE_REVOKE_ACCESS_MSG = "15"; //Google Play Game撤銷存取權
    public final static String GOOGLE_PLATFORM_QUERY_INVENTORY_MSG = "16"; //(GPP)商品查詢結果
    public final static String GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO = "17"; //(GPP)重消耗品資訊
    public final static String GOOGLE_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT = "18"; //(GPP)產生處理漏單事件
    public final static String GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG = "19"; //購買完成
    public final static String GOOGLE_PLATFORM_PURCHASE_PENDING_MSG = "20"; //購買pending
    public final static String GOOGLE_PLATFORM_PLAY_STORE_NEED_UPGRATE_MSG = "21"; //google play版本需要更新
    public final static String GOOGLE_PLATFORM_REQUEST_GOLD = "22"; //獲取Gold
    public static final String GOOGLE_PLATFORM_REQUEST_PLAYSTORE_BILLING_CONFIG = "23"; //以Async方式向Google查詢能否使用Google Billing

    /**
     * These are the first element of the arrays sent with the login success, fail and cancel
     * messages.
     */
    public static final String STATE_SUCCESS = "0";
    public static final String STATE_ERROR = "1";
    public static final String STATE_CANCEL = "2";
    /**
     * Maps a message code to its reflective handler; it is filled only in the constructor and read
     * by DoMessageProcess.
     */
    private final Map<String, Method> methodMap;
    /**
     * When this is null, every MsgProcess handler logs an error through checkCallback and drops
     * the event.
     */
    public static MessageProcess Callback;

    private static GooglePlatform sInstance;

    /**
     * The instance is created lazily on the first call. The constructor is public, so other
     * instances can exist, but dispatch always goes to this one.
     */
    public static GooglePlatform Instance() {
        if(sInstance == null) {
            sInstance = new GooglePlatform();
        }
        return sInstance;
    }
    /**
     * 初始化結果
     */
    private boolean initialized = false;


    /**
     * 初始化
     */
    public GooglePlatform() {
        // The same platform value 3 is passed to LoginMgr for login, bind, unbind and the sign-in
        // dispatch further down.
        super(3);
        // The map is wrapped as synchronized, so a lookup from one thread cannot see it
        // half-updated by another.
        methodMap = Collections.synchronizedMap(new HashMap<>());
        // getDeclaredMethod throws NoSuchMethodException if a handler is renamed or no longer
        // takes String[]. The single catch then skips every put after the failing one, so those
        // codes would lose their handlers.
        try {
            // Each lookup needs a declared method with this exact name and a single String[]
            // parameter, matching the MsgProcess methods below.
            methodMap.put(GOOGLE_PLATFORM_INIT_FINISHED_MSG, getClass().getDeclaredMethod("MsgProcessInitFinished", String[].class));
            methodMap.put(GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, getClass().getDeclaredMethod("MsgProcessPurchaseFinished", String[].class));
            methodMap.put(GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, getClass().getDeclaredMethod("MsgProcessCancelPurchase", String[].class));
            methodMap.put(GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, getClass().getDeclaredMethod("MsgProcessPurchaseFail", String[].class));
            methodMap.put(GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, getClass().getDeclaredMethod("MsgProcessDeviceNotSupportGooglePlayService", String[].class));
            methodMap.put(GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, getClass().getDeclaredMethod("MsgProcessMissGoogleAccount", String[].class));
            methodMap.put(GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, getClass().getDeclaredMethod("MsgProcessRSAKeyNotMatch", String[].class));
            methodMap.put(GOOGLE_PLATFORM_VERIFY_FAIL_MSG, getClass().getDeclaredMethod("MsgProcessVerifyFail", String[].class));
            methodMap.put(GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, getClass().getDeclaredMethod("MsgProcessUJOrderListCount", String[].class));
            methodMap.put(GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG, getClass().getDeclaredMethod("MsgProcessGooglePlayApiInitResult", String[].class));
            methodMap.put(GOOGLE_LOGIN_SUCCESS_MSG, getClass().getDeclaredMethod("MsgProcessLoginSuccess", String[].class));
            methodMap.put(GOOGLE_LOGIN_FAIL_MSG, getClass().getDeclaredMethod("MsgProcessLoginFail", String[].class));
            methodMap.put(GOOGLE_LOGIN_CANCEL_MSG, getClass().getDeclaredMethod("MsgProcessLoginCancel", String[].class));
            methodMap.put(GOOGLE_REVOKE_ACCESS_MSG, getClass().getDeclaredMethod("MsgProcessRevokeAccess", String[].class));
            methodMap.put(GOOGLE_PLATFORM_QUERY_INVENTORY_MSG, getClass().getDeclaredMethod("MsgProcessQueryInventory", String[].class));
            methodMap.put(GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO, getClass().getDeclaredMethod("MsgProcessSendGPPOrderInfo", String[].class));
            methodMap.put(GOOGLE_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT, getClass().getDeclaredMethod("MsgProcessCreateHandleLostGoldEvent", String[].class));
            methodMap.put(GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG, getClass().getDeclaredMethod("MsgProcessPurchaseUpdated", String[].class));
            methodMap.put(GOOGLE_PLATFORM_PURCHASE_PENDING_MSG, getClass().getDeclaredMethod("MsgProcessPurchasePending", String[].class));
            methodMap.put(GOOGLE_PLATFORM_PLAY_STORE_NEED_UPGRATE_MSG, getClass().getDeclaredMethod("MsgProcessPlayStoreNeedUpgrate", String[].class));
            methodMap.put(GOOGLE_PLATFORM_REQUEST_GOLD, getClass().getDeclaredMethod("MsgProcessRequestGold", String[].class));
            methodMap.put(GOOGLE_PLATFORM_REQUEST_PLAYSTORE_BILLING_CONFIG, getClass().getDeclaredMethod("MsgProcessRequestBillingConfig", String[].class));
        } catch (NoSuchMethodException e) {
            // A failed lookup is only logged; construction still finishes with a partial table.
            UjLog.printStackTrace(e);
        }
    }

    /**
     * 處理Message
     */
    public void DoMessageProcess(String type, String[] data) {
        try {
            // The array is wrapped in a one-element Object[] so that invoke passes it as the
            // handler's one parameter instead of spreading its elements as separate arguments.
            Object[] arguments = new Object[1];
            arguments[0] = data;
            // An unknown type gives null here. The invoke on the next line then throws
            // NullPointerException, which the catch logs, so no handler runs.
            Method method = methodMap.get(type);
            // Exceptions thrown inside a handler, such as a NumberFormatException from a
            // non-numeric status, arrive wrapped in InvocationTargetException and are only logged
            // by the catch below.
            method.invoke(GooglePlatform.Instance(), arguments);
        } catch (Exception ex) {
            UjLog.printStackTrace(ex);
        }
    }

    /**
     * 檢查Callback是否已實作
     */
    private boolean checkCallback(String method) {
        // Returns false and logs the event name when no Callback is set; every handler calls this
        // before touching Callback.
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback " + method);
            return false;
        } else {
            return true;
        }
    }

    // 初始化
    @Override
    protected boolean DoInitialize(Object[] extras) {
        // Does nothing beyond logging and always reports success.
        UjLog.LogInfo("GooglePlatform : do init");
        return true;
    }

    /**
     * login
     */
    @Override
    protected boolean DoLogin(Object[] extras) {
        UjLog.LogInfo("GooglePlatform : do init");

        // With no network, login fails at once and no sign-in request is started.
        if(!NetworkManager.getInstance().checkNetwork()) {
            return false;
        }

        // This only starts the asynchronous credential request. A true return means the request
        // was started; the result comes back later as a login success, fail or cancel message.
        LoginByCredentialPlayServices();
        return true;
    }

    /**
     * Logout
     */
    public static void RevokeAccess() {
        UjLog.LogErr("Googleplay RevokeAccess");
        // Revoking is handed to GoogleLoginProxyActivity through an Intent whose "action" extra is
        // "RevokeAccess". It is built with the SDK context and started from the current activity,
        // so GetActivity must return a live activity.
        Intent proxy = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
        proxy.putExtra("action", "RevokeAccess");
        MarsMain.Instance().GetActivity().startActivity(proxy);
    }

    public static void SignOut() {
        UjLog.LogErr("Googleplay SignOut");
        // Same proxy launch as RevokeAccess, with the "Logout" action.
        Intent proxy = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
        proxy.putExtra("action", "Logout");
        MarsMain.Instance().GetActivity().startActivity(proxy);
    }

    /**
     * Purchase
     */
    public int DoPurchase(String product, String info) {
        UjLog.LogInfo("Do Purchase");

        // The final true is the one difference from DoPurchaseWithoutDelay, which passes false. A
        // status of 0 means the purchase flow was started; any other value is treated as a
        // failure.
        int status = GoogleBillingManager.getInstance().startPurchase(product, info, true);
        if(status != 0) {
            // %S upper-cases its argument, so the "PurchaseFail" resource text and the status are
            // shown upper-cased and joined with no separator; a status of 7 shows the resource
            // text in capitals followed directly by 7.
            UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), String.valueOf(status)));
            // The failure message carries the status and an empty second field, and the same
            // status is also returned to the caller.
            MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(status), ""});
        }
        return status;
    }
    public int DoPurchaseWithoutDelay(String product, String info) {
        UjLog.LogInfo("PurchaseWithoutDelay");

        // Same flow as DoPurchase, but with false as the third argument.
        int status = GoogleBillingManager.getInstance().startPurchase(product, info, false);
        if(status != 0) {
            UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), String.valueOf(status)));
            MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(status), ""});
        }
        return status;
    }

    /**
     * 初始化連線
     *
     * @return Status
     */
    public int InitGoogleIAB(String base64PublicKey, String Developer1, String Developer2, String Developer3) {
        // Delegates with country code 0.
        return InitGoogleIAB(base64PublicKey, Developer1, Developer2, Developer3, 0);
    }
    /**
     * 初始化連線
     *
     * @return Status
     */
    public int InitGoogleIABWithCountryCode(String base64PublicKey, String Developer1, String Developer2, String Developer3, String countryCode) {
        // The country code string is turned into the int that the main overload passes to
        // GoogleBillingManager.init.
        return InitGoogleIAB(base64PublicKey, Developer1, Developer2, Developer3, pribevan.marssdk.region.CountryFlagMapper.getFlag(countryCode));
    }
    public int InitGoogleIAB(String base64PublicKey, String Developer1, String Developer2, String Developer3, int countryCode) {
        int status;

        try {
            status = GoogleBillingManager.getInstance().init(base64PublicKey, Developer1, Developer2, Developer3, countryCode);
            // Both 0 and 41009 count as acceptable here, so no failure is reported for either. Any
            // other status shows a toast and posts an init-finished message with "0".
            if(status != 0 && status != 41009 ) {
                UjTools.SafeToast(String.format("%S - [%S]", UjTools.GetStringResource("InitializeIAPFail"), String.valueOf(status)));
                // MsgProcessInitFinished treats only "1" as success, so this "0" routes to
                // doEventInitFailed.
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
            }
        } catch (Exception e) {
            UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
            UjLog.LogWarn(e.getMessage());
            MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
            // If init throws, the same failure message is posted and 67001 is returned in place of
            // a status from the billing manager.
            status = 67001;
        }

        return status;
    }
    public int getGoogleBillingConfigAsync() {
        try {
            // A return of 0 means the request was accepted, and its result is expected to come
            // through the billing-config message. A non-zero code is reported at once on the next
            // lines.
            final int retCode = GoogleBillingManager.getInstance().requestBillingConfig();
            if (retCode != 0) {
                // Two elements are sent because MsgProcessRequestBillingConfig reads both
                // strings[0] and strings[1].
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_REQUEST_PLAYSTORE_BILLING_CONFIG, new String[]{String.valueOf(retCode), ""});
            }
            return retCode;
        } catch (Exception ex) {
            UjLog.LogErr(ex.getMessage(), ex);
            // On an exception, 67001 is returned and no message is posted, unlike a non-zero
            // retCode.
            return 67001;
        }
    }
    /**
     * 請求UJ訂單清單
     *
     * @return Int 回傳請求狀態
     */
    public int RequestUJOrderList() {
        // Returns the billing manager's request status unchanged; any list it produces is not
        // handled here.
        return GoogleBillingManager.getInstance().queryOrderList();
    }
    /**
     * (舊GPP)確認權利
     */
    public void queryPurchases() {
        // Purchases are queried only when the billing manager says a purchase can be launched.
        // Otherwise the user sees a toast with the current billing flags, and no message is sent.
        if (GoogleBillingManager.getInstance().canLaunchPurchase()) {
            GoogleBillingManager.getInstance().queryPurchases();
        } else {
            UjTools.SafeToast(String.format("%S [%S]", UjTools.GetStringResource("InitializeIAPBlock2"), GoogleBillingManager.getInstance().getBillingFlags()));
        }
    }
    /**
     * (GPP)產生漏單商品查詢結果
     */
    public void queryInventoryInApp() {
        // When billing is not initialized, a toast is shown and an inventory message with status
        // 67039 and count "0" is posted, so the host still gets a doEventQueryInventory call.
        if(GoogleBillingManager.getInstance().isInitialized()) {
            GoogleBillingManager.getInstance().queryInventory();
        } else {
            UjTools.SafeToast(String.format("%S [%S]", UjTools.GetStringResource("InitializeIAPBlock2"), GoogleBillingManager.getInstance().getBillingFlags()));
            // Because the status is not "0", MsgProcessQueryInventory passes an empty product
            // array for this message.
            MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_QUERY_INVENTORY_MSG, new String[]{String.valueOf(67039), "0"});
        }
    }

    /**
     * 登入相關
     */
    public static void LoginGooglePlay() {
        // Starts the proxy activity with the "Login" action, the same way as SignOut and
        // RevokeAccess.
        Intent proxy = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
        proxy.putExtra("action", "Login");
        MarsMain.Instance().GetActivity().startActivity(proxy);
    }

    public static void LoginByGoogle() {
        // Hands login to LoginMgr under platform 3 with true as the second argument.
        LoginMgr.Instance().LoginBySNS(3, true);
    }

    public static void BindByGoogle() {
        // Binding and unbinding go through LoginMgr with the same platform value 3.
        LoginMgr.Instance().BindBySNS(3, 0);
    }
    public static void UnBindByGoogle() {
        LoginMgr.Instance().UnBindSNS(3, null);
    }

    public static String GetGoogleAccountUID() {
        String key = "Google_Uid";
        // Reads the locally stored value, which is "" when the key was never set.
        String ret = PrefsStore.getInstance().getString(key, "");
        // When USE_SYSTEM_DATA is on, a non-empty SystemSetting value replaces the local one. For
        // example, a local "a1" with a system "b2" returns "b2", while a local "a1" with an empty
        // system value returns "a1".
        if (MarsDefine.USE_SYSTEM_DATA) {
            if (!GetSysGoogleAccountUID().equals("")) {
                ret = GetSysGoogleAccountUID();
            }
        }
        return ret;
    }
    public static String GetGoogleAccountDisplayName() {
        String key = "Google_Display_Name";
        // Same local-then-system rule as GetGoogleAccountUID, for the display name.
        String ret = PrefsStore.getInstance().getString(key, "");
        if (MarsDefine.USE_SYSTEM_DATA) {
            if (!GetSysGoogleAccountDisplayName().equals("")) {
                ret = GetSysGoogleAccountDisplayName();
            }
        }
        return ret;
    }
    public static String GetGoogleAccountEmail() {
        String key = "Google_Email";
        // Same rule, for the email field; handleCredentialSignIn fills it with the credential id.
        String ret = PrefsStore.getInstance().getString(key, "");
        if (MarsDefine.USE_SYSTEM_DATA) {
            if (!GetSysGoogleAccountEmail().equals("")) {
                ret = GetSysGoogleAccountEmail();
            }
        }
        return ret;
    }
    public static String GetGoogleAccountPhotoUri() {
        String key = "Google_Photo_Uri";
        // Same rule, for the photo URI field.
        String ret = PrefsStore.getInstance().getString(key, "");
        if (MarsDefine.USE_SYSTEM_DATA) {
            if (!GetSysGoogleAccountPhotoUri().equals("")) {
                ret = GetSysGoogleAccountPhotoUri();
            }
        }
        return ret;
    }
    public static String GetGoogleAccountType() {
        String key = "Google_Type";
        // Same rule, for the account type field.
        String ret = PrefsStore.getInstance().getString(key, "");
        if (MarsDefine.USE_SYSTEM_DATA) {
            if (!GetSysGoogleAccountType().equals("")) {
                ret = GetSysGoogleAccountType();
            }
        }
        return ret;
    }
    public static void SetGoogleAccountUID(String uid) {
        String key = "Google_Uid";
        // Writes only to PrefsStore; the SYS_ copy has its own setter below.
        PrefsStore.getInstance().setString(key, uid);
    }
    public static void SetGoogleAccountDisplayName(String displayName) {
        String key = "Google_Display_Name";
        PrefsStore.getInstance().setString(key, displayName);
    }
    public static void SetGoogleAccountEmail(String email) {
        String key = "Google_Email";
        PrefsStore.getInstance().setString(key, email);
    }
    public static void SetGoogleAccountPhotoUri(String uID) {
        String key = "Google_Photo_Uri";
        PrefsStore.getInstance().setString(key, uID);
    }
    public static void SetGoogleAccountType(String accountType) {
        String key = "Google_Type";
        PrefsStore.getInstance().setString(key, accountType);
    }

    public static boolean IsBindGoogle() {
        // True when the bind list JSON has a "_GO_" key, whatever its value.
        return LoginMgr.Instance().GetBindPlatformList().has("_GO_");
    }
    public static String GetBindGoogleUID() {
        String ret = "";
        try {
            // getString throws JSONException when "_GO_" is absent. The catch then leaves ret as
            // "", so an unbound account returns "".
            ret = LoginMgr.Instance().GetBindPlatformList().getString("_GO_");
            // A stored value of "{}", which is what new JSONObject().toString() yields, or ""
            // counts as no binding here. In that case the system bind list is tried, but only when
            // LoginMgr allows the system account.
            if (ret.equals(new JSONObject().toString()) ||
                    ret.equals("")) {
                if(LoginMgr.Instance().CheckUseSysAccount()) {
                    // If this lookup throws, the catch logs it and ret still holds the "{}" or ""
                    // read above, which is then returned.
                    return LoginMgr.Instance().GetSysBindPlatformList().getString("_GO_");
                }
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        return ret;
    }
    public static String GetSysGoogleAccountUID() {
        String key = "SYS_Google_Uid";
        // The SYS_ getters read SystemSetting directly, with no fallback to PrefsStore.
        String ret = SystemSetting.getInstance().getValue(key);
        return ret;
    }
    public static String GetSysGoogleAccountDisplayName() {
        String key = "SYS_Google_Display_Name";
        String ret = SystemSetting.getInstance().getValue(key);
        return ret;
    }
    public static String GetSysGoogleAccountEmail() {
        String key = "SYS_Google_Email";
        String ret = SystemSetting.getInstance().getValue(key);
        return ret;
    }
    public static String GetSysGoogleAccountPhotoUri() {
        String key = "SYS_Google_Photo_Uri";
        String ret = SystemSetting.getInstance().getValue(key);
        return ret;
    }
    public static String GetSysGoogleAccountType() {
        String key = "SYS_Google_Type";
        String ret = SystemSetting.getInstance().getValue(key);
        return ret;
    }
    public static void SetSysGoogleAccountUID(String uID) {
        String key = "SYS_Google_Uid";
        // Writes only to SystemSetting; handleCredentialSignIn calls both the local and the system
        // setters.
        SystemSetting.getInstance().setValue(key, uID);
    }
    public static void SetSysGoogleAccountDisplayName(String displayName) {
        String key = "SYS_Google_Display_Name";
        SystemSetting.getInstance().setValue(key, displayName);
    }
    public static void SetSysGoogleAccountEmail(String email) {
        String key = "SYS_Google_Email";
        SystemSetting.getInstance().setValue(key, email);
    }
    public static void SetSysGoogleAccountPhotoUri(String uID) {
        String key = "SYS_Google_Photo_Uri";
        SystemSetting.getInstance().setValue(key, uID);
    }
    public static void SetSysGoogleAccountType(String accountType) {
        String key = "SYS_Google_Type";
        SystemSetting.getInstance().setValue(key, accountType);
    }

    /**
     * Credential Play Services Login
     * 帶入 ServerClientID 和 Nonce
     * ServerClientID: 傳入前端應用程式的 ID
     */
    public void LoginByCredentialPlayServices() {
        // The server client id comes from the app's "server_client_id" string resource and is
        // passed to the Sign in with Google option.
        String ClientId = UjTools.GetStringResource("server_client_id");
        GetSignInWithGoogleOption.Builder googleIdOptionBuilder = new GetSignInWithGoogleOption.Builder(ClientId);
        googleIdOptionBuilder.setNonce("Nonce");
        GetSignInWithGoogleOption getSignInWithGoogleOption = googleIdOptionBuilder
                .build();
        // The request carries only the Sign in with Google option, so other credential types are
        // not offered.
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(getSignInWithGoogleOption)
                .build();

        // You should always handle cancellation scenarios
        // and other errors when calling getCredential().
        CancellationSignal cts = new CancellationSignal();
        // A new single-thread executor is made for each login. The callback runs on it, so
        // handleCredentialSignIn and handleCredentialFailure run off the calling thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CredentialManager credentialManager = CredentialManager.create(MarsMain.Instance().GetContext());
        // The current activity is passed because Credential Manager shows its sign-in UI from it.
        credentialManager.getCredentialAsync(
                MarsMain.Instance().GetActivity(),
                request,
                cts,
                executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        // Each path shuts the executor down once its single result arrives.
                        // Shutdown lets the running callback finish but accepts no new tasks.
                        executor.shutdown();
                        handleCredentialSignIn(result);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        executor.shutdown();
                        handleCredentialFailure(e);
                    }
                }
        );
    }
    /**
     * 失敗回應
     */
    public void handleCredentialFailure(GetCredentialException e) {
        // A user cancellation is reported as the cancel message with STATE_CANCEL. Every other
        // GetCredentialException becomes the fail message with STATE_ERROR. Both carry the
        // exception's message as the second element.
        if (e instanceof GetCredentialCancellationException) {
            MarsMain.Instance().SendMessage("2", GOOGLE_LOGIN_CANCEL_MSG, new String[]{STATE_CANCEL, e.getMessage()});
            return;
        }
        MarsMain.Instance().SendMessage("2", GOOGLE_LOGIN_FAIL_MSG, new String[]{STATE_ERROR, e.getMessage()});
    }
    /**
     * 成功回應
     * result 會帶入回傳 Google Credential
     */
    public void handleCredentialSignIn(GetCredentialResponse result) {
        // The returned credential's data bundle is parsed as a Google ID token credential.
        GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(result.getCredential().getData());
        // Builds five comma-joined fields in this order: given name, display name, picture URI, ID
        // token and id. A missing picture becomes an empty field, and a null name prints as "null"
        // through %s. A comma inside a name would add an extra field for whoever splits the
        // string.
        String UserInfo = String.format("%s,%s,%s,%s,%s",
                googleIdTokenCredential.getGivenName(),
                googleIdTokenCredential.getDisplayName(),   //Username
                googleIdTokenCredential.getProfilePictureUri() != null ? googleIdTokenCredential.getProfilePictureUri().toString() : "",    //profile pic URL
                googleIdTokenCredential.getIdToken(),       //google service token
                googleIdTokenCredential.getId());           //Email

        // The joined user info is handed to LoginMgr under platform 3.
        LoginMgr.Instance().RequestDispatcherSns(3, UserInfo);

        // The success message carries the credential id as its second element. The local and
        // system stores are only updated after it is posted.
        MarsMain.Instance().SendMessage("2", GOOGLE_LOGIN_SUCCESS_MSG, new String[]{STATE_SUCCESS, googleIdTokenCredential.getId()});
        SetGoogleAccountDisplayName(googleIdTokenCredential.getDisplayName());
        SetSysGoogleAccountDisplayName(googleIdTokenCredential.getDisplayName());
        // The credential id is saved in the email fields of both stores.
        SetGoogleAccountEmail(googleIdTokenCredential.getId());
        SetSysGoogleAccountEmail(googleIdTokenCredential.getId());
    }

    /**
     * 商品貨幣
     *
     * @param productId 商品ID
     * @return String 回傳貨幣代碼
     */
    public static String GetSkuCurrency(String productId) {
        // "-1" is returned when the product has no cached details or no one-time purchase offer.
        String ret = "-1";
        ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(productId);
        if (details != null) {
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            if (offer != null) {
                ret = offer.getPriceCurrencyCode();
            }
        }

        return ret;
    }
    /**
     * 格式化商品價格
     *
     * @param productId 商品ID
     * @return String 回傳格式化商品價格
     */
    public static String GetSkuFormatPrice(String productId) {
        // Returns the store's display price string, or "-1" on the same missing cases as
        // GetSkuCurrency.
        String ret = "-1";
        ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(productId);
        if (details != null) {
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            if (offer != null) {
                ret = offer.getFormattedPrice();
            }
        }
        return ret;
    }
    /**
     * 回傳商品價格
     *
     * @param productId 商品ID
     * @return String 回傳商品價格
     */
    public static String GetSkuPrice(String productId) {
        String ret = "-1";
        ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(productId);
        if (details != null) {
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            if (offer != null) {
                //Note: If you pass this value into a payments SDK, please use priceAmountMicros to avoid the risk of rounding errors.
                ret = String.valueOf(offer.getPriceAmountMicros() / 1_000_000f);
            }
        }
        return ret;
    }
    /**
     * 回傳商品微價格
     *
     * @param productId 商品ID
     * @return Long 回傳商品微價格
     */
    public static long GetSkuPriceAmountMicros(String productId) {
        // Returns -1 instead of a price when details or the one-time offer are missing.
        long ret = -1;
        ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(productId);
        if (details != null) {
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            if (offer != null) {
                ret = offer.getPriceAmountMicros();
            }
        }
        return ret;
    }

    /**
     * 免費充值測試
     */
    public static void ConsumeAllForTest() {}

    /**
     * GooglePlayService未啟用或不存在
     */
    public static void InitGooglePlayApi() {}

    /**
     * 成就點數解鎖
     */
    public static void UnlockAchievement(String id, boolean onlyTheFirst) {}

    /**
     * 是否啟用或關閉購物Log
     */
    public static void EnableBillingDebug(boolean enable) {
        // Forwards the flag to GoogleBillingManager; IsBillingDebugEnabled reads it back from
        // there.
        GoogleBillingManager.getInstance().setDebugEnabled(enable);
    }
    /**
     * 是否使用購物Log
     */
    public static boolean IsBillingDebugEnabled() {
        return GoogleBillingManager.getInstance().isDebugEnabled();
    }
    public static void GPPClaimOrder(String[] Purchases) {
        // Passes the given purchase entries to PurchaseManager to remove them from its processed
        // items.
        PurchaseManager.getInstance().removeProcessedItem(Purchases);
    }
    public static void GPPClaimAllOrder() {
        // Starts PurchaseManager's verification without naming any single order.
        PurchaseManager.getInstance().startVerification();
    }

    /**
     * 顯示成就
     */
    public static void ShowArchievemet() {}

    public static void IncrementAchievements(String id, int incrementalAmount) {}


    //region MsgProcess
    /**
     * 商品狀態處理
     */
    public void MsgProcessRequestGold(String[] strings) {
        // This and the three handlers below forward the message array unchanged once checkCallback
        // passes.
        if (checkCallback("doEventRequestGold")) {
            Callback.doEventRequestGold(strings);
        }
    }
    public void MsgProcessPurchaseUpdated(String[] strings) {
        if (checkCallback("doEventPurchaseUpdated")) {
            Callback.doEventPurchaseUpdated(strings);
        }
    }
    public void MsgProcessPurchasePending(String[] strings) {
        if (checkCallback("doEventPurchasePending")) {
            Callback.doEventPurchasePending(strings);
        }
    }
    public void MsgProcessPlayStoreNeedUpgrate(String[] strings) {
        if (checkCallback("doEventPlayStoreNeedUpgrate")) {
            Callback.doEventPlayStoreNeedUpgrate(strings);
        }
    }

    /**
     * 店面初始化完成
     */
    public void MsgProcessInitFinished(String[] strings) {
        // Only "1" counts as success, and any other number as failure. A non-numeric or missing
        // strings[0] throws here, so neither callback runs and DoMessageProcess just logs the
        // exception.
        if (Integer.parseInt(strings[0]) == 1) {
            // The initialized flag follows the latest init-finished message.
            initialized = true;
            if (checkCallback("doEventInitSucceeded")) {
                Callback.doEventInitSucceeded(strings);
            }
        } else {
            initialized = false;
            if (checkCallback("doEventInitFailed")) {
                Callback.doEventInitFailed(strings);
            }

        }
    }
    /**
     * 店面購買完成
     */
    public void MsgProcessPurchaseFinished(String[] strings) {
        // Like most handlers below, this forwards the array unchanged when a Callback is set and
        // does nothing else.
        if (checkCallback("doEventPurchaseSucceeded")) {
            Callback.doEventPurchaseSucceeded(strings);
        }
    }
    /**
     * 取消購買
     */
    public void MsgProcessCancelPurchase(String[] strings) {
        if (checkCallback("doEventUserCanceled")) {
            Callback.doEventUserCanceled(strings);
        }
    }
    /**
     * 購買失敗
     */
    public void MsgProcessPurchaseFail(String[] strings) {
        if (checkCallback("doEventPurchaseFailed")) {
            Callback.doEventPurchaseFailed(strings);
        }
    }
    /**
     * 裝置不支援Google Play
     */
    public void MsgProcessDeviceNotSupportGooglePlayService(String[] strings) {
        if (checkCallback("doEventDeviceNotSupportGooglePlayService")) {
            Callback.doEventDeviceNotSupportGooglePlayService(strings);
        }
    }
    /**
     * 尚未登入Google帳號
     */
    public void MsgProcessMissGoogleAccount(String[] strings) {
        if (checkCallback("doEventMissGoogleAccount")) {
            Callback.doEventMissGoogleAccount(strings);
        }
    }
    /**
     * GOOGLE RSA key不符合
     */
    public void MsgProcessRSAKeyNotMatch(String[] strings) {
        // The flag is cleared before the callback runs, so init counts as not done even when no
        // Callback is set.
        initialized = false;
        UjLog.LogErr("Google RSA Key is not match between server and client.");
        if (checkCallback("doEventRSAKeyNotMatch")) {
            Callback.doEventRSAKeyNotMatch(strings);
        }
    }
    /**
     * 驗證失敗
     */
    public void MsgProcessVerifyFail(String[] strings) {
        if (checkCallback("doEventVerifyFail")) {
            Callback.doEventVerifyFail(strings);
        }
    }
    /**
     * 伺服器訂單
     */
    public void MsgProcessUJOrderListCount(String[] strings) {
        if (checkCallback("doEventUJOrderListCount")) {
            Callback.doEventUJOrderListCount(strings);
        }
    }
    /**
     * Google Play API緩存狀態
     */
    public void MsgProcessGooglePlayApiInitResult(String[] strings) {
        // Same "1" rule as MsgProcessInitFinished: "1" means connected, and any other number means
        // suspended.
        if (Integer.parseInt(strings[0]) == 1) {
            if (checkCallback("doEventGooglePlayApiConnected")) {
                Callback.doEventGooglePlayApiConnected(strings);
            }
        } else {
            if (checkCallback("doEventGooglePlayApiConnectionSuspended")) {
                Callback.doEventGooglePlayApiConnectionSuspended(strings);
            }
        }
    }
    /**
     * Google Play Game登入成功
     */
    public void MsgProcessLoginSuccess(String[] strings) {
        // The login handlers receive the arrays posted by handleCredentialSignIn and
        // handleCredentialFailure: a STATE_ value, then an id or an error message.
        if (checkCallback("doEventGooglePlayLoginSuccess")) {
            Callback.doEventGooglePlayLoginSuccess(strings);
        }
    }
    public void MsgProcessLoginFail(String[] strings) {
        if (checkCallback("doEventGooglePlayLoginFail")) {
            Callback.doEventGooglePlayLoginFail(strings);
        }
    }
    public void MsgProcessLoginCancel(String[] strings) {
        if (checkCallback("doEventGooglePlayLoginCancel")) {
            Callback.doEventGooglePlayLoginCancel(strings);
        }
    }
    public void MsgProcessRevokeAccess(String[] strings) {
        if (checkCallback("doEventGooglePlayRevokeAccess")) {
            Callback.doEventGooglePlayRevokeAccess(strings);
        }
    }
    public void MsgProcessQueryInventory(String[] strings) {
        if (checkCallback("doEventQueryInventory")) {
            try {
                ArrayList<UJBillingProduct> UJBillingProductArrayList = new ArrayList<>();
                String statusStr = strings[0];
                // The layout is status, count, then one serialized product per element, and
                // products are read only when the status is "0". For example, {"0","2","p1","p2"}
                // gives a size of 2 and a loop end of 4, so i runs over 2 and 3 and builds two
                // products.
                if (Integer.parseInt(statusStr) == 0 && strings.length > 1) {
                    int size = Integer.parseInt(strings[1]);
                    // With no elements after the count, the loop end is 0 and the list stays
                    // empty. If the count is larger than the elements present, strings[i] throws,
                    // the catch below logs it, and the callback is skipped.
                    int length = strings.length > 2 ? size + 2 : 0;
                    for (int i = 2; i < length; i++) {
                        UJBillingProduct temp = new UJBillingProduct(strings[i]);
                        UJBillingProductArrayList.add(temp);
                    }
                }

                // A non-zero status still reaches the callback, with an empty array.
                UJBillingProduct[] UJBillingProductArray = UJBillingProductArrayList.toArray(new UJBillingProduct[0]);
                Callback.doEventQueryInventory(statusStr, UJBillingProductArray);
            } catch (Exception e) {
                UjLog.printStackTrace(e);
            }
        }
    }
    public void MsgProcessRequestBillingConfig(String[] strings) {
        if (checkCallback("doEventRequestBillingConfig")) {
            // Both elements are read, so a one-element array throws here. DoMessageProcess then
            // logs it, and no callback runs.
            String googlePlayStoreState = strings[0];
            String statusMsg = strings[1];
            Callback.doEventRequestBillingConfig(googlePlayStoreState, statusMsg);
        }
    }
    public void MsgProcessSendGPPOrderInfo(String[] strings) {
        if (checkCallback("doEventGotGPPOrderInfo")) {
            // The order info array is passed through unchanged.
            Callback.doEventGotGPPOrderInfo(strings);
        }
    }
    public void MsgProcessCreateHandleLostGoldEvent(String[] strings) {
        if (checkCallback("doEventHandleLostGold")) {
            Callback.doEventHandleLostGold(strings);
        } else {
            // With no Callback, the user also sees a toast of the "CreateOrderFail" text with
            // 67041 appended, besides the log from checkCallback.
            UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + "67041");
        }
    }

    //endregion

    public interface MessageProcess extends IGooglePlatformEvent {
        /**
         * The interface supplies bodies that only log a warning for seven of the event methods, so
         * an implementation may leave those out. Overriding one replaces the warning with real
         * handling.
         */
        @Override
        default void doEventGooglePlayApiConnected(String[] strings) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnected");
        }

        @Override
        default void doEventGooglePlayApiConnectionSuspended(String[] strings) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnectionSuspended");
        }

        @Override
        default void doEventGooglePlayLoginCancel(String[] strings) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginCancel");
        }

        @Override
        default void doEventGooglePlayLoginFail(String[] strings) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginFail");
        }

        @Override
        default void doEventGooglePlayLoginSuccess(String[] strings) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginSuccess");
        }

        @Override
        default void doEventGooglePlayRevokeAccess(String[] strings) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayRevokeAccess");
        }

        @Override
        default void doEventGotGPPOrderInfo(String[] strings) {
            // Reached through MsgProcessSendGPPOrderInfo when the host's Callback does not
            // override it.
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGotGPPOrderInfo");
        }
    }
}
