/* Stand-in for the Qiniu cloud storage client (com.qiniu.android.common.AutoZone): the region
 * picked from the token. Plain: one local bucket folder, see UploadManager. */
package com.qiniu.android.common;

public final class AutoZone extends Zone {
    public static final AutoZone autoZone = new AutoZone();
}
