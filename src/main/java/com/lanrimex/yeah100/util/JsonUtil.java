/*
 * Reads named string fields from a JSONObject and returns a fallback supplied by the caller
 * instead of throwing.
 */
package com.lanrimex.yeah100.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String getResultCode(JSONObject obj, String crashValue) {
        return getString(obj, "resultCode", crashValue);
    }

    public static String getSubjectFlag(JSONObject obj, String crashValue) {
        return getString(obj, "subjectFlag", crashValue);
    }

    public static String getLastModifiedTime(JSONObject obj, String crashValue) {
        return getString(obj, "lastModifiedTime", crashValue);
    }

    /**
     * A missing key and an explicit JSON null both return crashValue through isNull. A present
     * non-string value is converted by getString, so a field holding 200 returns "200".
     */
    private static String getString(JSONObject obj, String key, String crashValue) {
        try {
            if (!obj.isNull(key)) {
                return obj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return crashValue;
    }
}
