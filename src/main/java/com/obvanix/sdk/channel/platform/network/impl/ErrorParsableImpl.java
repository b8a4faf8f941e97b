/*
 * Maps the fixed error codes -10000 through -10006 to a Chinese message for users and an English
 * tag for logs. It passes response bodies through unchanged. The message and log methods each look
 * their code up in a matching private switch and return null for any other code. The work-thread
 * methods return the raw body and a code of 0 for every input.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;

public class ErrorParsableImpl implements ErrorParsable {

    @Override
    public String errorMessageParser(Object action, String header, int errorCode) {

        // A code outside -10000..-10006, such as 404, gives null here, and that null is what the
        // method returns.
        String errorStr = getCommonMessage(errorCode);
        if (null == errorStr) {
            // no action-specific messages
            NetworkAction networkAction = (NetworkAction) action;
        }

        return errorStr;
    }

    @Override
    public String errorLogParser(Object action, String header, int errorCode) {

        String errorLog = getCommonLog(errorCode);
        if (null == errorLog) {
            // no action-specific logs
            NetworkAction networkAction = (NetworkAction) action;
        }

        return errorLog;
    }

    @Override
    public Object parserResultInWorkThread(Object action, String header,
                                           String needParserResult) {
        // The body comes back exactly as given, so the caller gets the unparsed string.
        return needParserResult;
    }

    @Override
    public int parserCodeInWorkThread(Object action, String header,
                                      String needParserResult) {
        // Every response reports code 0, whatever its content.
        return 0;
    }

    /**
     * The codes here match getCommonLog case by case, so each known code has both a message and a
     * log tag. A new code has to be added to both switches to keep them paired.
     */
    private String getCommonMessage(int errorCode) {
        String errorStr = null;
        switch (errorCode) {
            case -10000:
                errorStr = "未知错误";
                break;

            case -10001:
                errorStr = "网络请求权限异常";
                break;

            case -10002:
                errorStr = "服务器错误";
                break;

            case -10003:
                errorStr = "网络异常，请检查网络连接";
                break;

            case -10004:
                errorStr = "数据解析异常";
                break;

            case -10005:
                errorStr = "连接超时，请检查网络连接";
                break;

            case -10006:
                errorStr = "连接异常，请检查网络连接";
                break;

            default:
                break;
        }
        return errorStr;
    }

    /**
     * For an unknown code, such as -9999, the switch falls to default and errorLog stays null.
     */
    private String getCommonLog(int errorCode) {
        String errorLog = null;
        switch (errorCode) {
            case -10000:
                errorLog = "ERROR_UN_KNOW";
                break;

            case -10001:
                errorLog = "ERROR_AUTH_FAILURE";
                break;

            case -10002:
                errorLog = "ERROR_SERVER";
                break;

            case -10003:
                errorLog = "ERROR_NETWORK";
                break;

            case -10004:
                errorLog = "ERROR_PARSE";
                break;

            case -10005:
                errorLog = "ERROR_TIMEOUT";
                break;

            case -10006:
                errorLog = "ERROR_CONNECT";
                break;

            default:
                break;
        }
        return errorLog;
    }
}
