// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: headers and multipart body of HttpUtils.send.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** A text part of the multipart body. */
    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    /** A file part of the multipart body. */
    public void addBodyParameter(String name, File file) {
        bodyParams.put(name, file);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Part name to String or File, in the order added. */
    public Map<String, Object> getBodyParams() {
        return bodyParams;
    }
}
