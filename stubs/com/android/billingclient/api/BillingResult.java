// Stand-in for the Google Play Billing library, which no registry serves. It answers as for a user
// who pays nothing: connecting succeeds, product queries find only what a test registered through
// BillingStandIn, a purchase flow ends as cancelled by the user unless a test let it through,
// purchase queries find the purchases let through until they are consumed, consuming answers
// "item not owned" for any other purchase, and the billing config has an empty country code.
// This file: the result code and debug message of a billing call.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
