/* Stand-in for the Qiniu cloud storage client (com.qiniu.android.storage.UpCompletionHandler):
 * told once when an upload ends, on the main thread. */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
