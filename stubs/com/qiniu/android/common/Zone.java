/* Stand-in for the Qiniu cloud storage client (com.qiniu.android.common.Zone): the region an upload
 * goes to. Plain: the local bucket folder of UploadManager has no regions. */
package com.qiniu.android.common;

public abstract class Zone {
}
