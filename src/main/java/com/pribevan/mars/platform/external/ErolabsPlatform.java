/*
 * Adapts one external login and billing service, registered under platform id 29, to the Mars
 * platform layer. Host code calls InitErolabs, then LoginByErolabs or BindByErolabs, which pass an
 * access token through the registered platform towards DoLogin and LoginMgr. InitErolabsBilling
 * stores character data that RequestUJOrderList and DoPurchase later hand to BillingSender.
 * Replies arrive as string messages through the ExtendedPlatform.ErolabsMessage hook installed in
 * the constructor, are looked up by code in a reflective handler map, and each handler forwards to
 * the static Callback. LogoutErolabs clears only the billing state and leaves the init state in
 * place.
 */
package com.pribevan.mars.platform.external;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.platform.BasePlatform;
import com.pribevan.mars.platform.ExtendedPlatform;
import com.pribevan.mars.platform.PlatformMgr;

import java.util.Collections;
import java.util.HashMap;

import pribevan.marssdk.null_.BillingSender;

public class ErolabsPlatform extends BasePlatform {
    /**
     * Created lazily by Instance() and reused after that.
     */
    private static ErolabsPlatform instance;

    /** 初始訊息 */
    public static String EROLABS_PLATFORM_INIT_MSG = "1";

    /** 內購初始化訊息 */
    public static String EROLABS_PLATFORM_BILLING_INIT_MSG = "12";

    /** 購買失敗訊息 */
    public static String EROLABS_PLATFORM_PURCHASE_FAILED = "2";

    /** 取得訂單列表計數 */
    public static String EROLABS_PLATFORM_GET_ORDER_LIST = "3";

    /** 帳號-登入訊息 */
    public static String EROLABS_PLATFORM_ACCOUNT_LOGIN = "4";

    /** 帳號-綁定訊息 */
    public static String EROLABS_PLATFORM_ACCOUNT_BIND = "5";

    /** 帳號-登出訊息 */
    public static String EROLABS_PLATFORM_ACCOUNT_LOGOUT = "6";

    /** 通寶更新完成訊息 */
    public static String EROLABS_PLATFORM_UPDATE_ECOIN_SUCCEEDED = "7";

    /** 建立處理掉通訊息 */
    public static String EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT = "8";

    /** 通寶更新失敗訊息 */
    public static String EROLABS_PLATFORM_UPDATE_ECOIN_FAILED = "9";

    /** 檢查電子貨幣不足訊息 */
    public static String EROLABS_PLATFORM_CHECK_ECOIN_NOT_ENOUGH = "10";

    /** 檢查電子貨幣足夠訊息 */
    public static String EROLABS_PLATFORM_CHECK_ECOIN_ENOUGH = "11";
    public static String EROLABS_PLATFORM_STATUS_SUCCESS = "0";
    public static String EROLABS_PLATFORM_STATUS_FAIL = "-1";

    /**
     * Starts as "", so get_AppId returns "" until InitErolabs stores the game key.
     */
    private String appId = "";
    /**
     * These three start null, are set by InitErolabsBilling and are reset to "" by LogoutErolabs.
     */
    private String characterId;
    private String billingSecret;
    private String characterName;
    private boolean isDebug;
    /**
     * Guards InitErolabs so that only its first call stores the key and debug flag; LoginByErolabs
     * and BindByErolabs refuse to run while it is false.
     */
    private boolean isInited = false;
    /**
     * checkCharacterInfo fails while this is false, so it stays false until InitErolabsBilling and
     * goes back to false after LogoutErolabs.
     */
    private boolean billingInited = false;
    private String purchaseOrderId = "";

