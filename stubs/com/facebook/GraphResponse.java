// Stand-in for the Facebook SDK's GraphResponse: not the real library.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * The SDK's getError returns a FacebookRequestError, not a FacebookException.
     */
    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse " + (error != null ? "error: " + error.getMessage() : jsonObject) + "}";
    }
}
