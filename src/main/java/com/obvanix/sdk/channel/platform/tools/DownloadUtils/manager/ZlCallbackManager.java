/*
 * Fans download events out to the listeners registered for each download URL. addListener files a
 * listener under a URL in one shared map. Each on... method looks up the list for the event's
 * ZlDownloadAppInfo URL and calls every listener in it on the calling thread.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of each download URL and hands every event to those of the event's URL.
 */
public class ZlCallbackManager {

    /**
     * Created on the first getInstance call; that method is synchronized so two threads cannot
     * create two instances.
     */
    private static ZlCallbackManager sInstance;
    /**
     * Maps a URL to its listeners. Copy-on-write lists let an event loop run while another thread
     * adds a listener.
     */
    private final Map<String, List<ZlDownloadListener>> mListeners = new ConcurrentHashMap<>();

    private ZlCallbackManager() {
    }

    public static synchronized ZlCallbackManager getInstance() {
        if (sInstance == null) {
            sInstance = new ZlCallbackManager();
        }
        return sInstance;
    }

    public void addListener(String url, ZlDownloadListener listener) {
        // A null URL or listener is ignored, and the same listener object is added only once under
        // a given URL.
        if (url == null || listener == null) {
            return;
        }
        List<ZlDownloadListener> list = mListeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mListeners.put(url, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private List<ZlDownloadListener> listenersOf(ZlDownloadAppInfo info) {
        // Events with no info, no URL or no registered listeners get an empty list, so the loops
        // below do nothing.
        List<ZlDownloadListener> list = info == null || info.getDownload_url() == null
                ? null : mListeners.get(info.getDownload_url());
        return list == null ? new CopyOnWriteArrayList<ZlDownloadListener>() : list;
    }

    public void onDownloadWaiting(ZlDownloadAppInfo info) {
        for (ZlDownloadListener l : listenersOf(info)) {
            l.onDownloadWaiting(info);
        }
    }

    public void onDownloadPause(ZlDownloadAppInfo info) {
        for (ZlDownloadListener l : listenersOf(info)) {
            l.onDownloadPaused(info);
        }
    }

    public void onDownloadResume(ZlDownloadAppInfo info) {
        for (ZlDownloadListener l : listenersOf(info)) {
            // The boolean each listener returns is not used.
            l.onDownloadResume(info);
        }
    }

    public void onDownloadSuccess(ZlDownloadAppInfo info) {
        for (ZlDownloadListener l : listenersOf(info)) {
            l.onDownloadSuccess(info);
        }
    }

    public void onDownloadFailed(ZlDownloadAppInfo info, String errorInfo) {
        for (ZlDownloadListener l : listenersOf(info)) {
            l.onDownloadFailed(info, errorInfo);
        }
    }

    public void onDownloading(ZlDownloadAppInfo info, ZlProgressInfo progressInfo) {
        for (ZlDownloadListener l : listenersOf(info)) {
            l.onDownloading(info, progressInfo);
        }
    }
}
