/*
 * A process-wide entry point for app downloads. Commands such as init, download, pause, resume and
 * install are forwarded unchanged to one ZlDownloadManager, which is built with this object as its
 * ZlDownloadListener. Events that the manager reports come back through the listener methods below
 * and are passed on to the shared ZlCallbackManager. Callers add their own listeners there with
 * registListener, keyed by the app's download URL. A caller registers first and then drives each
 * download through the do* methods.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInitListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager.ZlCallbackManager;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager.ZlDownloadManager;

public class ZlDownloader implements ZlDownloadListener {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ZlDownloader sInstance;
    private Context mContext;
    private ZlDownloadManager mDownloadManager;
    private ZlCallbackManager mCallbackManager;

    private ZlDownloader(Context context) {
        super();
        // Keeps the application context when one exists, so the singleton does not hold on to an
        // Activity; otherwise it falls back to the given context.
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Passing this as the listener routes every event the manager raises through the relay
        // methods below.
        this.mDownloadManager = new ZlDownloadManager(context, this);
        this.mCallbackManager = ZlCallbackManager.getInstance();
    }

    /**
     * Only the application context of the first call's context is kept. Contexts passed on later
     * calls are ignored.
     */
    public static synchronized ZlDownloader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZlDownloader(context);
        }
        return sInstance;
    }

    public void doInit(ZlDownloadAppInfo downloadAppInfo, ZlDownloadInitListener initListener) {
        if (mDownloadManager != null) {
            mDownloadManager.doInit(downloadAppInfo, initListener);
        }
    }

    /**
     * Listeners are keyed by getDownload_url(), so the URL given here is the key used to group
     * listeners for this download. downloadAppInfo must not be null.
     */
    public void registListener(ZlDownloadAppInfo downloadAppInfo, ZlDownloadListener downloadListener) {
        if (mCallbackManager != null) {
            mCallbackManager.addListener(downloadAppInfo.getDownload_url(), downloadListener);
        }
    }

    public void doDownload(ZlDownloadAppInfo downloadAppInfo) {
        if (mDownloadManager != null) {
            mDownloadManager.doDownload(downloadAppInfo);
        }
    }

    public void doPause(ZlDownloadAppInfo downloadAppInfo) {
        if (mDownloadManager != null) {
            mDownloadManager.doPause(downloadAppInfo);
        }
    }

    public void doResume(ZlDownloadAppInfo downloadAppInfo) {
        if (mDownloadManager != null) {
            mDownloadManager.doResume(downloadAppInfo);
        }
    }

    public void doInstall(ZlDownloadAppInfo downloadAppInfo) {
        if (mDownloadManager != null) {
            mDownloadManager.doInstall(downloadAppInfo);
        }
    }

    /**
     * Each listener method only relays the event to the callback manager. The pause event is
     * forwarded to onDownloadPause.
     */
    @Override
    public void onDownloadWaiting(ZlDownloadAppInfo downloadAppInfo) {
        if (mCallbackManager != null) {
            mCallbackManager.onDownloadWaiting(downloadAppInfo);
        }
    }

    @Override
    public void onDownloadPaused(ZlDownloadAppInfo downloadAppInfo) {
        if (mCallbackManager != null) {
            mCallbackManager.onDownloadPause(downloadAppInfo);
        }
    }

    /**
     * Always returns false, whatever the callback manager does with the event.
     */
    @Override
    public boolean onDownloadResume(ZlDownloadAppInfo downloadAppInfo) {
        if (mCallbackManager != null) {
            mCallbackManager.onDownloadResume(downloadAppInfo);
        }
        return false;
    }

    @Override
    public void onDownloadSuccess(ZlDownloadAppInfo downloadAppInfo) {
        if (mCallbackManager != null) {
            mCallbackManager.onDownloadSuccess(downloadAppInfo);
        }
    }

    @Override
    public void onDownloadFailed(ZlDownloadAppInfo downloadAppInfo, String errorInfo) {
        if (mCallbackManager != null) {
            mCallbackManager.onDownloadFailed(downloadAppInfo, errorInfo);
        }
    }

    @Override
    public void onDownloading(ZlDownloadAppInfo downloadAppInfo, ZlProgressInfo progressInfo) {
        if (mCallbackManager != null) {
            mCallbackManager.onDownloading(downloadAppInfo, progressInfo);
        }
    }
}
