package com.obvanix.sdk.channel.platform.network.core.network.Interface;

/**
 * Turns a successful response body into the result handed to onHandlerResult. Runs on the
 * worker thread.
 */
public interface ResultParser {

    Object parserResultInWorkThread(Object action, String header, String needParserResult);
}
