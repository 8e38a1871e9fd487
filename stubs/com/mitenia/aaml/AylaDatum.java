// Stand-in for the vendor SDK's user datum: one key/value pair kept per user on the stand-in service.
package com.mitenia.aaml;

import org.json.JSONException;
import org.json.JSONObject;

public class AylaDatum {
    public String key;
    public String value;

    /** The datum as JSON: {"key":..,"value":..}. */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("key", key).put("value", value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
