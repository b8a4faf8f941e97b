/*
 * Turns raw response bodies into results on the worker thread. The product-list body goes through
 * DesUtil and is then built into a GoodsList. Every other action's body comes back as the
 * unchanged string.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.tools.DesUtil;

public class ResultParserImpl implements ResultParser {


    @Override
    public Object parserResultInWorkThread(Object action, String header, String needParserResult) {
        switch ((NetworkAction) action) {
            case PRODUCT_LIST:
                needParserResult = DesUtil.getPdxvReceiveString(needParserResult);
                return new GoodsList(GoodsList.toJsonBean(needParserResult));
            default:
                return needParserResult;
        }
    }
}
