/*
 * Asks the server whether a newer app version exists and, if it does, shows an update dialog the
 * user cannot cancel. checkUpdate needs InstanceCore's config and sends the app's version name.
 * The reply goes to showUpdate, which copies the reply's data into a ZlDownloadAppInfo and hands
 * it to the chosen dialog in a Bundle. The activity of the last check is kept so that
 * onExitThisApp can finish it before the process ends.
 */
package com.obvanix.sdk.channel.platform.ui.Update;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.PDSDKUpdateHtmlFragment;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.PDSDKUpdateUrlFragment;

import org.json.JSONObject;

/**
 * Asks the version server (GET_NEW_VERSION) whether a newer app version exists and, if one does,
 * shows the update dialog: the asset page (PDSDKUpdateHtmlFragment) when the server's update_type
 * is "html", else the native one (PDSDKUpdateUrlFragment).
 */
public class PDPlatformUpdateManager {

    public static final String UPDATE_DIALOG_TAG = "pd_platform_update";
    private static PDPlatformUpdateManager sInstance;
    private Activity mActivity;

    private PDPlatformUpdateManager() {
    }

    public static synchronized PDPlatformUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new PDPlatformUpdateManager();
        }
        return sInstance;
    }

    public void checkUpdate(final Activity activity) {
        // Stored before the request is sent, so onExitThisApp can finish this activity even while
        // the reply is still pending.
        mActivity = activity;
        PlatformConfig config = InstanceCore.getConfig();
        if (config == null) {
            PlatformLog.e("update check without config");
            return;
        }
        NetworkPlatform.getInstance().requestNewVersion(config.getAppVersionName(), new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] returnParams, HandleStatus status, String result) {
                // The reply uses the activity this call was given. A later checkUpdate changes
                // mActivity but not the host of this dialog.
                showUpdate(activity, result);
            }

            @Override
            public void onHandlerError(Object[] returnParams, HandleStatus status, String message, HandleError error) {
                PlatformLog.e("update check failed: " + message);
            }

            @Override
            public void onHandlerFinish(Object[] returnParams, HandleStatus status) {
            }
        });
    }

    private void showUpdate(Activity activity, String result) {
        JSONObject data;
        try {
            JSONObject reply = new JSONObject(result);
            // Only status 1 counts as an answer. Any other status leaves data null, which reads
            // below as "no newer version".
            data = reply.optInt("status") == 1 ? reply.optJSONObject("data") : null;
        } catch (Exception e) {
            PlatformLog.e("update reply is not JSON");
            return;
        }
        // Data without a download_url also means no update, so nothing is shown.
        if (data == null || TextUtils.isEmpty(data.optString("download_url"))) {
            PlatformLog.d("no newer version");
            return;
        }
        // The update is dropped, not shown, when the activity is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        ZlDownloadAppInfo info = new ZlDownloadAppInfo();
        // optInt and optString give 0 and "" for missing keys, so an absent field becomes zero or
        // empty instead of throwing.
        info.setApp_id(data.optInt("app_id"));
        info.setApp_name(data.optString("app_name"));
        info.setApp_size(data.optInt("app_size"));
        info.setDownload_url(data.optString("download_url"));
        info.setApp_new_version(data.optString("app_new_version"));
        info.setUpdate_title(data.optString("update_title"));
        info.setUpdate_description(data.optString("update_description"));
        info.setUpdate_level(data.optInt("update_level"));
        info.setPackage_id(data.optString("package_id"));
        Bundle bundle = new Bundle();
        // The info travels under this key to whichever of the two dialogs is chosen below.
        bundle.putSerializable("DownloadAppInfo", info);
        // Any update_type other than "html", including a missing one, picks the native dialog.
        DialogFragment dialog = "html".equals(data.optString("update_type"))
                ? PDSDKUpdateHtmlFragment.newInstance(bundle) : PDSDKUpdateUrlFragment.newInstance(bundle);
        // Not cancelable, so back presses and outside taps do not dismiss it.
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), UPDATE_DIALOG_TAG);
    }

    /**
     * The user turned down a forced update: the game closes.
     */
    public void onExitThisApp() {
        if (mActivity != null) {
            mActivity.finish();
        }
        // Killing its own pid ends the whole process right after the activity is finished.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
