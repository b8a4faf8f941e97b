/*
 * Downloads a file over HTTP for each ZlDownloadAppInfo, keyed by its URL, and keeps its progress
 * so it can go on later. doInit merges the stored record into the caller's object. doDownload
 * marks the download waiting, registers a DownloadTask in mTasks and queues it. doPause only sets
 * that task's flag, which the read loop checks between chunks. DownloadTask writes into
 * getDownloadFile through a RandomAccessFile, saves the written count through ZlDownloadDBDao, and
 * deletes the thread row once the whole range is written.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadThreadInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBDao;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInitListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads one at a time on a worker thread. Each download has one thread row in
 * pd_sdk_download.db holding its byte range and how much of it is written; a paused or broken
 * download goes on from there with an HTTP Range request. Events reach the listener on the main
 * thread.
 */
public class ZlDownloadManager {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_FAILED = 5;
    /** Running. The database stores it as STATUS_PAUSED, which is what it is after a restart. */
    public static final int STATUS_DOWNLOADING = 8;

    private static final String DOWNLOAD_DIR = "GameAdventure/download";
    /**
     * Minimum gap between progress saves inside the read loop; the last chunk is saved regardless.
     */
    private static final long SAVE_INTERVAL_MS = 200;

    private static ZlLogger mZlLogger = new ZlLogger(ZlDownloadManager.class.getSimpleName());
    private Context mContext;
    private ZlDownloadListener mListener;
    private ZlDownloadDBDao mDao;
    /**
     * Every listener call is posted here, so it runs on the main looper whichever thread raised
     * it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so queued tasks run in order and only one transfer runs at a time.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Maps a URL to its latest task; used to refuse a second start and to find the task doPause
     * should flag.
     */
    private Map<String, DownloadTask> mTasks = new ConcurrentHashMap<>();

    public ZlDownloadManager(Context context, ZlDownloadListener listener) {
        // Keeps the application context when there is one, so the manager does not hold on to an
        // Activity.
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mListener = listener;
        this.mDao = ZlDownloadDBDao.getInstance(mContext);
    }

    /**
     * Loads the stored state of the download into downloadAppInfo, or stores a new record for it.
     */
    public void doInit(ZlDownloadAppInfo downloadAppInfo, ZlDownloadInitListener initListener) {
        // With null info or an empty URL, nothing is loaded and initListener is not called.
        if (downloadAppInfo == null || TextUtils.isEmpty(downloadAppInfo.getDownload_url())) {
            return;
        }
        String url = downloadAppInfo.getDownload_url();
        // For a known URL, only the id, status and written size are copied from the stored row;
        // the caller's update fields stay as given.
        if (mDao.isDownloadAppInfoExist(url)) {
            ZlDownloadAppInfo stored = mDao.getDownloadAppInfoByUrl(url);
            downloadAppInfo.setApp_id(stored.getApp_id());
            downloadAppInfo.setDownloadStatus(stored.getDownloadStatus());
            downloadAppInfo.setCompleteSize(stored.getCompleteSize());
        } else {
            // A new URL starts at STATUS_NONE with 0 bytes and is stored before the listener hears
            // of it.
            downloadAppInfo.setDownloadStatus(STATUS_NONE);
            downloadAppInfo.setCompleteSize(0);
            mDao.saveDownloadAppInfos(downloadAppInfo);
        }
        if (initListener != null) {
            initListener.onInitFinished(downloadAppInfo);
        }
    }

