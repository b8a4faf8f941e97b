package com.obvanix.sdk.channel.platform.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list (PRODUCT_LIST reply).
 */
public class GoodsList {
    private final List<GoodsItem> goodsList;

    public GoodsList(List<GoodsItem> goodsList) {
        this.goodsList = goodsList == null ? new ArrayList<GoodsItem>() : goodsList;
    }

    /**
     * Parses the decrypted reply: a JSON array of goods, or an object whose "data" holds that
     * array (as an array or as its text). Anything else is a parse error (the request fails).
     */
    public static List<GoodsItem> toJsonBean(String json) {
        List<GoodsItem> list = new ArrayList<>();
        try {
            JSONArray array;
            String text = json == null ? "" : json.trim();
            if (text.startsWith("[")) {
                array = new JSONArray(text);
            } else {
                Object data = new JSONObject(text).opt("data");
                if (data instanceof JSONArray) {
                    array = (JSONArray) data;
                } else if (data instanceof String) {
                    array = new JSONArray((String) data);
                } else {
                    throw new JSONException("no product data");
                }
            }
            for (int i = 0; i < array.length(); i++) {
                list.add(GoodsItem.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("unreadable product list", e);
        }
        return list;
    }

    public List<GoodsItem> getGoodsList() {
        return goodsList;
    }

    /** The goods as a JSON array text, the data of result 800. */
    public String toJsonString() throws JSONException {
        JSONArray array = new JSONArray();
        for (GoodsItem item : goodsList) {
            array.put(item.toJson());
        }
        return array.toString();
    }
}
