package com.obvanix.sdk.channel.platform.network;

/*
 * 主要是跟服务器端的接口相关
 *
 */
public enum NetworkAction {

       /**
        * Constants name server interfaces; appending keeps existing ordinal() values, while
        * inserting or reordering shifts them for anything that stores or compares ordinals.
        */
       PRODUCT_LIST,// get products list
       VERIFY_LOGIN_RESULT,  //验证登录
       CREATE_ORDER_FROM_SERVER,  //从服务器创建订单
       VERIFY_ORDER,     //验证订单
       ORDER_LIST,          //输出所有订单
       HOST,     //host
       GET_FIRST_SCREEN,      //获取渠道首屏信息（比如协议链接数组等）
       PAY_NOTIFY,        //支付结果上传接口
       PAY_YYBBENFIT,             //应用宝返利接口
       HW_AUTH,        //华为渠道签到信息接口
       GET_NEW_VERSION,      //获取最新版本信息的接口
       VERIFY_LOGIN_RESULT_REAL,   //获取真实验证登录结果接口
       GET_BILLING_CONNECT,        //从服务器获取google play联网参数的接口
       CUSTOMER_SERVICE_LOGIN,     //客服系统登录接口
       GET_BILLING_KEY,            //从服务器获取google play billing key的接口
       PLATFORM_PROPERTY,             //获取平台属性的接口
       GET_CHANNELINFO,            //获取渠道号的接口
       GET_NOTICENODE,            //获取公告节点的接口
       PAY_LIMIT,      //获取支付限额的接口
       AAS_FROM_SERVER,      //向服务器获取AAS信息的接口
}
