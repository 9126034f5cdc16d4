/*
 * Drives Google Play in-app purchases. init, onAllProductIdResponse and the billing connection
 * callbacks build up status bits in billingStatus. startPurchase, onCreateOrderResponse and
 * launchBillingFlow carry one purchase from an order request on the backend to the Play purchase
 * screen. Purchases that Play reports, or that are restored from the backup store, reach
 * handleQueryPurchases and go into purchaseQueue. processNextPurchase takes them one at a time,
 * handlePurchase sends each one for verification or consumption, and onVerifyPurchaseResponse and
 * onConsumeResponse feed each result back into processNextPurchase. Results reach the host as
 * numbered messages through MarsMain.
 */
package pribevan.marssdk.billing2;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.googlebilling.data.UJBillingProduct;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.billing.BaseBillingManager;
import pribevan.marssdk.billing.BillingCallback;
import pribevan.marssdk.billing.BillingConnection;
import pribevan.marssdk.billing.BillingErrorCallback;
import androidx.lifecycle.MutableLiveData;
import pribevan.marssdk.billing.PurchaseRecord;
import pribevan.marssdk.player.PlayerCharactor;
import pribevan.marssdk.util.CooldownTimer;

/**
 * Singleton that is both the billing manager and the BillingCallback it passes to setupConnection,
 * so the Play responses for its own connection arrive on this same instance.
 */
public class GoogleBillingManager extends BaseBillingManager implements BillingCallback {

    // ---- Flow / status fields ----
    private final CooldownTimer flowThrottle = new CooldownTimer();
    /**
     * Bit set of readiness states as this class uses them: 16 is set when connection setup
     * succeeds and cleared on disconnect, 2 and 8 are set when product IDs load, 32 is set once
     * product details arrive, and 4 is set after character data is stored. isBillingReady needs
     * both 8 and 32.
     */
    private final BitFlags billingStatus = new BitFlags();
    /**
     * Starts at -1, so the first init call with any other filter value takes the reset branch.
     */
    private int countryFilter = -1;
    /**
     * Purchases waiting for verification or consumption. While the queue holds a current record,
     * startPurchaseQueue and canLaunchPurchase both hold back.
     */
    private final PurchaseRecordQueue purchaseQueue = new PurchaseRecordQueue();
    /**
     * Persisted unfinished orders. They are loaded in the constructor, saved on dispose, re-queued
     * by handleQueryPurchases and removed one order at a time in onConsumeResponse.
     */
    private final BillingBackup unfinishedStore = new BillingBackup();
    /**
     * Refund count from the last successful verify response. reportSubsRefund reports it as
     * message 22 and then resets it.
     */
    private int subsRefund = 0;
    /**
     * Set only when the purchase screen opened with OK. While it is true, launchBillingFlow
     * refuses to open another screen; the order callback, cancel and failure paths clear it.
     */
    private boolean billingFlowLaunched = false;
    /**
     * Whether a short waiting indicator is shown after a successful verify. It takes its value
     * from the latest startPurchase call.
     */
    private boolean showProgress = true;
    /**
     * Holds the updatePacks from the last successful product ID response; each new response
     * replaces the whole map.
     */
    private final HashMap<String, String> recheckList = new HashMap<>();
    /**
     * Carries purchase lists from onPurchasesUpdated to handleQueryPurchases. The observer is
     * attached once, in init.
     */
    private final MutableLiveData<List<PurchaseRecord>> purchaseResults;

    // ---- Singleton ----
    private static final GoogleBillingManager instance = new GoogleBillingManager();

    /**
     * Private so only the one instance exists. Unfinished orders are read from the backup right
     * away, so a later handleQueryPurchases can re-queue them.
     */
    private GoogleBillingManager() {
        this.purchaseResults = new MutableLiveData<>();
        unfinishedStore.loadBackup();
    }

    /**
     * Starts draining the queue unless a purchase is already being handled. With no current
     * record, processNextPurchase(0) skips its result step and simply polls the next record.
     */
    private void startPurchaseQueue() {
        if (hasPendingPurchase()) {
            UjLog.LogDebug("BillingQueue is busy, wait...");
            return;
        }
        processNextPurchase(0);
    }

    public static GoogleBillingManager getInstance() {
        return instance;
    }