    /**
     * constructor.
     */
    public ErolabsPlatform() {
        // The id 29 passed here must match the id used in PlatformMgr.Set, DoLogin and the two
        // Get(29) lookups, or login requests reach a different platform.
        super(29);

        try {
            // getMethod finds only public methods, so every MsgProcess method must stay public and
            // keep its (int, String[]) signature. If one name fails, NoSuchMethodException skips
            // every put after it, and those codes reach handleMessage with no entry.
            handlers = Collections.synchronizedMap(new HashMap<>());
            handlers.put(EROLABS_PLATFORM_INIT_MSG, this.getClass().getMethod("MsgProcessInitResult", int.class, String[].class));
            handlers.put(EROLABS_PLATFORM_BILLING_INIT_MSG, this.getClass().getMethod("MsgProcessBillingInitResult", int.class, String[].class));
            handlers.put(EROLABS_PLATFORM_PURCHASE_FAILED, this.getClass().getMethod("MsgProcessPurchaseFailed", int.class, String[].class));
            handlers.put(EROLABS_PLATFORM_GET_ORDER_LIST, this.getClass().getMethod("MsgProcessOrderListCount", int.class, String[].class));
            handlers.put(EROLABS_PLATFORM_UPDATE_ECOIN_SUCCEEDED, this.getClass().getMethod("MsgProcessUpdateEcoinSucceeded", int.class, String[].class));
            handlers.put(EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT, this.getClass().getMethod("MsgProcessCreateHandleLostGoldEvent", int.class, String[].class));
            handlers.put(EROLABS_PLATFORM_UPDATE_ECOIN_FAILED, this.getClass().getMethod("MsgProcessUpdateEcoinFailed", int.class, String[].class));
            handlers.put(EROLABS_PLATFORM_CHECK_ECOIN_NOT_ENOUGH, this.getClass().getMethod("MsgProcessCheckEcoinNotEnough", int.class, String[].class));
            handlers.put(EROLABS_PLATFORM_CHECK_ECOIN_ENOUGH, this.getClass().getMethod("MsgProcessCheckEcoinEnough", int.class, String[].class));
        } catch (NoSuchMethodException e) {
            UjLog.printStackTrace(e);
        }

        // Assigns a static hook, so building a second instance replaces the one set by the first;
        // Instance() avoids this by caching.
        ExtendedPlatform.ErolabsMessage = new ExtendedPlatform.PassMessage() {
            @Override
            public void DoPass(String execID, String[] oParam) {
                // The first parameter is always parsed as the extend id, so a message with an
                // empty array or a non-numeric first element throws before any handler runs.
                int nExtendID = Integer.parseInt(oParam[0]);
                handleMessage(execID, nExtendID, oParam);
            }
        };

        // for Mars user register this platform
        PlatformMgr.Instance().Set(29, this);
    }

    public static ErolabsPlatform Instance() {
        if (instance == null) {
            instance = new ErolabsPlatform();
        }

        return instance;
    }

