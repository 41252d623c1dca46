// Stand-in for the patched Volley ImageLoader the app was built with: the served
// com.android.volley:volley:1.2.1 ImageLoader has no setHeaders(Map). This subclass gives it back;
// the callers import it in place of com.android.volley.toolbox.ImageLoader and stay as they are.
package com.android.volley.ext;

import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.Collections;
import java.util.Map;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {
    private Map<String, String> mHeaders = Collections.emptyMap();

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /** Headers sent with every image request made after this call. */
    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ScaleType scaleType,
            final String cacheKey) {
        final Map<String, String> headers = mHeaders;
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
    }
}
