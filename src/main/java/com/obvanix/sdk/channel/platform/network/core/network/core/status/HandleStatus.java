package com.obvanix.sdk.channel.platform.network.core.network.core.status;

/**
 * The state of the requests of one description (shared by all of them): how many are running.
 */
public class HandleStatus {

    private final Object particular;
    private int running;

    public HandleStatus(Object particular) {
        this.particular = particular;
    }

    public Object getParticular() {
        return particular;
    }

    public synchronized boolean isRunning() {
        return running > 0;
    }

    public synchronized void start() {
        running++;
    }

    public synchronized void end() {
        if (running > 0) {
            running--;
        }
    }
}
