package com.obvanix.sdk.channel.platform.network;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request method per server call. NetworkCenter must be initialised first.
 */
public class NetworkPlatform {

    public static final String PATH_PRODUCT_LIST = "/product/list.json";
    public static final String PATH_CREATE_ORDER = "/order/create.json";
    public static final String PATH_VERIFY_ORDER = "/order/verify.json";
    public static final String PATH_NOTICE_NODE = "/notice/node.json";
    public static final String PATH_NEW_VERSION = "/version/latest.json";

    private static final NetworkPlatform instance = new NetworkPlatform();

    public static NetworkPlatform getInstance() {
        return instance;
    }

    private NetworkPlatform() {
    }

    /**
     * The product list of the channel; the result is a GoodsList (ResultParserImpl).
     */
    public void requestProductList(OnNetworkCallBack callBack) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("channel_id", InstanceCore.getConfig().getChannelId());
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.PRODUCT_LIST,
                UrlParser.getInstance().getGatewayURL(PATH_PRODUCT_LIST), callBack);
        builder.setSpellParams(params);
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * A new order of the logged-in user for a product; the reply (raw JSON) is
     * {"status":1,"message":"success","data":{"order_id":...}}.
     */
    public void requestCreateOrder(GoodsItem goodsItem, String customParams, OnNetworkCallBack<String, String> callBack) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", InstanceCore.getUserId());
            body.put("goods_id", goodsItem.getGoodsId());
            body.put("goods_register_id", goodsItem.getGoodsRegisterId());
            body.put("goods_price", goodsItem.getGoodsPrice());
            body.put("goods_describe", goodsItem.getGoodsDescribe());
            body.put("extra", customParams == null ? "" : customParams);
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
        post(NetworkAction.CREATE_ORDER_FROM_SERVER, UrlParser.getInstance().getGatewayURL(PATH_CREATE_ORDER), body, callBack);
    }

    /**
     * Verifies an order of the logged-in user; the reply (raw JSON) has "message":"success" when
     * the order is good.
     */
    public void requestVerifyOrder(String orderId, GoodsItem goodsItem, OnNetworkCallBack callBack) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", InstanceCore.getUserId());
            body.put("order_id", orderId);
            body.put("goods_id", goodsItem == null ? "" : goodsItem.getGoodsId());
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
        post(NetworkAction.VERIFY_ORDER, UrlParser.getInstance().getGatewayURL(PATH_VERIFY_ORDER), body, callBack);
    }

    /**
     * Checks a login token; the reply is pdxv-encrypted.
     */
    public void requestVerifyTokenReal(String url, JSONObject body, OnNetworkCallBack<String, String> callBack) {
        post(NetworkAction.VERIFY_LOGIN_RESULT_REAL, url, body, callBack);
    }

    /**
     * The red-dot state of a notice node; the reply (raw JSON) is
     * {"status":1,"data":{"node":node,"status":n}}.
     */
    public void requestNoticeNode(int type, String node, OnNetworkCallBack<String, String> callBack) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("type", type);
        params.put("node", node);
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.GET_NOTICENODE,
                UrlParser.getInstance().getGatewayURL(PATH_NOTICE_NODE), callBack);
        builder.setSpellParams(params);
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * The newest app version; the reply (raw JSON) is {"status":1,"data":{...}} with the update
     * fields in data when a version newer than versionName exists, else an empty data.
     */
    public void requestNewVersion(String versionName, OnNetworkCallBack<String, String> callBack) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("version", versionName);
        params.put("package", InstanceCore.getConfig().getPackagename());
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.GET_NEW_VERSION,
                UrlParser.getInstance().getGatewayURL(PATH_NEW_VERSION), callBack);
        builder.setSpellParams(params);
        NetworkCenter.getInstance().execute(builder);
    }

    private void post(NetworkAction action, String url, JSONObject body, OnNetworkCallBack callBack) {
        NetworkBuilder builder = new NetworkBuilder(action, url, callBack);
        builder.setPostBody(body.toString());
        NetworkCenter.getInstance().execute(builder);
    }
}
