package com.obvanix.sdk.channel.platform.network.core.network.Interface;

import java.util.Map;

/**
 * Gives the extra headers of a request. A null map means no extra headers.
 */
public interface RequestHeaders {

    Map<String, String> getHeaders(Object action, String url, String content);
}
