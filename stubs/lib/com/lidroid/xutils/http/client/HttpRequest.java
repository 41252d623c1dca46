// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: only its HttpMethod enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /** The request methods HttpUtils.send takes. */
    public enum HttpMethod {
        POST
    }
}
