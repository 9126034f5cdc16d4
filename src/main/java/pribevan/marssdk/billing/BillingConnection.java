/*
 * Wraps one Play BillingClient and forwards every result to a single BillingCallback. connect
 * starts setup at most once at a time. When setup finishes, the ConnectionCallbacks waiting in the
 * caller's pending collection run or fail according to the setup result. Product-detail queries
 * chain the in-app and subscription lookups into a single report. Purchase lists from the client
 * are turned into PurchaseRecords before they reach the callback.
 */
package pribevan.marssdk.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

/**
 * One connection to the Play billing client. Every answer goes to the BillingCallback; requests
 * that need the connection wait in the shared pending list until it is set up.
 */
public class BillingConnection implements BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * A request waiting for the connection: onReady runs once it is set up, onError gets the
     * result when that fails.
     */
    public static class ConnectionCallback {
        private final Runnable onReady;
        private final BillingErrorCallback onError;

        public ConnectionCallback(Runnable onReady, BillingErrorCallback onError) {
            this.onReady = onReady;
            this.onError = onError;
        }

        void onReady() {
            onReady.run();
        }

        void onError(BillingResult result) {
            onError.onError(result);
        }
    }

    private final BillingClient billingClient;
    private final BillingCallback callback;
    private final Collection<ConnectionCallback> pendingRequests;
    /**
     * True from startConnection until setup finishes or the service disconnects, which keeps
     * connect from starting a second attempt in between.
     */
    private boolean connecting = false;

    public BillingConnection(BillingCallback callback, Collection<ConnectionCallback> pendingRequests) {
        this.callback = callback;
        this.pendingRequests = pendingRequests;
        // Registers this object as the purchase listener, so purchase-flow outcomes arrive in
        // onPurchasesUpdated. MarsMain's context must be available when the connection is built.
        this.billingClient = BillingClient.newBuilder(MarsMain.Instance().GetContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Starts connecting unless a connection attempt is already running.
     */
    public void connect() {
        if (!connecting) {
            connecting = true;
            billingClient.startConnection(this);
        }
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        connecting = false;
        callback.onSetupFinished(result);
        // The waiting requests run after the callback has seen the result.
        List<ConnectionCallback> requests = new ArrayList<>(pendingRequests);
        // Any request added while the copied requests run, for example by a runWithCallback call
        // inside one of them, lands in the cleared collection instead of being wiped. Looping over
        // the copy avoids changing the collection during iteration.
        pendingRequests.clear();
        for (ConnectionCallback request : requests) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                request.onReady();
            } else {
                request.onError(result);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Waiting requests are neither run nor failed here; they stay queued until a later setup
        // finishes.
        connecting = false;
        callback.onBillingServiceDisconnected();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A null list stays null, as BillingCallback promises for flows that did not end OK.
        callback.onPurchasesUpdated(result, purchases == null ? null : toRecords(purchases));
    }

    /**
     * Queries the one-time products, then the subscriptions if there are any, and reports both
     * together. The request, if given, then runs or gets the failed result.
     */
    public void queryProductDetails(List<String> productIds, List<String> subsProductIds, ConnectionCallback request) {
        queryProductDetails(BillingClient.ProductType.INAPP, productIds, (inAppResult, inAppDetails) -> {
            // Example: 3 in-app ids and 2 subscription ids. If the in-app query fails, only its
            // result is reported and subscriptions are never queried. If it succeeds, the
            // subscription result is the one reported, with all details combined. A failed
            // subscription query therefore reports failure together with the 3 in-app details and
            // fails the request.
            if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK || subsProductIds.isEmpty()) {
                onProductDetails(inAppResult, inAppDetails, request);
                return;
            }
            queryProductDetails(BillingClient.ProductType.SUBS, subsProductIds, (subsResult, subsDetails) -> {
                List<ProductDetails> allDetails = new ArrayList<>(inAppDetails);
                if (subsDetails != null) {
                    allDetails.addAll(subsDetails);
                }
                onProductDetails(subsResult, allDetails, request);
            });
        });
    }

    private void queryProductDetails(String productType, List<String> productIds, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    private void onProductDetails(BillingResult result, List<ProductDetails> productDetails, ConnectionCallback request) {
        callback.onProductDetailsResponse(result, productDetails);
        if (request != null) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                request.onReady();
            } else {
                request.onError(result);
            }
        }
    }

    public void queryPurchases(String productType) {
        // The product type is passed on so the callback can tell the in-app and subscription
        // answers apart, since BaseBillingManager may send both queries.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                (result, purchases) -> callback.onQueryPurchasesResponse(result, productType, purchases == null ? null : toRecords(purchases)));
    }

    /**
     * Launches the Play purchase flow for the product with the obfuscated ids the order reply gave.
     * The uj order id and design id only travel to onLaunchFlowResult.
     */
    public void launchPurchaseFlow(ProductDetails details, String ujOrderId, String obfuscatedProfileId, String obfuscatedAccountId, String designId) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
        productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParams)
                .setObfuscatedProfileId(obfuscatedProfileId)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();
        // The returned result only says whether the flow could be shown; the purchase itself
        // arrives later through onPurchasesUpdated. This call needs MarsMain's current activity.
        BillingResult result = billingClient.launchBillingFlow(MarsMain.Instance().GetActivity(), params);
        callback.onLaunchFlowResult(result, details, ujOrderId, designId);
    }

    public void consume(String purchaseToken) {
        // The listener hands back the purchase token with the result, so the callback can match it
        // to its purchase.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), callback::onConsumeResponse);
    }

    public void queryBillingConfig() {
        billingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(), callback::onBillingConfigResponse);
    }

    /**
     * A purchase whose JSON cannot be read is left out.
     */
    private List<PurchaseRecord> toRecords(List<Purchase> purchases) {
        // Records keep the input order. The returned list is never null, though it can be shorter
        // than the input.
        List<PurchaseRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases) {
            try {
                records.add(PurchaseRecord.fromPurchase(purchase));
            } catch (JSONException e) {
                UjLog.printStackTrace(e);
            }
        }
        return records;
    }
}
