package com.obvanix.sdk.channel.platform.network.core.network.core.error;

/**
 * An error of a request: the code (-10000...-10006 for transport errors, else the business code
 * read by ErrorParsable) with its message and log text.
 */
public class HandleError {

    public static final int ERROR_AUTH_FAILURE = -10001;
    public static final int ERROR_SERVER = -10002;
    public static final int ERROR_NETWORK = -10003;
    public static final int ERROR_PARSE = -10004;
    public static final int ERROR_TIMEOUT = -10005;
    public static final int ERROR_CONNECT = -10006;

    private final int code;
    private final String message;
    private final String log;

    public HandleError(int code, String message, String log) {
        this.code = code;
        this.message = message;
        this.log = log;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLog() {
        return log;
    }

    @Override
    public String toString() {
        return "HandleError{" + code + ", " + message + ", " + log + "}";
    }
}
