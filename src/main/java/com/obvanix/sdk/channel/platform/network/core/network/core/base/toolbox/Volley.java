/*
 * Returns a new RequestQueue on each call, each with its own worker pool and set of requests.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.base.toolbox;

import android.content.Context;

import com.obvanix.sdk.channel.platform.network.core.network.core.base.RequestQueue;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