    /**
     * Sends message 22 only for a positive count but always resets it, so each refund count is
     * reported at most once.
     */
    private void reportSubsRefund() {
        if (subsRefund > 0) {
            sendMessage("22", new String[]{String.valueOf(this.subsRefund)});
        }
        this.subsRefund = 0;
    }

    /**
     * True while the billing service connection is up, as tracked by flag 16 in onSetupFinished
     * and onBillingServiceDisconnected.
     */
    public boolean isConnected() {
        return this.billingStatus.hasFlag(16);
    }

    /**
     * Prepares billing for one character and returns 0 or an error code. The first call, made
     * while no status bit is set, stores os and attaches the LiveData observer. A changed country
     * filter, a changed character or a dropped connection clears flags 8 and 32 and stores the
     * character again. Then, if product IDs are not loaded, it sends the create-order request and
     * returns 41009 when that send gives -1. If IDs are loaded but the connection is not ready, it
     * reconnects and re-queries inventory. Otherwise it reports message 1 with 1 at once.
     */
    public int init(String os, String appId, String character, String server, int countryFilter) {
        if (this.billingStatus.isEmpty()) {
            UjLog.LogDebug("start init google IAB");
            this.pendingOrderId = os;
            // LiveData.observe must run on the main thread, hence runOnUiThread. The hasObservers
            // check stops a second observer from being added when init runs again after dispose
            // clears the flags.
            MarsMain.Instance().GetActivity().runOnUiThread(() -> {
                if (!this.purchaseResults.hasObservers()) {
                    this.purchaseResults.observe(ProcessLifecycleOwner.get(), this::handleQueryPurchases);
                }
            });
        }
        if (this.countryFilter != countryFilter || PlayerCharactor.getInstance().isChanged(appId, character, server) || !this.isConnected()) {
            UjLog.LogDebug("reset billing country filter: " + countryFilter);
            this.countryFilter = countryFilter;
            // Dropping flags 8 and 32 makes isInitialized and isBillingReady false, so the code
            // below reloads product IDs and details for the new filter or character.
            this.billingStatus.removeFlag(8);
            this.billingStatus.removeFlag(32);
            // Returns 67026 before any character data is stored; the flags cleared above stay
            // cleared.
            if (!PlayerCharactor.getInstance().validate(appId, character, server)) {
                UjLog.LogWarn("invalid parameter - character data");
                return 67026;
            }
            UjLog.LogDebug("reset character data...");
            PlayerCharactor.getInstance().init(appId, character, server);
            this.orderId = appId;
            this.userId = character;
            this.zoneId = server;
            this.billingStatus.addFlag(4);
        }
        if (!this.isInitialized()) {
            if (requestCreateOrder(this.pendingOrderId, String.valueOf(this.countryFilter), appId, character, server) == -1) {
                UjLog.LogWarn("player not login yet..");
                return 41009;
            }
        } else if (!this.isReady()) {
            UjLog.LogWarn("restart billing service connection on Init");
            // The first action runs once the connection is ready and reports message 1 with 1,
            // then queries inventory. The failure action reports message 1 with 0.
            this.runWithCallback(() -> {
                this.sendMessage("1", new String[]{"1"});
                this.queryInventory();
            }, result -> {
                UjLog.LogDebug("restart billing service connection failed - 1");
                this.sendMessage("1", new String[]{"0"});
            });
        } else  if (this.isInitialized() && this.isReady()) {
            this.sendMessage("1", new String[]{"1"});
        }
        return 0;
    }

