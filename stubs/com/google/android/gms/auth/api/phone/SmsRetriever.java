// Stand-in for the SMS User Consent API of Google Play services
// (com.google.android.gms.auth.api.phone.SmsRetriever): the names of the broadcast that brings an
// SMS and of its extras. An SMS reaches the device when the host calls receive(context, message)
// after a client started listening (see SmsRetrieverClient): as Play services does, it broadcasts
// SMS_RETRIEVED_ACTION with a success status and a consent intent; the consent screen that intent
// starts answers with the message in EXTRA_SMS_MESSAGE when the user allows it.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    static final String ACTION_USER_CONSENT = "com.google.android.gms.auth.api.phone.USER_CONSENT";

    static boolean listening;

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient();
    }

    /**
     * An SMS arrives: while a client listens, the retrieved broadcast goes out once (the consent
     * intent carries the message). Returns whether anyone was listening.
     */
    public static boolean receive(Context context, String message) {
        if (!listening) {
            return false;
        }
        listening = false;
        Intent consent = new Intent(ACTION_USER_CONSENT).putExtra(EXTRA_SMS_MESSAGE, message);
        context.sendBroadcast(new Intent(SMS_RETRIEVED_ACTION)
                .putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(EXTRA_CONSENT_INTENT, consent), SEND_PERMISSION);
        return true;
    }
}
