// Stand-in for the Google Play Billing library, which no registry serves. It answers as for a user
// who pays nothing: connecting succeeds, product queries find only what a test registered through
// BillingStandIn, a purchase flow ends as cancelled by the user unless a test let it through,
// purchase queries find the purchases let through until they are consumed, consuming answers
// "item not owned" for any other purchase, and the billing config has an empty country code.
// This file: the one hook for tests (src/main never calls it). A test registers products that the
// product queries then find, and may let the next purchase flow through as paid; it is then owned.
package com.android.billingclient.api;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BillingStandIn {
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    static boolean nextPurchasePaid = false;
    static int purchaseCount = 0;
    /** Purchases let through and not consumed yet, by purchase token. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private BillingStandIn() {
    }

    /**
     * Registers a product that product queries of its type then return. A one-time product
     * ("inapp") gets the price as its offer; a subscription ("subs") gets no one-time offer.
     */
    public static void addProduct(String productId, String productType, long priceAmountMicros, String formattedPrice, String currencyCode) {
        ProductDetails.OneTimePurchaseOfferDetails offer = BillingClient.ProductType.INAPP.equals(productType)
                ? new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, formattedPrice, currencyCode)
                : null;
        products.put(productId, new ProductDetails(productId, productType, offer));
    }

    /**
     * The next purchase flow ends OK with one purchased item instead of being cancelled; the item
     * stays owned until it is consumed.
     */
    public static void letNextPurchaseThrough() {
        nextPurchasePaid = true;
    }

    /**
     * Forgets the registered products, a pending letNextPurchaseThrough and the owned purchases.
     */
    public static void reset() {
        products.clear();
        nextPurchasePaid = false;
        owned.clear();
    }
}
