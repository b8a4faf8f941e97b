/*
 * Builds one image request queue, a bitmap cache keyed by URL, and an image loader that reads from
 * and fills that cache. All three live in static fields, so every instance shares them. Only the
 * first construction creates them, and later instances hand out the same loader.
 */
package com.obvanix.sdk.channel.platform.network.core.network.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvanix.sdk.channel.platform.network.core.network.core.base.RequestQueue;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.toolbox.ImageLoader;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.toolbox.Volley;

public class NetworkImage {

    private static RequestQueue imageQueue;
    private static ImageLoader imageLoader;
    private static LruCache<String,Bitmap> lruCache;

    public NetworkImage(Context context){
        // The null check on the queue guards all three fields together, so the context passed to
        // any later constructor is not used.
        if (imageQueue == null){
            imageQueue = Volley.newRequestQueue(context);
            // The cache gets 20 * 1024 * 1024, which is 20971520, as its capacity argument.
            lruCache = new LruCache<>(20 * 1024 * 1024);
            ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache(){

                @Override
                public Bitmap getBitmap(String url) {
                    return lruCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    lruCache.put(url,bitmap);
                }
            };
            imageLoader = new ImageLoader(imageQueue,imageCache);

        }
    }


    public ImageLoader getImageLoader(){
        return imageLoader;
    }
}
