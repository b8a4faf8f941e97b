/*
 * Row for one download's byte range. startPos and endPos are inclusive, so the size is endPos -
 * startPos + 1, and compeleteSize counts from startPos. ZlDownloadManager makes one with id 0
 * covering 0..length-1 and resumes at startPos + compeleteSize.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean;

/**
 * One download thread's byte range [startPos, endPos] and how many bytes of it are written.
 */
public class ZlDownloadThreadInfo {

    private int threadId;
    private int startPos;
    private int endPos;
    private int compeleteSize;
    private String url;

    public ZlDownloadThreadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.url = url;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public int getCompeleteSize() {
        return compeleteSize;
    }

    public String getUrl() {
        return url;
    }
}
