// Stand-in for the Google Play Billing library, which no registry serves. It answers as for a user
// who pays nothing: connecting succeeds, product queries find only what a test registered through
// BillingStandIn, a purchase flow ends as cancelled by the user unless a test let it through,
// purchase queries find the purchases let through until they are consumed, consuming answers
// "item not owned" for any other purchase, and the billing config has an empty country code.
// This file: told the billing config.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
