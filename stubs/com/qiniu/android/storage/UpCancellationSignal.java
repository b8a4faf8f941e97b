/* Stand-in for the Qiniu cloud storage client (com.qiniu.android.storage.UpCancellationSignal):
 * asked before each chunk whether the upload should stop. */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
