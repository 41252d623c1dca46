/*
 * Loads pictures into ImageViews through one Volley ImageLoader, held by a lazily built singleton
 * that uses BitmapCache as its memory cache. getInstance builds the loader on the first queue it
 * receives, and init drops the singleton so that the next getInstance starts over. sharedQueue
 * gives the list adapters a single queue for the whole application.
 */
package com.lanrimex.yeah100.http;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.ext.ImageLoader; // Volley's ImageLoader with setHeaders(Map), stubs/lib
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.utils.BitmapCache;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.util.http.BaseRequest;

public class ImageRequest extends BaseRequest {

    /**
     * While this is non-null, getInstance ignores the queue passed to it.
     */
    private static ImageRequest mRequest;
    private static RequestQueue sSharedQueue;
    private ImageLoader mLoader;

    private ImageRequest(RequestQueue rq) {
        mLoader = new ImageLoader(rq, new BitmapCache());
    }

    public static void init() {
        mRequest = null;
    }

    /** One queue for the lists' pictures, shared by their adapters and never stopped. */
    public static synchronized RequestQueue sharedQueue(Context context) {
        // Built on the application context so the queue does not hold on to an Activity. The
        // method is synchronized so that two threads cannot create two queues.
        if (sSharedQueue == null) {
            sSharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sSharedQueue;
    }

    public static ImageRequest getInstance(RequestQueue rq) {
        if (mRequest == null) {
            mRequest = new ImageRequest(rq);
        }
        return mRequest;
    }

    public void get(final ImageView iv, String imageUrl) {
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
        		 R.mipmap.question_image_normal, R.mipmap.question_image_normal);
        // A null address requests nothing and the view keeps what it shows. Otherwise one drawable
        // serves as both the loading image and the error image.
        if (imageUrl != null) mLoader.get(imageUrl, listener);
    }

    public void get(final ImageView iv) {
    	BaseRequest baseRequest = new BaseRequest();
    	// Set headers
    	mLoader.setHeaders(baseRequest.addRequestHeader());
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
        		R.mipmap.head, R.mipmap.head);
        // The address is always the static Yeah100.userImageUrl, not a parameter.
        mLoader.get(Yeah100.userImageUrl, listener);
    }
}
