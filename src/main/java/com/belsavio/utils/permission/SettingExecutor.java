package com.belsavio.utils.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.belsavio.utils.permission.target.Target;

/**
 * Opens the app's page in the system settings; the result comes back with the request code.
 */
class SettingExecutor implements SettingService {
    private Target target;
    private int mRequestCode;

    SettingExecutor(Target target, int requestCode) {
        this.target = target;
        this.mRequestCode = requestCode;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", target.getContext().getPackageName(), null));
        target.startActivityForResult(intent, mRequestCode);
    }

    @Override
    public void cancel() {
    }
}
