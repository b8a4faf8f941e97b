/* Stand-in for the Qiniu cloud storage client (com.qiniu.android.storage.UpProgressHandler):
 * told the share of the file sent so far, on the main thread. */
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
