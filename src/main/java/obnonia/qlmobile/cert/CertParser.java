/*
 * Pulls the cname value out of a JSON object embedded in surrounding text. It returns an empty
 * string when the text is null, holds no brace pair, or does not parse.
 */
package obnonia.qlmobile.cert;

import org.json.JSONException;
import org.json.JSONObject;

import obnonia.qlmobile.tools.AppLog;

/**
 * Reads the city name out of the answer at QLMobile.cityUrl, a script line holding one JSON
 * object: var returnCitySN = {"cip": "...", "cid": "...", "cname": "..."};
 */
public class CertParser {
    private static final String TAG = "CertParser";

    /** The "cname" value, or "" when the text holds none. */
    public static String parse(String text) {
        int start = text == null ? -1 : text.indexOf('{');
        int end = text == null ? -1 : text.lastIndexOf('}');
        // For var x = {"cname":"A"}; start points at '{' and end at the final '}', so the
        // substring is the whole object. Text with no '{', or with its last '}' before the first
        // '{', stops here.
        if (start < 0 || end < start) {
            return "";
        }
        try {
            // optString gives "" when the object has no cname key.
            return new JSONObject(text.substring(start, end + 1)).optString("cname", "");
        } catch (JSONException e) {
            AppLog.warn(TAG, "parse: " + e);
            return "";
        }
    }
}
