/*
 * Collects the pieces of one request: query parameters, an optional body, retry and cache
 * settings, the content type and the parser hooks. build turns them into a BeanRequest wired to a
 * ResultListener that reports to the callback. The query string follows host after "?", and the
 * data to sign is that query string, or the body when there is no query. HandleStatus objects sit
 * in a static map keyed by description, so every builder with the same description reports into
 * one status object.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.RequestParams;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.RetryPolicy;
import com.obvanix.sdk.channel.platform.network.core.network.core.listener.ResultListener;
import com.obvanix.sdk.channel.platform.network.core.network.core.request.BeanRequest;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkBuilder {
    /**
     * Static and shared by all builders; one entry is made per distinct description and none is
     * ever removed.
     */
    private static Map<String, HandleStatus> statusMap = new HashMap<String, HandleStatus>();
    private final Object particular;
    private final String description;
    private final String host;
    private final OnNetworkCallBack onNetworkCallBack;

    private BeanRequest beanRequest;
    private RetryPolicy retryPolicy;
    private Map<String, Object> spellParams;
    private Object[] returnParams;
    private String postBody;
    /**
     * These defaults are read from NetWorkConfig when the builder is created, so they reflect
     * whatever NetworkCenter.initialize set before that. The seven-argument constructor overwrites
     * them, even with null.
     */
    private RequestHeaders requestHeaders = NetWorkConfig.requestHeaders;
    private ResultParser resultParser = NetWorkConfig.resultParser;
    private ErrorParsable errorParsable = NetWorkConfig.errorParsable;
    private String contentType;
    boolean shouldCache = true;


    public NetworkBuilder(Object particular, String description, String host, RequestHeaders requestHeaders,
                          ResultParser resultParser, ErrorParsable errorParsable, OnNetworkCallBack onNetworkCallBack) {
        this.particular = particular;
        this.description = description;
        this.host = host;
        this.requestHeaders = requestHeaders;
        this.resultParser = resultParser;
        this.errorParsable = errorParsable;
        this.onNetworkCallBack = onNetworkCallBack;
    }

    public NetworkBuilder(Object particular, String description, String host,
                          OnNetworkCallBack onNetworkCallBack) {

        this.particular = particular;
        this.description = description;
        this.host = host;
        this.onNetworkCallBack = onNetworkCallBack;
    }

    public NetworkBuilder(Object particular, String host, OnNetworkCallBack onNetworkCallBack) {
        // The description falls back to particular.toString(), so particular must not be null
        // here, and two particulars with the same text share one HandleStatus.
        this(particular, particular.toString(), host, onNetworkCallBack);
    }


    protected BeanRequest build() {
        RequestParams requestParams = new RequestParams(particular, description, getHandleStatus(), requestHeaders,
                spellParams, returnParams, resultParser, errorParsable);
        String spellPath = buildPath();
        // "?" is appended even with no parameters, so a host of "h" with no spellParams gives
        // "h?".
        String url = host + "?" + spellPath;
        // A non-null body selects the body-carrying BeanRequest constructor; otherwise the
        // URL-only constructor is used.
        if (postBody != null)
            beanRequest = new BeanRequest(url, postBody, requestParams, new ResultListener(requestParams,
                    onNetworkCallBack));
        else
            beanRequest = new BeanRequest(url, requestParams, new ResultListener(requestParams, onNetworkCallBack));
        if (retryPolicy != null)
            beanRequest.setRetryPolicy(retryPolicy);
        beanRequest.setShouldCache(shouldCache);
        beanRequest.setContentType(contentType);
        // An empty query makes the body the sign data, and with neither a query nor a body the
        // sign data is null.
        beanRequest.setSignData(TextUtils.isEmpty(spellPath) ? postBody : spellPath);
        return beanRequest;
    }

    public HandleStatus getHandleStatus() {
        // The first call for a description creates the status with this builder's particular;
        // later builders with the same description get that same object even if their particular
        // differs.
        if (statusMap.containsKey(description)) {
            return statusMap.get(description);
        } else {
            //如果没有相应的便建一个
            HandleStatus status = new HandleStatus(particular);
            statusMap.put(description, status);
            return status;
        }
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }


    public void setSpellParams(Map<String, Object> spellParams) {
        this.spellParams = spellParams;
    }


    public void setReturnParams(Object[] returnParams) {
        this.returnParams = returnParams;
    }

    public void setPostBody(String postBody) {
        // The body is passed through DesUtil.getPdxvSendString before being stored, while
        // setNoEncrptyBody stores it as given; whichever is called last wins.
        this.postBody = DesUtil.getPdxvSendString(postBody);
    }

    public void setNoEncrptyBody(String postBody) {
        this.postBody = postBody;
    }


    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Joins entries as key=value with "&" in the map's iteration order. List elements go through
     * fixString and are joined with commas; String[] elements are joined with commas without URL
     * encoding. For example, entries ids=[1, 2] then n="a b" give "ids=1,2&n=a+b".
     */
    private String buildPath() {
        StringBuilder stringBuilder = new StringBuilder();

        if (spellParams == null){
            return "";
        }

        for (Map.Entry<String, Object> entry : spellParams.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            //加&
            if (stringBuilder.length() != 0)
                stringBuilder.append("&");

            stringBuilder.append(key).append("=");
            if (val instanceof List) {//列表参数支持
                List list = (List) val;
                for (int i = 0; i < list.size(); i++) {
                    fixString(stringBuilder, list.get(i));
                    stringBuilder.append(i != list.size() - 1 ? "," : "");
                }
            } else if (val instanceof String[]) {
                String[] strings = (String[]) val;
                for (int i = 0; i < strings.length; i++) {
                    stringBuilder.append(strings[i]).append(i != strings.length - 1 ? "," : "");
                }
            } else {
                fixString(stringBuilder, val);
            }
        }

        return stringBuilder.toString();
    }

    private void fixString(StringBuilder sb, Object val) {
        // Only String and Integer values are written: a String is URL-encoded as UTF-8 and an
        // Integer as its decimal text. Any other type, such as Long or null, leaves just "key="
        // with an empty value.
        if (val instanceof String) {
            String value = null;
            try {
                value = URLEncoder.encode(val + "", "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append(value);
        } else if (val instanceof Integer) {
            sb.append(val + "");
        }
    }
}
