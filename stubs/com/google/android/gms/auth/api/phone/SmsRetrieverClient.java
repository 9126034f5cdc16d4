// Stand-in for the SMS User Consent API of Google Play services
// (com.google.android.gms.auth.api.phone.SmsRetrieverClient): starting to listen succeeds, and no
// SMS ever comes, so the SMS_RETRIEVED_ACTION broadcast is never sent.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        return Tasks.forResult(null);
    }
}
