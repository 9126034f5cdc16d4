// Stand-in for the Google Play Billing library, which no registry serves. It answers as for a user
// who pays nothing: connecting succeeds, product queries find only what a test registered through
// BillingStandIn, a purchase flow ends as cancelled by the user unless a test let it through,
// purchase queries find the purchases let through until they are consumed, consuming answers
// "item not owned" for any other purchase, and the billing config has an empty country code.
// This file: the client. Every answer is delivered on the main thread, as the listeners expect.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = BillingStandIn.products.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * Starts the flow at once; how it ended arrives later through the PurchasesUpdatedListener:
     * cancelled by the user, or (after BillingStandIn.letNextPurchaseThrough) one purchased item
     * carrying the flow's obfuscated ids.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!BillingStandIn.nextPurchasePaid) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        BillingStandIn.nextPurchasePaid = false;
        int number = ++BillingStandIn.purchaseCount;
        List<Purchase> purchases = new ArrayList<>();
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + number);
            json.put("productId", params.productDetailsParamsList.get(0).productDetails.getProductId());
            json.put("purchaseToken", "standin-purchase-token-" + number);
            json.put("purchaseState", 1);
            if (params.obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            }
            if (params.obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            }
            purchases.add(new Purchase(json.toString(), "standin-signature-" + number));
            BillingStandIn.owned.put(purchases.get(0).getPurchaseToken(), purchases.get(0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        return result(BillingResponseCode.OK);
    }

    /** The owned purchases (let through, not consumed) of products of the type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : BillingStandIn.owned.values()) {
            ProductDetails details = BillingStandIn.products.get(purchase.getProducts().get(0));
            if (details != null && details.getProductType().equals(params.productType)) {
                found.add(purchase);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    /** An owned purchase is consumed (no longer owned); any other answers "item not owned". */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingStandIn.owned.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        mainHandler.post(() -> listener.onBillingConfigResponse(result(BillingResponseCode.OK), new BillingConfig("")));
    }
}
