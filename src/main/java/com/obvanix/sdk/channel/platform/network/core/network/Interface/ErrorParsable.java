package com.obvanix.sdk.channel.platform.network.core.network.Interface;

/**
 * Reads the business code of a response (0 = no error) and gives the texts of error codes.
 */
public interface ErrorParsable {

    String errorMessageParser(Object action, String header, int errorCode);

    String errorLogParser(Object action, String header, int errorCode);

    Object parserResultInWorkThread(Object action, String header, String needParserResult);

    int parserCodeInWorkThread(Object action, String header, String needParserResult);
}
