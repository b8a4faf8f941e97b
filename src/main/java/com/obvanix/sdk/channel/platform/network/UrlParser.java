package com.obvanix.sdk.channel.platform.network;

import com.obvanix.sdk.channel.platform.network.core.network.NetWorkConfig;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

/**
 * Server addresses, from the hosts in the SDK settings (gateway_url, act_url, bbs_url).
 */
public class UrlParser {

    private static final UrlParser instance = new UrlParser();

    public static UrlParser getInstance() {
        return instance;
    }

    private UrlParser() {
    }

    /** path starts with "/". */
    public String getGatewayURL(String path) {
        return host("gateway_url") + path;
    }

    /** path has no leading "/". */
    public String getACTRequest(String path) {
        return host("act_url") + "/" + path;
    }

    /** The BBS web base, without a trailing "/". */
    public String getBBSWebUrl() {
        return host("bbs_url");
    }

    private static String host(String key) {
        String url = PropertiesUtil.getCommPro(NetWorkConfig.getContext(), key);
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
