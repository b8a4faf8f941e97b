package com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean;

/**
 * Progress of a running download: bytes written so far and the whole size.
 */
public class ZlProgressInfo {

    private int completeSize;
    private int totalSize;

    public ZlProgressInfo(int completeSize, int totalSize) {
        this.completeSize = completeSize;
        this.totalSize = totalSize;
    }

    public int getCompleteSize() {
        return completeSize;
    }

    public int getTotalSize() {
        return totalSize;
    }
}
