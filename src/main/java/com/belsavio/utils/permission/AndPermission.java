package com.belsavio.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belsavio.utils.permission.target.AppActivityTarget;

import java.util.List;

/**
 * Entry of the permission library: checks, requests and the default dialogs.
 */
public class AndPermission {

    private AndPermission() {
    }

    /**
     * True when at least one of the denied permissions will no longer be asked for by the system
     * (denied with "don't ask again").
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || deniedPermissions == null) {
            return false;
        }
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A SettingDialog whose positive button opens this app's settings page with requestCode.
     */
    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, new SettingExecutor(new AppActivityTarget(activity), requestCode));
    }

    public static RationaleDialog rationaleDialog(Context context, Rationale rationale) {
        return new RationaleDialog(context, rationale);
    }

    /**
     * True when every permission is granted; always true below Android 6.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Request with(Activity activity) {
        return new DefaultRequest(activity);
    }
}
