/*
 * Builds Volley JsonObjectRequest objects for the message endpoints: paged message lists, marking
 * a message as read, and deleting messages. Callers take the shared instance from getInstance,
 * pass their listeners, and add the returned request to a queue themselves. Each request gets its
 * headers from BaseRequest.addRequestHeader and keeps Volley's default retry policy.
 */
package com.lanrimex.yeah100.util.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequest extends BaseRequest {

    private MessageRequest() {
        super();
    }

    /**
     * Lazily created by getInstance and then shared by every later caller.
     */
    private static MessageRequest mRequest;

    public static MessageRequest getInstance() {
        if (mRequest == null) {
            mRequest = new MessageRequest();
        }
        return mRequest;
    }

    /**
     * 消息列表
     */
    @Deprecated
    public JsonObjectRequest messageRequest(Integer startIndex, Integer selectedCount, String messageType, String messageRead,
                                            Response.Listener<JSONObject> mListener, Response.ErrorListener mErrorListener) {

        // Null arguments are left out of the body entirely. Integers are sent as strings, so
        // startIndex 20 and selectedCount 10 become "20" and "10".
        Map<String, Object> map = new HashMap<String, Object>();

        if (startIndex != null) map.put("startIndex", startIndex + "");
        if (selectedCount != null) map.put("selectedCount", selectedCount + "");
        if (messageType != null) map.put("messageType", messageType);
        if (messageRead != null) map.put("messageRead", messageRead);

        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_MESSAGE, jsonObject,
                mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * 消息列表
     */
    public JsonObjectRequest messageRequest(Integer startIndex, Integer selectedCount, List<String> messageTypes,
                                            String messageRead, Response.Listener<JSONObject> mListener, Response.ErrorListener mErrorListener) {

        // Only the scalar fields go into the map. The list of types is added afterwards as a real
        // JSON array.
        Map<String, Object> map = new HashMap<String, Object>();

        if (startIndex != null) map.put("startIndex", startIndex + "");
        if (selectedCount != null) map.put("selectedCount", selectedCount + "");
        if (messageRead != null) map.put("messageRead", messageRead);

        JSONObject jsonObject = new JSONObject(map);

        if (messageTypes != null) {
            // The messageTypes list becomes a JSON array. If adding it fails, the exception is
            // ignored and the request is sent without the type filter.
            JSONArray array = new JSONArray(messageTypes);
            try {
                jsonObject.put("messageTypes", array);
            } catch (JSONException ignored) { }
        }
        // This overload posts to URL_NEW_MESSAGE with a "messageTypes" array, while the deprecated
        // overload posts a single "messageType" string to URL_MESSAGE.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_NEW_MESSAGE, jsonObject,
                mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * 阅读消息
     */
    public JsonObjectRequest readMessageRequest(String id, Response.Listener<JSONObject>
            mListener, Response.ErrorListener mErrorListener) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("messageId", id);
        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_MESSAGE_ACKNOWLEDGE, jsonObject,
                mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * 删除消息
     */
    public JsonObjectRequest deleteMessageRequest(Set<String> ids, Response.Listener<JSONObject>
            mListener, Response.ErrorListener mErrorListener) {

        // The set of ids becomes a JSON array in the set's iteration order under "messageIds",
        // which is also why duplicate ids cannot appear.
        JSONArray jsonArray = new JSONArray(ids);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("messageIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_MESSAGE_DELETE, jsonObject, mListener,
                mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

}
