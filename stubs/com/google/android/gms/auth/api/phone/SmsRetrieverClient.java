// Stand-in for the SMS User Consent API of Google Play services
// (com.google.android.gms.auth.api.phone.SmsRetrieverClient): starting to listen succeeds, and the
// next SMS that reaches the device (SmsRetriever.receive) is broadcast.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        SmsRetriever.listening = true;
        return Tasks.forResult(null);
    }
}
