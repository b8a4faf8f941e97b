package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * One purchase: the store's product id (register id) and the platform order id (callback info).
 */
public class PDPayItem implements Serializable {

    private String goodsRegisterId;
    private String callbackInfo;

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public void setGoodsRegisterId(String goodsRegisterId) {
        this.goodsRegisterId = goodsRegisterId;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }
}
