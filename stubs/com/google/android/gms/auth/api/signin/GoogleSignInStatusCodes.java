// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes):
// the sign-in status codes the project tests for, and their names.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_CURRENTLY_IN_PROGRESS = 12502;

    private GoogleSignInStatusCodes() {
    }

    /**
     * Names only three codes; the SDK names more, such as SIGN_IN_FAILED.
     */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case CommonStatusCodes.SUCCESS:
                return "SUCCESS";
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            case SIGN_IN_CURRENTLY_IN_PROGRESS:
                return "SIGN_IN_CURRENTLY_IN_PROGRESS";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
