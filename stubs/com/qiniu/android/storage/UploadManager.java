/* Stand-in for the Qiniu cloud storage client (com.qiniu.android.storage.UploadManager), whose
 * servers these machines cannot reach. Plain: put() copies the file, chunk by chunk on the main
 * thread, into a local bucket folder (system property "qiniu.standin.bucket", else
 * <java.io.tmpdir>/qiniu-bucket) under its key, reports progress after each chunk, asks the cancel
 * signal before each chunk, and ends with a ResponseInfo. The token is not checked. As in the
 * client, the arguments are (file, key, token, ...). */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class UploadManager {
    private static final int CHUNK = 256 * 1024;

    private final Configuration config;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(String filePath, final String key, String token, final UpCompletionHandler complete,
                    UploadOptions options) {
        final UpProgressHandler progress = options == null ? null : options.progressHandler;
        final UpCancellationSignal cancel = options == null ? null : options.cancellationSignal;
        // A relative path is taken from "/", the working folder of an Android app process (the JVM's may differ).
        final File src = new File(filePath).isAbsolute() ? new File(filePath) : new File("/", filePath);
        String dir = System.getProperty("qiniu.standin.bucket",
                new File(System.getProperty("java.io.tmpdir"), "qiniu-bucket").getPath());
        final File dst = new File(dir, key);
        final File part = new File(dir, key + ".part");
        main.post(new Runnable() {
            long sent = 0;
            FileInputStream in;
            FileOutputStream out;

            @Override
            public void run() {
                try {
                    if (cancel != null && cancel.isCancelled()) {
                        close();
                        part.delete();
                        complete.complete(key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user"), null);
                        return;
                    }
                    if (in == null) {
                        in = new FileInputStream(src);
                        part.getParentFile().mkdirs();
                        out = new FileOutputStream(part);
                    }
                    byte[] buf = new byte[CHUNK];
                    int n = in.read(buf);
                    if (n > 0) {
                        out.write(buf, 0, n);
                        sent += n;
                    }
                    if (progress != null) {
                        progress.progress(key, src.length() == 0 ? 1.0 : (double) sent / src.length());
                    }
                    if (sent < src.length()) {
                        main.post(this);
                        return;
                    }
                    close();
                    if (!part.renameTo(dst)) {
                        throw new IOException("cannot store " + dst);
                    }
                    complete.complete(key, new ResponseInfo(200, null), new JSONObject().put("key", key));
                } catch (IOException | JSONException e) {
                    close();
                    part.delete();
                    complete.complete(key, new ResponseInfo(ResponseInfo.FileError, e.toString()), null);
                }
            }

            private void close() {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
            }
        });
    }
}