    /**
     * Sends request 12 for the stored character. Returns 67039 without a connection, 67026 for
     * invalid character data, and otherwise whatever sendRequest returns.
     */
    public int queryOrderList() {
        if (!this.billingStatus.hasFlag(16)) {
            UjLog.LogWarn("Billing not init yet, status: " + this.billingStatus.getFlags());
            return 67039;
        }
        if (!PlayerCharactor.getInstance().validate(this.orderId, this.userId, this.zoneId)) {
            return 67026;
        }
        UjLog.LogDebug("doRequestUJOrderList");
        return NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 12, new String[]{this.orderId, this.userId, this.zoneId, String.valueOf(1)});
    }

    /**
     * Billing is ready for a purchase only after product IDs (flag 8) and product details (flag
     * 32) have both arrived.
     */
    public boolean isBillingReady() {
        return this.billingStatus.hasFlag8() && this.billingStatus.hasFlag32();
    }

    @Override
    public void dispose() {
        super.dispose();
        UjLog.LogDebug("UJGoogleBillingManager dispose...");
        this.unfinishedStore.saveBackup();
        this.billingStatus.clear();
        this.productDetailsMap.clear();
        this.pendingRequests.clear();
    }

    /**
     * A new purchase may start only when no queued purchase is in progress and billing is ready.
     */
    public boolean canLaunchPurchase() {
        return !this.hasPendingPurchase() && this.isBillingReady();
    }

    @Override
    public void onBillingConfigResponse(BillingResult result, BillingConfig config) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            UjLog.LogWarn("onBillingConfigResponse: " + result.getResponseCode() + " " + result.getDebugMessage());
        } else {
            UjLog.LogDebug("onBillingConfigResponse, countryCode: " + config.getCountryCode());
        }
        JSONObject country = new JSONObject();
        try {
            country.put("countryCode", config != null ? config.getCountryCode() : "");
        } catch (JSONException e) {
            UjLog.LogErr("onBillingConfigResponse: " + e.getMessage(), e);
        }
        this.sendMessage("23", new String[]{String.valueOf(result.getResponseCode()), country.toString()});
    }

    @Override
    public void onBillingServiceDisconnected() {
        UjLog.LogWarn("BillingService disconnected...");
        UjTools.SafeToast(UjTools.GetStringResource("BillingServiceDisconnected"));
        this.billingStatus.removeFlag(16);
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails) {
        ArrayList<UJBillingProduct> products = new ArrayList<>();
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            UjLog.LogWarn("onProductDetailsResponse: " + result.getResponseCode() + " " + result.getDebugMessage());
        } else if (productDetails == null) {
            UjLog.LogWarn("onProductDetailsResponse: null SkuDetails list");
        } else {
            UjLog.LogDebug("Update product list , count : " + productDetails.size());
            try {
                updateProductDetails(productDetails);
                for (ProductDetails inventory : productDetails) {
                    UJBillingProduct product = new UJBillingProduct(inventory);
                    products.add(product);
                }
                if (!this.billingStatus.hasFlag32()) {
                    this.billingStatus.addFlag(32);
                    this.queryPurchases();
                }
            } catch (JSONException e) {
                UjLog.printStackTrace(e);
            }
        }
        List<String> extData = new ArrayList<>();
        extData.add(String.valueOf(result.getResponseCode()));
        extData.add(String.valueOf(products.size()));
        for (UJBillingProduct product : products) {
            extData.add(product.getOriginalJson());
        }
        this.sendMessage("16", extData.toArray(new String[0]));
    }

    public int getBillingFlags() {
        return this.billingStatus.getFlags();
    }

    /**
     * Returns 67039 when no status bit is set or no connection exists; otherwise it asks the
     * connection for the billing config and returns 0.
     */
    public int requestBillingConfig() {
        if (this.billingStatus.isEmpty() || this.getBillingConnection() == null) {
            return 67039;
        }
        this.getBillingConnection().queryBillingConfig();
        return 0;
    }

    public boolean hasPendingPurchase() {
        return purchaseQueue.getCurrentRecord() != null;
    }

    public boolean isInitialized() {
        return billingStatus.hasFlag8();
    }

    /**
     * Sends request 70 with os, the country filter and the character. init treats -1 from
     * sendRequest as the player not being logged in yet.
     */
    private int requestCreateOrder(String os, String country, String orderId, String userId, String zoneId) {
        return NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 70, new String[]{os, country, orderId, userId, zoneId});
    }

    /**
     * Records the result for the current purchase, then moves on. Codes 0, 67018, 67036, 67038,
     * 67051 and 67052 finish the record. Any other code re-queues it until it has failed twice: a
     * counter at 0 becomes 1 and the record goes back, and a second failure makes 2, so it is
     * logged and dropped. Codes 41005 to 41008 also go through that re-queue step, then clear the
     * current record and stop the whole queue, leaving the rest for a later startPurchaseQueue.
     */
    private void processNextPurchase(int result) {
        PurchaseRecord current = purchaseQueue.getCurrentRecord();
        if (current != null) {
            current.setResultCode(result);
            boolean reEnqueue = true;
            boolean networkError = false;
            switch (current.getResultCode()) {
                case 0:
                case 67018:
                case 67036:
                case 67038:
                    reEnqueue = false;
                    break;
                case 41005:
                case 41006:
                case 41007:
                case 41008:
                    networkError = true;
                    break;
                case 67051:
                case 67052:
                    reEnqueue = false;
                    break;
            }
            if (reEnqueue) {
                current.incrementVerifyFailedTimes();
                if (current.getVerifyFailedTimes() < 2) {
                    purchaseQueue.add(current);
                } else {
                    logPurchaseError(current.getUjOrderId(), current.getOrderId(), current.getProducts().get(0), "verify fail count too many, force quit verify phase");
                }
            }
            if (networkError) {
                UjLog.LogWarn("Got Network error,  stopping verify phase...");
                purchaseQueue.clearCurrent();
                logPlayerError("Got Network error, force quit verify phase, remain purchase:" + purchaseQueue.size());
                reportSubsRefund();
                return;
            }
        }
        // An empty queue reports refunds and has PurchaseManager report its orders. Otherwise the
        // next record is handled, and refunds are reported first when hasReadyRecord is false.
        PurchaseRecord next = purchaseQueue.pollNext();
        if (next == null) {
            UjLog.LogDebug("purchase process finished..");
            reportSubsRefund();
            PurchaseManager.getInstance().reportOrders();
        } else {
            if (!purchaseQueue.hasReadyRecord()) {
                reportSubsRefund();
            }
            UjLog.LogDebug("process next purchase.." + next.getOrderId());
            UjLog.LogDebug("purchase count: " + purchaseQueue.size());
            this.handlePurchase(next);
        }
    }

    /**
     * Sorts purchases from a query or a purchase update into the queue, then re-adds backed-up
     * unfinished orders and starts the queue. A null list returns before anything is queued.
     */
    private void handleQueryPurchases(List<PurchaseRecord> purchases) {
        if (purchases == null) {
            return;
        }
        for (PurchaseRecord purchase : purchases) {
            try {
                // Each record is marked status 2. The purchase already being handled is skipped so
                // it is not queued twice.
                purchase.setStatus(2);
                if (purchaseQueue.getCurrentRecord() != null && purchaseQueue.getCurrentRecord().equals(purchase)) {
                    UjLog.LogDebug("skip duplicate purchase: " + purchase.getPurchaseToken());
                } else if (purchase.getPurchaseState() == 1) {
                    // Purchased (state 1) records whose first product ends in .rew go to
                    // PurchaseManager instead of this queue.
                    if (purchase.getProducts().get(0).endsWith(".rew")) {
                        PurchaseManager.getInstance().addMarsPurchase(purchase);
                    } else {
                        purchaseQueue.add(purchase);
                    }
                } else if (purchase.getPurchaseState() == 2) {
                    UjLog.LogDebug("Got a pending purchase, pass it: " + purchase.getOrderId());
                    // Pending (state 2) records are queued only when charged by the player; the
                    // toast is shown for every pending record.
                    if (purchase.isChargeByPlayer()) {
                        purchaseQueue.add(purchase);
                    }
                    UjTools.SafeToast(UjTools.GetStringResource("GotPendingPurchase"));
                }
            } catch (Exception e) {
                UjLog.printStackTrace(e);
            }
        }
        try {
            // Each backed-up order is rebuilt from its OriginalJson and Signature. A JSONException
            // ends the loop, so later orders wait for another call.
            Map<String, Map<String, String>> unfinishedPurchase = unfinishedStore.getOrders();
            for (String key : unfinishedPurchase.keySet()) {
                Map<String, String> order = unfinishedPurchase.get(key);
                Purchase purchase = new Purchase(order.get("OriginalJson"), order.get("Signature"));
                UjLog.LogDebug("add unfinished consume data: " + purchase.toString());
                purchaseQueue.add(PurchaseRecord.fromPurchase(purchase));
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        UjLog.LogDebug("onPurchaseQueue, wait process count: " + purchaseQueue.size());
        this.startPurchaseQueue();
    }

    /**
     * Queues each purchase at status 5 and then starts the queue. A purchase whose JSON fails to
     * parse is logged and skipped, and an empty list returns before the queue is started.
     */
    public void consumePurchases(List<Purchase> purchases) {
        if (purchases.size() == 0) {
            return;
        }
        for (int i = 0; i < purchases.size(); i++) {
            try {
                PurchaseRecord purchase = PurchaseRecord.fromPurchase(purchases.get(i));
                purchase.setStatus(5);
                purchaseQueue.add(purchase);
            } catch (JSONException e) {
                UjLog.LogErr("doConsumePurchase error: " + e.getMessage());
            }
        }
        this.startPurchaseQueue();
    }

    /**
     * Returns 0 when the order request was sent or deferred, otherwise an error code. A call made
     * while the cooldown started by the previous accepted call (length 1000) is still running
     * returns 41010. With billing ready, it checks the character and sends the order request now.
     * Otherwise it returns 67039 without product IDs or 67022 without flag 2, queries inventory
     * when product details are missing, or reconnects, and then runs onReady or onError.
     */
    public int startPurchase(String productId, String uuid, boolean showProgress) {
        this.showProgress = showProgress;
        if (!flowThrottle.isReady()) {
            UjLog.LogWarn("Billing flow is Busy");
            UjTools.SafeToast(String.format("%S%S", new Object[]{UjTools.GetStringResource("PurchaseFail"), 41010}));
            return 41010;
        }
        flowThrottle.start(1000.0F);
        // A -1 from the order request sends failure 67005 directly. Either way the launched flag
        // is reset, so the coming order response can open the purchase screen.
        Runnable onReady = () -> {
            if (this.requestPurchaseOrder(productId, this.orderId, this.userId, this.zoneId, uuid, this.countryFilter) == -1) {
                UjTools.SafeToast(String.format("%S%S", new Object[]{UjTools.GetStringResource("PurchaseFail"), 67005}));
                MarsMain.Instance().SendMessage("2", "4", new String[]{String.valueOf(67005), ""});
            }
            this.billingFlowLaunched = false;
        };
        // Reports the Play response code as the purchase result, with a separate toast text for
        // BILLING_UNAVAILABLE.
        BillingErrorCallback onError = result -> {
            int status = result.getResponseCode();
            this.notifyResult(result.getResponseCode());
            String errorMessage = String.format("%S(%S)", new Object[]{UjTools.GetStringResource("BillingServiceDisconnected"), status});
            UjTools.SafeToast(result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ? UjTools.GetStringResource("PlayBillingUnavailable") : errorMessage);
        };
        if (this.isReady() && isBillingReady()) {
            if (!PlayerCharactor.getInstance().validate(this.orderId, this.userId, this.zoneId)) {
                return 67026;
            }
            onReady.run();
        } else if (!this.billingStatus.hasFlag8()) {
            UjLog.LogWarn("Billing nor init yet");
            return 67039;
        } else if (!this.billingStatus.hasFlag2()) {
            UjLog.LogWarn("Invalid RSA key");
            return 67022;
        } else if (!this.billingStatus.hasFlag32()) {
            UjLog.LogWarn("Google product is not ready, query inventory...");
            this.queryInventory(new BillingConnection.ConnectionCallback(onReady, onError));
        } else {
            UjLog.LogWarn("Billing service is not ready");
            this.runWithCallback(onReady, onError);
        }
        return 0;
    }

    private void logPlayerError(String message) {
        UjLog.LogErr("[GoogleIAB] playerID=" + LoginMgr.Instance().GetPlayerID() + ", " + message, true);
    }

    /**
     * Handles the product ID response. 67022 clears flag 2 and sends message 7; other errors send
     * message 1 with 0. Success sets flags 2 and 8 and stores categoryPacks and soloPacks as
     * product and subscription IDs, along with the recheck list. It then creates the connection
     * with this instance as callback, or, if a connection exists but details are missing, queries
     * inventory.
     */
    public void onAllProductIdResponse(int status, List<String> categoryPacks, List<String> soloPacks, HashMap<String, String> updatePacks) {
        UjLog.LogDebug("OnAllProductIDResponse: " + status);
        if (status != 0) {
            if (status == 67022) {
                this.billingStatus.removeFlag(2);
                this.sendMessage("7", new String[]{"0"});
            } else {
                UjTools.SafeToast(String.format("%S - [%S]", new Object[]{UjTools.GetStringResource("InitializeIAPBlock2"), String.valueOf(status)}));
                this.sendMessage("1", new String[]{"0"});
            }
        } else {
            this.billingStatus.addFlag(2);
            this.setProductIds(categoryPacks);
            this.setSubsProductIds(soloPacks);
            this.recheckList.clear();
            if (!updatePacks.isEmpty()) {
                UjLog.LogDebug("set recheck list: " + updatePacks.size());
                this.recheckList.putAll(updatePacks);
            }
            this.billingStatus.addFlag(8);
            if (this.getBillingConnection() == null) {
                this.setupConnection(this, () -> {
                    UjLog.LogInfo("Google query inventory");
                    this.queryInventory();
                    this.sendMessage("1", new String[]{"1"});
                }, result -> this.sendMessage("1", new String[]{"0"}));
            } else if (!this.billingStatus.hasFlag32()) {
                UjLog.LogInfo("Google query inventory");
                this.queryInventory();
            }
        }
    }

    /**
     * On success it reports message 19 with state 0 and opens the purchase screen with the
     * returned token. A failure sends the status as the result; it shows a toast unless the status
     * is 67041 and logs an error for 67005.
     */
    public void onCreateOrderResponse(int status, String os, String purchaseRecord, String token, String productId, String uuid) {
        UjLog.LogDebug("request: " + status + ", " + os + ", " + token);
        if (status != 0) {
            if (status == 67005) {
                UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = " + status + ")");
            }
            if (status != 67041) {
                UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + status);
            }
            this.notifyResult(status);
        } else {
            this.reportPurchase(purchaseRecord, 0, os);
            this.launchBillingFlow(token, os, productId, uuid, purchaseRecord);
        }
    }

    /**
     * Applies the backend verify result to the current purchase. 67018, 67036 and 67038 send the
     * purchase to consumption, and the consume response continues the queue. Every other code
     * continues the queue at once: 67052 silently, any other non-zero code with a toast and
     * message 9. On 0, a player-charged record whose first product equals signature reports states
     * 2 and 60 and message 2, and the refund count is kept. Without a current record, the
     * exception path still continues the queue with the status.
     */
    public void onVerifyPurchaseResponse(int status, String ujOrderId, String signature, String original, int subsRefund) {
        UjLog.LogDebug("OnVerifyPurchaseToken : " + status);
        try {
            this.purchaseQueue.getCurrentRecord().setResultCode(status);
            this.purchaseQueue.getCurrentRecord().setUjOrderId(ujOrderId);
            PurchaseRecord record = this.purchaseQueue.getCurrentRecord();
            WaitProgressManager.Instance().Dismiss(0);
            if (status != 67018 && status != 67036 && status != 67038) {
                if (status != 67052) {
                    if (status != 0) {
                        UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail") + status);
                        this.sendMessage("9", new String[]{String.valueOf(status)});
                    } else {
                        if (record.isChargeByPlayer() && record.getProducts().get(0).equals(signature)) {
                            this.reportRecordState(record, 2);
                            this.reportRecordState(record, 60);
                            this.sendMessage("2", new String[]{"1", record.getUjOrderId()});
                            if (this.showProgress) {
                                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
                                WaitProgressManager.Instance().Dismiss(2000);
                            }
                        }
                        this.subsRefund = subsRefund;
                    }
                }
                this.processNextPurchase(status);
            } else {
                this.consumePurchase(record, ujOrderId);
            }
        } catch (Exception e) {
            UjLog.LogErr("OnVerifyPurchaseToken error: " + e.getMessage());
            this.processNextPurchase(status);
        }
    }

    /**
     * Needs cached product details for the given ID, otherwise it reports 67003. If a flow is
     * already open, it returns without reporting anything.
     */
    private void launchBillingFlow(String productId, String orderId, String os, String extName, String purchaseRecord) {
        ProductDetails details = this.getProductDetails(productId);
        if (details == null) {
            UjTools.SafeToast(UjTools.GetStringResource("MissIAPProductInfo"));
            this.notifyResult(67003);
            return;
        }
        if (this.billingFlowLaunched) {
            UjLog.LogWarn("Billing flow is busy.");
            return;
        }
        UjLog.LogDebug(String.format("launchBillingFlow : sku:%s, orderId: %s, ProfileId:%s, AccountId:%s", productId, orderId, os, extName));
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
        this.getBillingConnection().launchPurchaseFlow(details, orderId, os, extName, purchaseRecord);
    }

    /**
     * Sends request 53. It is called from the onReady action in startPurchase.
     */
    private int requestPurchaseOrder(String productId, String orderId, String userId, String zoneId, String os, int country) {
        return NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 53, new String[]{productId, orderId, userId, zoneId, os, String.valueOf(country)});
    }

    /**
     * Sends request 52 with the receipt, the original JSON and the order ID, plus the stored
     * orderId and userId.
     */
    private int requestVerifyPurchase(String ujOrderId, String receipt, String original) {
        return NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 52, new String[]{receipt, original, ujOrderId, this.orderId, this.userId});
    }

    /**
     * Message 19 carries the Google order ID, a state number and the backend order ID.
     */
    private void reportPurchase(String googleOrderId, int state, String ujOrderId) {
        this.sendMessage("19", new String[]{googleOrderId, String.valueOf(state), ujOrderId});
    }

    private void reportRecordState(PurchaseRecord record, int state) {
        this.reportPurchase(record.getGoogleOrderId(), state, record.getUjOrderId());
    }

    /**
     * Sends one queued purchase on, according to its step: steps 0 and 2 request verification,
     * step 5 consumes it, and any other step leaves result at -1. A result of -1, whether from
     * such a step or a failed send, or a RuntimeException, falls through to
     * processNextPurchase(41005), which stops the queue. Other throwables do the same and are then
     * rethrown.
     */
    private void handlePurchase(PurchaseRecord record) {
        String ujOrderId = record.getUjOrderId();
        try {
            UjLog.LogDebug("Got a verified purchase, state: " + record.getPurchaseState());
            int step = record.getPurchaseStep();
            UjLog.LogDebug("handlePurchase: " + step);
            // 支援舊版 orderId 規格
            if (!record.getDeveloperPayload().equals("")) {
                UjLog.LogDebug("Got old_ver purchase: " + record.getDeveloperPayload());
                ujOrderId = record.getDeveloperPayload();
            }
            int result = -1;
            switch (step) {
                case 0:
                case 2:
                    // 向後端要求驗證訂單狀態
                    result = this.requestVerifyPurchase(ujOrderId, record.getSignature(), record.getOriginalJson());
                    break;
                case 1:
                case 3:
                case 4:
                default:
                    break;
                case 5:
                    if (consumePurchase(record, ujOrderId)) {
                        result = 0;
                    }
                    break;
            }
            if (result != -1) {
                return;
            }
        } catch (RuntimeException e) {
            UjLog.printStackTrace(e);
        } catch (Throwable e) {
            UjLog.LogWarn("http request failed, processNextPurchase...");
            processNextPurchase(41005);
            throw e;
        }
        UjLog.LogWarn("http request failed, processNextPurchase...");
        processNextPurchase(41005);
    }

    /**
     * Returns true as soon as consumption is requested. onConsumeResponse later matches its token
     * against the current record.
     */
    private boolean consumePurchase(Purchase record, String ujOrderId) {
        UjLog.LogDebug("consume purchase: " + record.getOrderId());
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
        this.getBillingConnection().consume(record.getPurchaseToken());
        return true;
    }

    private void notifyResult(int status) {
        this.notifyResult(status, "");
    }

    /**
     * Clears the launched flag before sending message 4, so any reported result allows a new
     * purchase screen.
     */
    private void notifyResult(int status, String os) {
        this.billingFlowLaunched = false;
        this.sendMessage("4", new String[]{String.valueOf(status), os});
    }

    /**
     * Every message goes through MarsMain with 2 as its first argument, followed by the message ID
     * and its string parameters.
     */
    private void sendMessage(String messageId, String[] messageParameters) {
        MarsMain.Instance().SendMessage("2", messageId, messageParameters);
    }

    private void logPurchaseError(String ujOrderId, String orderId, String product, String phase) {
        UjLog.LogErr("[GoogleIAB]playerID=" + LoginMgr.Instance().GetPlayerID() + " uj_orderID=" + ujOrderId + ", google orderID=" + orderId + ", sku=" + product + ", on phase=" + phase, true);
    }

    @Override
    public void onSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            UjLog.LogWarn("Billing service connect failed:" + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
            this.billingStatus.removeFlag(16);
        } else {
            UjLog.LogInfo("init done");
            this.billingStatus.addFlag(16);
        }
    }

    @Override
    public void onRequestFailed(BillingResult result, int requestCode) {
        UjLog.LogWarn("BillingService executeRequest Failed..." + result.getResponseCode());
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
                this.sendMessage("5", new String[]{"0"});
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
                this.sendMessage("6", new String[]{"0"});
                break;
            default:
                UjTools.SafeToast(String.format("%S[%S]", UjTools.GetStringResource("InitializeIAP"), result.getResponseCode()));
                break;
        }
    }

    @Override
    public void onLaunchFlowResult(BillingResult result, ProductDetails details, String ouid, String offerTag) {
        UjLog.LogDebug("launch flow : " + result.getResponseCode());
        this.billingFlowLaunched = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            String errorMessage = String.format("%S(%S)", UjTools.GetStringResource("BillingServiceDisconnected"), result.getResponseCode());
            UjTools.SafeToast(result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ? UjTools.GetStringResource("PlayBillingUnavailable") : errorMessage);
            WaitProgressManager.Instance().Dismiss(0);
            this.notifyResult(67046);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<PurchaseRecord> purchases) {
        UjLog.LogDebug("onPurchaseUpdatedResponse : " + result.getResponseCode());
        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        PurchaseRecord record = null;
        if (purchases != null && purchases.size() > 0) {
            for (PurchaseRecord purchase : purchases) {
                if (!purchase.isChargeByPlayer()) {
                    continue;
                }
                record = purchase;
            }
        }
        String os = "";
        if (record != null) {
            os = record.getUjOrderId();
        }
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                WaitProgressManager.Instance().Dismiss(0);
                // The observer attached in init receives this list; while that observer is
                // inactive, LiveData keeps only the latest value.
                this.purchaseResults.setValue(purchases);
                if (record != null) {
                    if (record.getPurchaseState() == 1) {
                        this.reportRecordState(record, 1);
                    } else if (record.getPurchaseState() == 2) {
                        this.reportRecordState(record, 20);
                        this.sendMessage("20", new String[]{record.getUjOrderId(), record.getGoogleOrderId(), record.getProducts().get(0)});
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                WaitProgressManager.Instance().Dismiss(1000);
                this.billingFlowLaunched = false;
                this.sendMessage("3", new String[]{String.valueOf(result.getResponseCode()), os});
                break;
            default:
                WaitProgressManager.Instance().Dismiss(0);
                UjLog.LogErr("onPurchasesUpdated: " + responseCode + " , " + debugMessage);
                this.notifyResult(result.getResponseCode(), os);
                break;
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, String type, List<PurchaseRecord> purchases) {
        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            UjLog.LogDebug("onnQueryPurchaseResponse : " + responseCode + ", " + purchases.size());
            this.handleQueryPurchases(purchases);
        } else {
            UjLog.LogErr("onnQueryPurchaseResponse: " + responseCode + ", " + debugMessage);
        }
    }

    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken) {
        WaitProgressManager.Instance().Dismiss(0);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            UjLog.LogWarn("Consume item Failed. status: " + result.getResponseCode() + ", " + result.getDebugMessage());
        }
        PurchaseRecord record = purchaseQueue.getCurrentRecord();
        if (record != null && record.getPurchaseToken().equals(purchaseToken)) {
            unfinishedStore.removeOrder(record.getOrderId());
            switch (result.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    processNextPurchase(0);
                    break;
                default:
                    processNextPurchase(67038);
                    break;
            }
        } else {
            // Tokens that match no current record are only logged, cut to their first 10
            // characters.
            UjLog.LogWarn("Unknown consume item: " + purchaseToken.substring(0, 10) + "...");
        }
    }
}
