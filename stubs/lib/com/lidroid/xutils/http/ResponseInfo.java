// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: the answer given to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    /** The response body as a String for send, the written File for download. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
