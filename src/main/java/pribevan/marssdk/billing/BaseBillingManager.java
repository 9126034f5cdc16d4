package pribevan.marssdk.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the billing connection, the product ids and their details, and the identity a billing
 * manager sends with its orders. Requests that need the connection wait in pendingRequests while
 * it is being set up.
 */
public abstract class BaseBillingManager {
    protected static final int REQUEST_QUERY_INVENTORY = 1;
    protected static final int REQUEST_QUERY_PURCHASES = 2;

    /**
     * Identity fields, named by their use in the subclass: pendingOrderId holds the RSA key, and
     * orderId, userId and zoneId hold server id, character id and character name.
     */
    protected String pendingOrderId = "";
    protected String orderId = "";
    protected String userId = "";
    protected String zoneId = "";
    protected final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    protected final List<BillingConnection.ConnectionCallback> pendingRequests = new ArrayList<>();

    private final List<String> productIds = new ArrayList<>();
    private final List<String> subsProductIds = new ArrayList<>();
    private BillingConnection billingConnection = null;
    private BillingCallback billingCallback = null;
    private boolean debugEnabled = false;

    /**
     * Ends the connection, so the next setupConnection starts a new one.
     */
    protected void dispose() {
        if (billingConnection != null) {
            billingConnection.endConnection();
            billingConnection = null;
        }
    }

    public BillingConnection getBillingConnection() {
        return billingConnection;
    }

    public boolean isReady() {
        return billingConnection != null && billingConnection.isReady();
    }

    public boolean isServiceConnecting() {
        return billingConnection != null && billingConnection.isConnecting();
    }

    /**
     * Creates the connection that reports to callback and connects it; onReady or onError runs
     * when that finishes.
     */
    protected void setupConnection(BillingCallback callback, Runnable onReady, BillingErrorCallback onError) {
        billingCallback = callback;
        billingConnection = new BillingConnection(callback, pendingRequests);
        runWithCallback(onReady, onError);
    }

    /**
     * Runs onReady at once while connected; otherwise it waits for the connection, which is
     * started if needed, and onError gets the result if connecting fails.
     */
    protected void runWithCallback(Runnable onReady, BillingErrorCallback onError) {
        BillingConnection.ConnectionCallback request = new BillingConnection.ConnectionCallback(onReady, onError);
        if (billingConnection.isReady()) {
            request.onReady();
            return;
        }
        pendingRequests.add(request);
        billingConnection.connect();
    }

    public void queryInventory() {
        queryInventory(null);
    }

    /**
     * Queries the details of the known product ids. The request, if given, runs once they have
     * arrived, or gets the failed result.
     */
    protected void queryInventory(BillingConnection.ConnectionCallback request) {
        runWithCallback(() -> billingConnection.queryProductDetails(productIds, subsProductIds, request), result -> {
            if (request != null) {
                request.onError(result);
            } else {
                billingCallback.onRequestFailed(result, REQUEST_QUERY_INVENTORY);
            }
        });
    }

    /**
     * Queries the owned one-time products, and the subscriptions when there are subscription ids.
     */
    public void queryPurchases() {
        runWithCallback(() -> {
            billingConnection.queryPurchases(BillingClient.ProductType.INAPP);
            if (!subsProductIds.isEmpty()) {
                billingConnection.queryPurchases(BillingClient.ProductType.SUBS);
            }
        }, result -> billingCallback.onRequestFailed(result, REQUEST_QUERY_PURCHASES));
    }

    public void setProductIds(List<String> ids) {
        productIds.clear();
        productIds.addAll(ids);
    }

    public void setSubsProductIds(List<String> ids) {
        subsProductIds.clear();
        subsProductIds.addAll(ids);
    }

    /**
     * Null when the product's details have not arrived.
     */
    public ProductDetails getProductDetails(String productId) {
        return productDetailsMap.get(productId);
    }

    protected void updateProductDetails(List<ProductDetails> productDetails) {
        for (ProductDetails details : productDetails) {
            productDetailsMap.put(details.getProductId(), details);
        }
    }

    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * The three getters fill the server id, character id and character name slots of an order
     * claim, in that order.
     */
    public String getUserId() {
        return orderId;
    }

    public String getSessionKey() {
        return userId;
    }

    public String getDeviceId() {
        return zoneId;
    }
}
