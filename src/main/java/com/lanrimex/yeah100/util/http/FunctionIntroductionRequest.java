/*
 * Builds Volley requests for the guide list and for the software version lookup. One shared
 * instance comes from getInstance, and each request attaches its headers through BaseRequest's
 * addRequestHeader when sent. Both builders return null if building fails with the checked
 * exception they catch, and neither one queues the request.
 */
package com.lanrimex.yeah100.util.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionIntroductionRequest extends BaseRequest {

    private static FunctionIntroductionRequest mRequest;

    private FunctionIntroductionRequest() {
    }

    /**
     * Creates the instance on the first call and returns the stored one afterwards.
     */
    public static FunctionIntroductionRequest getInstance() {
        if (mRequest == null) mRequest = new FunctionIntroductionRequest();
        return mRequest;
    }

    /**
     * Builds a POST for a page of guides. Only non-null paging values are added, so passing both
     * as null sends an empty object.
     */
    public JsonObjectRequest guideListRequest(Integer startIndex, Integer selectedCount,
                                              Response.Listener<JSONObject> listener,
                                              Response.ErrorListener errorListener) {
        JsonObjectRequest request = null;
        try {
            JSONObject object = new JSONObject();
            // The numbers are sent as JSON strings, so startIndex 0 becomes "0", unlike
            // ExaminationRequest, which sends them as JSON numbers.
            if (startIndex != null) object.put("startIndex", startIndex + "");
            if (selectedCount != null) object.put("selectedCount", selectedCount + "");
            request = new JsonObjectRequest(Request.Method.POST,
                    URL_GUIDELINE_LIST,
                    object,
                    listener,
                    errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Builds a GET for the current software version, keyed by a fixed name in the URL path.
     */
    public JsonObjectRequest getSoftwareVersion(Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener) {
        JsonObjectRequest request = null;
        try {
            // Percent-encodes the non-ASCII name as UTF-8 so it can be placed in the path;
            // UnsupportedEncodingException leaves the request null.
            String name = URLEncoder.encode("易100", "UTF-8");
            request = new JsonObjectRequest(Request.Method.GET,
                    URL_SOFTWARE_VERSION_GET + "/" + name,
                    null,
                    listener,
                    errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

}
