/*
 * Stand-in for the JSON helper of the H5 runtime library that the app was built with; no registry
 * serves that library. Only the member the app calls.
 */
package io.dcloud.common.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * The parsed object, or null when the text is no JSON object.
     */
    public static JSONObject createJSONObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
