// Stand-in for the Facebook SDK (com.facebook.FacebookException): an error of a Facebook call.
// The stand-ins raise none; the type exists for the project's error callbacks.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
