package com.obvanix.sdk.channel.platform.network.core.network.core.base.toolbox;

import android.graphics.Bitmap;

import com.obvanix.sdk.channel.platform.network.core.network.core.base.RequestQueue;

/**
 * Holds the queue and the in-memory cache that images are loaded through.
 */
public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    private final RequestQueue requestQueue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        requestQueue = queue;
        cache = imageCache;
    }
}
