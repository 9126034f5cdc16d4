/*
 * An implementation must provide all 24 methods, since none has a default body.
 */
package com.pribevan.mars.platform.callback;

import com.pribevan.mars.googlebilling.data.UJBillingProduct;

/**
 * Events GooglePlatform passes to the game, one per GooglePlatform message. Each receives the
 * message's parameters, except the product query result and the billing config result.
 */
public interface IGooglePlatformEvent {
    void doEventInitSucceeded(String[] strings);

    void doEventInitFailed(String[] strings);

    void doEventPurchaseSucceeded(String[] strings);

    void doEventUserCanceled(String[] strings);

    void doEventPurchaseFailed(String[] strings);

    void doEventDeviceNotSupportGooglePlayService(String[] strings);

    void doEventMissGoogleAccount(String[] strings);

    void doEventRSAKeyNotMatch(String[] strings);

    void doEventVerifyFail(String[] strings);

    void doEventUJOrderListCount(String[] strings);

    void doEventGooglePlayApiConnected(String[] strings);

    void doEventGooglePlayApiConnectionSuspended(String[] strings);

    void doEventGooglePlayLoginSuccess(String[] strings);

    void doEventGooglePlayLoginFail(String[] strings);

    void doEventGooglePlayLoginCancel(String[] strings);

    void doEventGooglePlayRevokeAccess(String[] strings);

    /**
     * The status and a typed UJBillingProduct array arrive as separate arguments, not flattened
     * into strings.
     */
    void doEventQueryInventory(String status, UJBillingProduct[] products);

    void doEventGotGPPOrderInfo(String[] strings);

    void doEventHandleLostGold(String[] strings);

    void doEventPurchaseUpdated(String[] strings);

    void doEventPurchasePending(String[] strings);

    void doEventPlayStoreNeedUpgrate(String[] strings);

    void doEventRequestGold(String[] strings);

    /**
     * The state and the config come as two separate strings, not as an array.
     */
    void doEventRequestBillingConfig(String state, String config);
}
