package com.alterel.bitmapcache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.keniu.security.AppContextHolder;

/**
 * The app's Volley request queue and image loader. Loaded pictures stay in a small memory cache
 * and in Volley's disk cache.
 */
public class MyVolley {
    private static MyVolley sInstance;

    private final ImageLoader imageLoader;

    private MyVolley() {
        RequestQueue queue = Volley.newRequestQueue(AppContextHolder.getContext());
        imageLoader = new ImageLoader(queue, new MemoryImageCache(20));
    }

    public static synchronized MyVolley getInstance() {
        if (sInstance == null) {
            sInstance = new MyVolley();
        }
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Loads the picture so that Volley's disk cache keeps it for later; the listener gets the result.
     */
    public void preLoadImageIntoDiskOnly(String url, ImageLoader.ImageListener listener) {
        imageLoader.get(url, listener);
    }

    private static class MemoryImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        MemoryImageCache(int maxEntries) {
            super(maxEntries);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
