package pribevan.marssdk.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Told the result when the billing service could not be reached for a request.
 */
public interface BillingErrorCallback {
    void onError(BillingResult result);
}
