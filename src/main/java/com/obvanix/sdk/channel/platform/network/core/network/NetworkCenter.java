/*
 * Serves as a process-wide singleton that owns one static request queue and one image holder, both
 * created by the first initialize call. execute builds a request from a NetworkBuilder, queues it
 * and returns the shared HandleStatus for that builder's description. Requests can be cancelled by
 * a callback tag or by identity. initialize must run before execute, cancelRequest or
 * getImageLoader, since those read the queue and image holder it creates.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import android.content.Context;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.ServerDate;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.Request;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.RequestQueue;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.toolbox.ImageLoader;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.toolbox.Volley;
import com.obvanix.sdk.channel.platform.network.core.network.core.request.BeanRequest;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.core.network.image.NetworkImage;

public class NetworkCenter {

    private static NetworkCenter networkCenter = new NetworkCenter();
    private static boolean isinit = false;

    public static NetworkCenter getInstance() {
        return networkCenter;
    }


    private static RequestQueue requestQueue;
    private static NetworkImage networkImage;

    public NetworkCenter initialize(Context context) {
        // The context is refreshed on every call, but the queue, the image holder and ServerDate
        // are set up only once, while requestQueue is still null.
        NetWorkConfig.setContext(context.getApplicationContext());

        if (requestQueue == null) {
            networkImage = new NetworkImage(context);
            requestQueue = Volley.newRequestQueue(context);
            ServerDate.getInstance().initialize();
        }

        return this;
    }

    public NetworkCenter initialize(Context context, RequestHeaders requestHeaders, ResultParser resultParser,
                                    ErrorParsable errorParsable) {
        // The handlers are stored before initialize(context) runs, so builders created afterwards
        // pick them up as defaults; builders that already exist keep their old values.
        NetWorkConfig.requestHeaders = requestHeaders;
        NetWorkConfig.resultParser = resultParser;
        NetWorkConfig.errorParsable = errorParsable;
        initialize(context);
        return this;
    }

    private NetworkCenter() {

    }

    public ImageLoader getImageLoader() {
        return networkImage.getImageLoader();
    }


    public void configNetwork(boolean debug, String logTag) {
        NetWorkConfig.config(debug, logTag);
    }

    public HandleStatus execute(NetworkBuilder builder) {
        BeanRequest request = builder.build();
        requestQueue.add(request);
        return builder.getHandleStatus();
    }

    public void cancelRequest(OnNetworkCallBack onNetworkCallBack) {
        // Cancels every queued request whose tag equals this callback object.
        requestQueue.cancelAll(onNetworkCallBack);
    }

    public void cancelRequest(final Request request) {
        // Matches by reference, so only that exact request object is cancelled, not an
        // equal-looking one.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> candidate) {
                return request == candidate;
            }
        });
    }

}
