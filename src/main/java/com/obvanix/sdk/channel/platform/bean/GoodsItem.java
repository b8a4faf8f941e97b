/*
 * Holds one product and turns it to and from the server's JSON, with fromJson and toJson using the
 * same nine keys, so toJson of a parsed item gives back those keys. The price is a number while
 * the discount price and its currency are text. Fields default to "" or 0, so a missing key never
 * leaves a field null through fromJson.
 */
package com.obvanix.sdk.channel.platform.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of the product list. The JSON names are the server's.
 */
public class GoodsItem {
    private String goodsName = "";
    private String goodsNumber = "";
    private String goodsId = "";
    private String goodsRegisterId = "";
    private String goodsDescribe = "";
    /**
     * Parsed with optDouble, so a missing or unreadable price becomes 0.
     */
    private double goodsPrice;
    private String goodsDisPrice = "";
    private String goodsDisCurrency = "";
    private int type;

    public GoodsItem() {
    }

    /**
     * Sets six fields; the discount price, its currency and type keep their defaults ("", "" and
     * 0).
     */
    public GoodsItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId,
                     String goodsDescribe, double goodsPrice) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsDescribe = goodsDescribe;
        this.goodsPrice = goodsPrice;
    }

    /**
     * optString gives "" and optInt gives 0 for a missing key, so {"goods_id":"g1"} yields an item
     * whose id is "g1", whose price is 0 and whose other text fields are "".
     */
    public static GoodsItem fromJson(JSONObject json) {
        GoodsItem item = new GoodsItem();
        item.goodsName = json.optString("goods_name");
        item.goodsNumber = json.optString("goods_number");
        item.goodsId = json.optString("goods_id");
        item.goodsRegisterId = json.optString("goods_register_id");
        item.goodsDescribe = json.optString("goods_describe");
        item.goodsPrice = json.optDouble("goods_price", 0);
        item.goodsDisPrice = json.optString("goods_dis_price");
        item.goodsDisCurrency = json.optString("goods_dis_currency");
        item.type = json.optInt("type");
        return item;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("goods_name", goodsName);
        json.put("goods_number", goodsNumber);
        json.put("goods_id", goodsId);
        json.put("goods_register_id", goodsRegisterId);
        json.put("goods_describe", goodsDescribe);
        // org.json refuses a NaN or infinite double with a JSONException, which is one reason
        // toJson declares it.
        json.put("goods_price", goodsPrice);
        json.put("goods_dis_price", goodsDisPrice);
        json.put("goods_dis_currency", goodsDisCurrency);
        json.put("type", type);
        return json;
    }

    public String getGoodsName() { return goodsName; }
    public String getGoodsNumber() { return goodsNumber; }
    public void setGoodsNumber(String goodsNumber) { this.goodsNumber = goodsNumber; }
    public String getGoodsId() { return goodsId; }
    public String getGoodsRegisterId() { return goodsRegisterId; }
    public String getGoodsDescribe() { return goodsDescribe; }
    public double getGoodsPrice() { return goodsPrice; }
    public void setGoodsDisPrice(String goodsDisPrice) { this.goodsDisPrice = goodsDisPrice; }
    public void setGoodsDisCurrency(String goodsDisCurrency) { this.goodsDisCurrency = goodsDisCurrency; }
}
