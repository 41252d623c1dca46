/*
 * Gives Volley's ImageLoader an in-memory LRU bitmap cache keyed by URL.
 */
package com.lanrimex.yeah100.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * @包名 com.lanrimex.yeah100.utils
 * @类名 BitmapCache.java
 * @用途 Volley ImageLoader的图片内存缓存（LRU，最多占用可用内存的1/8）
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        // The limit is one eighth of the VM heap cap, in bytes.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // An entry's size is its pixel bytes, row bytes times height, which matches the
                // byte unit of the limit.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
