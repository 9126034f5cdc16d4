// Stand-in for the Facebook SDK (com.facebook.GraphRequest): there is no Graph API here, so every
// request answers at once, on the calling thread, with an empty list and its count
// ({"data":[],"summary":{"total_count":0}}) and no error.
package com.facebook;

import android.os.Bundle;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        callback.onCompleted(new GraphResponse("{\"data\":[],\"summary\":{\"total_count\":0}}"));
    }
}
