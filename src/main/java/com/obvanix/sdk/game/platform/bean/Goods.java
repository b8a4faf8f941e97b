package com.obvanix.sdk.game.platform.bean;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;

/**
 * One product of the list that result 800 delivers, as the game shell keeps it.
 */
public class Goods extends GoodsItem {

    public Goods(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, String goodsDescribe, double goodsPrice) {
        super(goodsName, goodsNumber, goodsId, goodsRegisterId, goodsDescribe, goodsPrice);
    }
}
