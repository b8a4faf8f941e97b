/* Stand-in for the Qiniu cloud storage client (com.qiniu.android.http.dns.Dns): a custom resolver
 * for Configuration.Builder.dns. Plain: the local bucket folder is not looked up. */
package com.qiniu.android.http.dns;

public interface Dns {
}
