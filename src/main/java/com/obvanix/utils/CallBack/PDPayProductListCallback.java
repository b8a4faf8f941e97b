package com.obvanix.utils.CallBack;

import org.json.JSONObject;

/**
 * Receives the store prices of a product list.
 */
public interface PDPayProductListCallback {

    /**
     * prices: {"register id": {"goods_dis_price": "4.99", "goods_dis_currency": "USD"}, ...}, one
     * entry for each id the store knows.
     */
    void onSuccess(JSONObject prices);

    void onFailed(String msg);
}
