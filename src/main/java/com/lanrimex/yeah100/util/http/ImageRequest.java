/*
 * Loads the current user's picture into a view through one shared Volley image loader backed by a
 * bitmap cache.
 */
package com.lanrimex.yeah100.util.http;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.util.BitmapCache;

public class ImageRequest extends BaseRequest {
	private static ImageRequest mRequest;
	private ImageLoader mLoader;

	private ImageRequest(RequestQueue requestQueue) {
		mLoader = new ImageLoader(requestQueue, new BitmapCache());
	}

	/**
	 * Clears the instance so the next getInstance builds a new loader; until then, queues passed
	 * to getInstance are ignored.
	 */
	public static void init() {
		mRequest = null;
	}

	public static ImageRequest getInstance(RequestQueue requestQueue) {
		if (mRequest == null) {
			mRequest = new ImageRequest(requestQueue);
		}
		return mRequest;
	}

	public void get(ImageView iv) {
		// Headers are rebuilt from a fresh BaseRequest on every load; the placeholder image shows
		// while loading and on error.
		mLoader.setHeaders(new BaseRequest().addRequestHeader());
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv,
				R.drawable.user_image, R.drawable.user_image);
		mLoader.get(Yeah100.userImageUrl, imageListener);
	}

}
