// Stand-in for the Facebook SDK (com.facebook.FacebookAuthorizationException): an error of the
// user's authorization. The stand-ins raise none; the type exists for the project's error
// callbacks.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
