package com.obvanix.sdk.game.platform.bean;

/**
 * One product of the list that result 800 delivers, as the game shell keeps it.
 */
public class Goods {
    private String goodsName;
    private String goodsNumber;
    private String goodsId;
    private String goodsRegisterId;
    private String goodsDescribe;
    private double goodsPrice;

    public Goods(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, String goodsDescribe, double goodsPrice) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsDescribe = goodsDescribe;
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public String getGoodsDescribe() {
        return goodsDescribe;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }
}
