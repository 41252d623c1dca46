/*
 * Reads optional string fields from a server JSON reply, falling back to the caller's default.
 * isNull treats a missing key and an explicit JSON null alike, and a JSONException is logged and
 * also yields the default.
 */
package com.lanrimex.yeah100.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String getResultCode(JSONObject response, String defaultValue){
        return getString(response, "resultCode", defaultValue);
    }

    public static String getSubjectFlag(JSONObject response, String defaultValue){
        return getString(response, "subjectFlag", defaultValue);
    }

    public static String getLastModifiedTime(JSONObject response, String defaultValue){
        return getString(response,"lastModifiedTime",defaultValue);
    }

    private static String getString(JSONObject response, String key, String defaultValue){
        String value = defaultValue;
        try {
            if(!response.isNull(key)){
                value = response.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
