// Stand-in for the Facebook SDK (com.facebook.CallbackManager): an activity passes its activity
// results here, and each goes to what was registered for its request code (the login of
// LoginManager, the share screen of ShareDialog), which answers the registered FacebookCallback.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** What a stand-in that started a screen for a request code does with the screen's result. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    private CallbackManager() {
    }

    public void registerResultHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler != null) {
            handler.onActivityResult(resultCode, data);
        }
    }

    public static class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
