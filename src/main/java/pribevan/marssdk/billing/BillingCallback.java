package pribevan.marssdk.billing;

import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Receives every answer of a BillingConnection. Purchases arrive as PurchaseRecords.
 */
public interface BillingCallback {
    void onSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();

    void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails);

    /**
     * The list is null when the flow did not end OK.
     */
    void onPurchasesUpdated(BillingResult result, List<PurchaseRecord> purchases);

    void onQueryPurchasesResponse(BillingResult result, String type, List<PurchaseRecord> purchases);

    void onConsumeResponse(BillingResult result, String purchaseToken);

    void onBillingConfigResponse(BillingResult result, BillingConfig config);

    /**
     * Told whether the purchase flow could be launched, with the order id and design id it was
     * launched for.
     */
    void onLaunchFlowResult(BillingResult result, ProductDetails details, String ouid, String offerTag);

    /**
     * Told when a request made without its own error handler could not reach the billing service.
     */
    void onRequestFailed(BillingResult result, int requestCode);
}
