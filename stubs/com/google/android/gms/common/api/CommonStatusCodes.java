// Stand-in for Google Play services (com.google.android.gms.common.api.CommonStatusCodes): the
// status code of a call that succeeded.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;

    protected CommonStatusCodes() {
    }
}
