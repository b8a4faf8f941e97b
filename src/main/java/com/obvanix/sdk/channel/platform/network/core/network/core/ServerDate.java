package com.obvanix.sdk.channel.platform.network.core.network.core;

/**
 * The server clock, as the offset between the Date header of the last response and the local
 * clock.
 */
public class ServerDate {

    private static final ServerDate instance = new ServerDate();
    private volatile long offset;

    public static ServerDate getInstance() {
        return instance;
    }

    public void initialize() {
        offset = 0;
    }

    /** Called with a response's Date header (0 = none). */
    public void update(long serverTime) {
        if (serverTime > 0) {
            offset = serverTime - System.currentTimeMillis();
        }
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }
}