    @Override
    protected boolean DoInitialize(Object[] os) {
        UjLog.LogInfo("ErolabsPlatform : do init");
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] os) {
        // Fails before reading any argument when the network check fails.
        if (!NetworkManager.getInstance().checkNetwork()) {
            return false;
        }
        if (os.length < 1) {
            return false;
        }
        UjLog.LogInfo("ErolabsPlatform : do login");
        // The token is expected as the first element; LoginByErolabs and BindByErolabs both pass a
        // one-element array holding it.
        String accessToken = (String) os[0];
        LoginMgr.Instance().RequestDispatcherSns(29, accessToken);
        return true;
    }

    /**
     * 初始化內購與處理訂單
     *
     * @return result code, 0 is success, other is fail
     */
    public int InitErolabsBilling(String characterId, String billingSecret, String characterName, String payloadSecret) {
        UjLog.LogDebug("Init Erolabs Billing.");
        this.characterId = characterId;
        this.billingSecret = billingSecret;
        this.characterName = characterName;
        this.billingInited = true;
        BillingSender.getInstance().sendOrderConfirm(characterId, billingSecret, characterName, payloadSecret);
        return 0;
    }

    public void MsgProcessBillingInitResult(int nExtendID, String[] oParam) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventBillingInitResult");
        } else {
            Callback.doErolabsEventBillingInitResult(nExtendID, oParam);
        }
    }

    /**
     * 初始化
     *
     * @param gameKey
     *            游戏识别ID
     * @param isDeubg
     *            是否為debug
     * @return result code, 0 is success, other is fail
     */
    public int InitErolabs(String gameKey, boolean isDeubg) {
        // Calls after the first return 0 without changing appId or isDebug, so a new game key
        // cannot replace the first one.
        if (!isInited) {
            UjLog.LogDebug("Init Erolabs.");
            this.appId = gameKey;
            this.isDebug = isDeubg;
            isInited = true;
            MarsMain.Instance().SendExtendMessage("105", new String[] { EROLABS_PLATFORM_INIT_MSG, String.valueOf(0) });
        }
        return 0;
    }

    public void MsgProcessInitResult(int nExtendID, String[] oParam) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventInitResult");
        } else {
            Callback.doErolabsEventInitResult(nExtendID, oParam);
        }
    }

    public void MsgProcessPurchaseFailed(int nExtendID, String[] oParam) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventPurchaseFailed");
        } else {
            Callback.doErolabsEventPurchaseFailed(nExtendID, oParam);
        }
    }

    /**
     * 取得訂單列表計數
     */
    public void MsgProcessOrderListCount(int nExtendID, String[] oParam) {
        // When the message came through DoPass, oParam[0] is the same value already parsed into
        // nExtendID. With "2" the callback runs, while "0" or a negative count sends nothing.
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventRequestGold");
        } else {
            int ordPid = Integer.parseInt(oParam[0]);
            if (ordPid > 0) {
                Callback.doErolabsEventRequestGold(nExtendID, oParam);
            }
        }
    }

    /**
     * 內購完成獎勵琬寶 成功
     */
    public void MsgProcessUpdateEcoinSucceeded(int nExtendID, String[] oParam) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventUpdateEcoin");
        } else {
            Callback.doErolabsEventUpdateEcoinSucceeded(nExtendID, oParam);
        }
    }

    /**
     * 建立處理掉通事件
     */
    public void MsgProcessCreateHandleLostGoldEvent(int nExtendID, String[] oParam) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventHandleLostGold");
        } else {
            Callback.doErolabsEventHandleLostGold(nExtendID, oParam);
        }
    }

    /**
     * 內購完成更新琬寶失敗
     */
    public void MsgProcessUpdateEcoinFailed(int nExtendID, String[] oParam) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventUpdateEcoinFailed");
        } else {
            Callback.doErolabsEventUpdateEcoinFailed(nExtendID, oParam);
        }
    }

    /**
     * 檢查電子貨幣不足
     */
    public void MsgProcessCheckEcoinNotEnough(int nExtendID, String[] oParam) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventCheckEcoinNotEnough");
        } else {
            Callback.doErolabsEventCheckEcoinNotEnough(nExtendID, oParam);
        }
    }

    /**
     * 檢查電子貨幣足夠
     */
    public void MsgProcessCheckEcoinEnough(int nExtendID, String[] oParam) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventCheckEcoinEnough");
        } else {
            Callback.doErolabsEventCheckEcoinEnough(nExtendID, oParam);
        }
    }

    /**
     * 登入
     * 
     * @param accessToken
     *            用户凭证
     * @return result code, 0 is success, other is fail
     */
    public int LoginByErolabs(String accessToken) {
        // Returns 67001 and logs a warning when InitErolabs has not run; nothing is sent and no
        // login state changes.
        if (!is_isInit()) {
            return 67001;
        }
        MarsMain.Instance().SendExtendMessage("105", new String[] { EROLABS_PLATFORM_ACCOUNT_LOGIN, String.valueOf(0) });
        LoginMgr.Instance().SetIsUJLoginUI(false);
        // Request mode 0 here, compared with mode 1 and bind mode 2 in BindByErolabs, is the only
        // difference between the two login paths apart from the message code.
        LoginMgr.Instance().SetRequestMode(0);
        PlatformMgr.Instance().Get(29).Login(new String[] { accessToken });
        return 0;
    }

    /**
     * 綁定
     * 
     * @param accessToken
     *            用户凭证
     * @return result code, 0 is success, other is fail
     */
    public int BindByErolabs(String accessToken) {
        if (!is_isInit()) {
            return 67001;
        }
        MarsMain.Instance().SendExtendMessage("105", new String[] { EROLABS_PLATFORM_ACCOUNT_BIND, String.valueOf(0) });
        LoginMgr.Instance().SetIsUJLoginUI(false);
        // The request and bind modes are set on LoginMgr before Login runs, because the same token
        // path is used for both login and bind.
        LoginMgr.Instance().SetRequestMode(1);
        LoginMgr.Instance().SetBindMode(2);
        PlatformMgr.Instance().Get(29).Login(new String[] { accessToken });
        return 0;
    }

    /**
     * 登出
     * 
     * @return result code, 0 is success, other is fail
     */
    public int LogoutErolabs() {
        UjLog.LogDebug("Erolabs Logout.");
        // Clears the values to "" rather than null, so later equals checks in checkCharacterInfo
        // do not hit null. Because billingInited also becomes false, RequestUJOrderList returns
        // 67026 until InitErolabsBilling runs again.
        characterId = "";
        billingSecret = "";
        characterName = "";
        billingInited = false;
        MarsMain.Instance().SendExtendMessage("105", new String[] { EROLABS_PLATFORM_ACCOUNT_LOGOUT, String.valueOf(0) });
        return 0;
    }

    public int RequestUJOrderList() {
        // Returns 67026 without sending when billing is not initialised or the character fields
        // are only partly filled.
        if (!checkCharacterInfo(characterId, billingSecret, characterName)) {
            return 67026;
        }
        UjLog.LogDebug("ErolabsPlatform-doRequestUJOrderList");
        BillingSender.getInstance().sendOrderInfo(characterId, billingSecret, characterName);
        return 0;
    }

    /**
     * UpdateEcoin and CheckEcoin forward their strings unchecked and always return 0; results come
     * back later as messages with codes 7, 9, 10 or 11.
     */
    public int UpdateEcoin(String msg) {
        BillingSender.getInstance().sendEcoinUpdate(msg);
        return 0;
    }

    public int CheckEcoin(String ecoin, String order, String chk) {
        BillingSender.getInstance().sendUpdateAndPurchase(ecoin, order, chk);
        return 0;
    }

    public void DoPurchase(String userId, String productId, String orderId) {
        purchaseOrderId = userId;
        // Sends the character values stored by InitErolabsBilling along with the given ids.
        BillingSender.getInstance().sendPurchaseRequest(userId, characterId, billingSecret, characterName, productId, orderId);
    }

    @Override
    protected void handleMessage(String execID, int nExtendID, String[] oParam) {
        try {
            Object[] methodParam = new Object[] { nExtendID, oParam };
            // An execID with no map entry makes get return null, and the NullPointerException is
            // caught below. Exceptions thrown inside a handler arrive wrapped by invoke and are
            // only logged, so no failure reaches the caller.
            handlers.get(execID).invoke(this, methodParam);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    public String get_AppId() {
        return appId;
    }

    public boolean is_isInit() {
        // Logs a warning on every check made before InitErolabs, including each refused login or
        // bind.
        boolean done = isInited;
        if (!done) {
            UjLog.LogWarn("Lost Erolabs parameters, please set first. !!!");
        }
        return done;
    }

    public boolean is_isInitBilling() {
        return this.billingInited;
    }

    // Character info must be either all empty or all filled in
    private boolean checkCharacterInfo(String _characterId, String _billingSecret, String _characterName) {
        boolean isChk = true;
        // Checked first, so before InitErolabsBilling the still-null fields are never compared.
        // Example: ("", "", "") passes, ("a", "s", "n") passes, and ("a", "", "n") fails and logs
        // a warning.
        if (!is_isInitBilling()) {
            isChk = false;
        } else if (_characterId.equals("") && _billingSecret.equals("") && _characterName.equals("")) {
            isChk = true;
        } else if (!_characterId.equals("") && !_billingSecret.equals("") && !_characterName.equals("")) {
            isChk = true;
        } else {
            isChk = false;
            UjLog.LogWarn("miss some character info");
        }

        return isChk;
    }

    /**
     * Static and shared by every instance. If it is null when a reply arrives, each handler logs
     * an error and drops the event.
     */
    public static MessageProcess Callback;

    /**
     * One method for each handler-map code except the order-list code, which is reported through
     * doErolabsEventRequestGold only when the count is positive.
     */
    public interface MessageProcess {
        public void doErolabsEventInitResult(int nExtendID, String[] oParam);

        public void doErolabsEventBillingInitResult(int nExtendID, String[] oParam);

        public void doErolabsEventPurchaseFailed(int nExtendID, String[] oParam);

        public void doErolabsEventRequestGold(int nExtendID, String[] oParam);

        public void doErolabsEventUpdateEcoinSucceeded(int nExtendID, String[] oParam);

        public void doErolabsEventUpdateEcoinFailed(int nExtendID, String[] oParam);

        public void doErolabsEventCheckEcoinNotEnough(int nExtendID, String[] oParam);

        public void doErolabsEventCheckEcoinEnough(int nExtendID, String[] oParam);

        public void doErolabsEventHandleLostGold(int nExtendID, String[] oParam);
    }

    /**
     * 請求UJ新增訂單（回應訊息）
     */
    @Override
    protected void OnCreateUjOrder(int nExtendID, String msg, String[] oParam) {
        // Only logs the reply; no state changes and no callback runs.
        UjLog.LogDebug("V_OnCreateUjOrder: " + nExtendID + ", " + msg);
    }
}
