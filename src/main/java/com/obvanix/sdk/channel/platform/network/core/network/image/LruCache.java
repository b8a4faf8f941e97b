package com.obvanix.sdk.channel.platform.network.core.network.image;

import android.graphics.Bitmap;

/**
 * The image cache of NetworkImage: its size is counted in bytes of the bitmaps.
 */
class LruCache<K, V> extends android.util.LruCache<K, V> {

    LruCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(K key, V value) {
        return value instanceof Bitmap ? ((Bitmap) value).getByteCount() : 1;
    }
}
