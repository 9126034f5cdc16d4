// Stand-in for the Facebook SDK (com.facebook.GraphResponse): the answer to a Graph request (see
// GraphRequest): the raw JSON and no error.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final String rawResponse;

    GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public FacebookRequestError getError() {
        return null;
    }

    public JSONObject getJSONObject() {
        try {
            return new JSONObject(rawResponse);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