    /**
     * Queues the download. One that is already queued or running is left as it is.
     */
    public void doDownload(final ZlDownloadAppInfo downloadAppInfo) {
        if (downloadAppInfo == null || TextUtils.isEmpty(downloadAppInfo.getDownload_url())) {
            return;
        }
        String url = downloadAppInfo.getDownload_url();
        DownloadTask running = mTasks.get(url);
        // A task that exists and is not paused is queued or running, so a second call is ignored;
        // a paused task is replaced below.
        if (running != null && !running.paused) {
            mZlLogger.debugLog("already downloading: " + url);
            return;
        }
        // Stores the record first when doInit was never called for this URL, so setStatus has a
        // row to update.
        if (!mDao.isDownloadAppInfoExist(url)) {
            mDao.saveDownloadAppInfos(downloadAppInfo);
        }
        setStatus(downloadAppInfo, STATUS_WAITING);
        DownloadTask task = new DownloadTask(downloadAppInfo);
        // Replaces any paused task for the URL. When that older task finishes, remove(url, this)
        // fails for it, so the new task stays in the map.
        mTasks.put(url, task);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onDownloadWaiting(downloadAppInfo);
            }
        });
        // The waiting event is posted before the task is queued, so the main thread handles it
        // before any progress the worker posts.
        mExecutor.execute(task);
    }

    /**
     * Asks the running or queued download to stop; its position stays in the database.
     */
    public void doPause(ZlDownloadAppInfo downloadAppInfo) {
        if (downloadAppInfo == null || downloadAppInfo.getDownload_url() == null) {
            return;
        }
        // With no task (never queued or already finished), nothing happens and no event is sent.
        DownloadTask task = mTasks.get(downloadAppInfo.getDownload_url());
        if (task != null) {
            // A queued task sees the flag at the start of run and a running one after the chunk in
            // hand; either then posts onDownloadPaused.
            task.paused = true;
        }
    }

    /**
     * Goes on with a paused download from the position stored in the database.
     */
    public void doResume(final ZlDownloadAppInfo downloadAppInfo) {
        if (downloadAppInfo == null) {
            return;
        }
        // The resume event is posted before doDownload checks anything, so it is sent even when a
        // task is already running.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onDownloadResume(downloadAppInfo);
            }
        });
        doDownload(downloadAppInfo);
    }

    /**
     * Hands the downloaded APK to the package installer.
     */
    public void doInstall(ZlDownloadAppInfo downloadAppInfo) {
        // Uses the same path rule as the download, so it finds the file only if the URL is
        // unchanged.
        File file = getDownloadFile(mContext, downloadAppInfo);
        if (!file.exists()) {
            mZlLogger.debugLog("nothing to install: " + file);
            return;
        }
        try {
            // The authority must match a FileProvider declared by the host app; getUriForFile
            // throws for a path that provider does not cover, and that exception is caught below.
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".myfileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the start comes from the application context; the read
            // grant lets the installer open the content Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        } catch (Exception e) {
            mZlLogger.debugLog("install failed: " + e);
        }
    }

    /**
     * The file a download is written to: the last path segment of its URL in
     * GameAdventure/download under the app's (external) files folder.
     */
    public static File getDownloadFile(Context context, ZlDownloadAppInfo downloadAppInfo) {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal files
        // is the fallback.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, DOWNLOAD_DIR);
        // mkdirs also returns false when the folder already exists, so its result is not used.
        dir.mkdirs();
        String name = Uri.parse(downloadAppInfo.getDownload_url()).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = TextUtils.isEmpty(downloadAppInfo.getApp_name())
                    ? String.valueOf(downloadAppInfo.getDownload_url().hashCode()) : downloadAppInfo.getApp_name();
        }
        return new File(dir, name);
    }

    /**
     * Keeps the object and its database row in step; every status change in this class goes
     * through here.
     */
    private void setStatus(ZlDownloadAppInfo downloadAppInfo, int status) {
        downloadAppInfo.setDownloadStatus(status);
        mDao.updateDownloadAppInfo(downloadAppInfo);
    }

    private class DownloadTask implements Runnable {
        private final ZlDownloadAppInfo info;
        /**
         * Written from the caller's thread by doPause and read by the worker, hence volatile.
         */
        volatile boolean paused;

        DownloadTask(ZlDownloadAppInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            String url = info.getDownload_url();
            try {
                // Paused while still in the queue, so no connection is opened.
                if (paused) {
                    onPaused();
                    return;
                }
                setStatus(info, STATUS_DOWNLOADING);
                download(url);
            } catch (Exception e) {
                mZlLogger.debugLog("download failed: " + url + " " + e);
                setStatus(info, STATUS_FAILED);
                final String error = e.getMessage() == null ? e.toString() : e.getMessage();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDownloadFailed(info, error);
                    }
                });
            } finally {
                // The two-argument remove drops the entry only if it still maps to this task, so a
                // newer task for the same URL is kept.
                mTasks.remove(url, this);
            }
        }

        private void download(String url) throws IOException {
            File file = getDownloadFile(mContext, info);
            List<ZlDownloadThreadInfo> threads = mDao.getDownloadThreadInfos(url);
            // Only the first row is used: each download is a single range from startPos to endPos.
            ZlDownloadThreadInfo thread = threads.isEmpty() ? null : threads.get(0);
            // Example: a stored row says 400 bytes are written but the file was deleted; the row
            // is removed and the download starts again at byte 0.
            if (thread != null && !file.exists()) {
                // the part written before is gone: start again
                mDao.delDownloadThreadInfoByUrl(url);
                thread = null;
            }
            int completed = thread == null ? 0 : thread.getCompeleteSize();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds; a timeout throws and run marks the
            // download failed.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (thread != null) {
                // Example: startPos 0, endPos 999 and 400 bytes written asks for "bytes=400-999",
                // the 600 bytes still missing.
                conn.setRequestProperty("Range", "bytes=" + (thread.getStartPos() + completed) + "-" + thread.getEndPos());
            }
            InputStream in = null;
            RandomAccessFile raf = null;
            try {
                int code = conn.getResponseCode();
                // A fresh start needs a full 200 response whose length sets the range; the new row
                // is saved before any byte is written.
                if (thread == null) {
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code);
                    }
                    int length = conn.getContentLength();
                    // getContentLength gives -1 when the server sends no length, or the length is
                    // too large for an int, and then no range can be stored.
                    if (length <= 0) {
                        throw new IOException("unknown size");
                    }
                    thread = new ZlDownloadThreadInfo(0, 0, length - 1, 0, url);
                    mDao.saveDownloadThreadInfos(Collections.singletonList(thread));
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                // endPos is inclusive: a 1000-byte file has the range 0..999 and a total of 1000.
                int total = thread.getEndPos() - thread.getStartPos() + 1;
                info.setApp_size(total);
                raf = new RandomAccessFile(file, "rw");
                // Seeks to where the next byte belongs, so a resumed download writes after what is
                // already in the file.
                raf.seek(thread.getStartPos() + completed);
                in = conn.getInputStream();
                byte[] buffer = new byte[4096];
                // Starting at 0 makes the first chunk always save, since now minus 0 is far over
                // 200 ms.
                long lastSave = 0;
                int n;
                // Stops on pause, on a full range or at the end of the stream. Pause is checked
                // once per chunk, so a chunk already being read is still written.
                while (!paused && completed < total && (n = in.read(buffer)) != -1) {
                    raf.write(buffer, 0, n);
                    completed += n;
                    long now = System.currentTimeMillis();
                    // Saves and reports at most every 200 ms, plus always on the last chunk, so
                    // stored progress stays close without a database write per chunk.
                    if (now - lastSave >= SAVE_INTERVAL_MS || completed >= total) {
                        lastSave = now;
                        mDao.updateDownloadThreadInfo(thread.getThreadId(), completed, url);
                        info.setCompleteSize(completed);
                        final ZlProgressInfo progress = new ZlProgressInfo(completed, total);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDownloading(info, progress);
                            }
                        });
                    }
                }
                // Saves the exact count once more, since the loop may have stopped between timed
                // saves.
                mDao.updateDownloadThreadInfo(thread.getThreadId(), completed, url);
                info.setCompleteSize(completed);
                // On completion the status becomes success and the row is deleted, so a later
                // doDownload of the same URL starts again from byte 0.
                if (completed >= total) {
                    setStatus(info, STATUS_SUCCESS);
                    mDao.delDownloadThreadInfoByUrl(url);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDownloadSuccess(info);
                        }
                    });
                } else if (paused) {
                    onPaused();
                } else {
                    // The stream ended early without a pause. This throws so run marks the
                    // download failed, and the saved count lets a later doDownload resume.
                    throw new IOException("connection closed at " + completed + " of " + total);
                }
            } finally {
                // Closed in finally, so a thrown IOException still releases the file and the
                // connection.
                if (in != null) {
                    in.close();
                }
                if (raf != null) {
                    raf.close();
                }
                conn.disconnect();
            }
        }

        /**
         * Used both for a pause seen before the transfer and for one seen in the read loop.
         */
        private void onPaused() {
            setStatus(info, STATUS_PAUSED);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDownloadPaused(info);
                }
            });
        }
    }
}
