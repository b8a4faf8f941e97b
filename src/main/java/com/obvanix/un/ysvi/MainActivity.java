/*
 * Sets up DefaultActivity for this app. It supplies an SDKManager and asks for external storage
 * read and write permissions. It turns Google Pay off and in-app review on. OBB handling is on
 * only when the OBB_WORK metadata string equals "true".
 */
package com.obvanix.un.ysvi;

import android.Manifest;

import com.belsavio.game.DefaultActivity;
import com.belsavio.game.SDKInterface;
import com.belsavio.utils.Common;

public class MainActivity extends DefaultActivity {
    @Override
    public SDKInterface GetSDKManager() {
        return new SDKManager();
    }

    @Override
    public boolean GetObbFunction() {
        return Common.getInstance().getMetaDataString("OBB_WORK").equals("true");
    }

    @Override
    public String[] GetPermissions() {
        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    }

    @Override
    public boolean GetGooglePayFunction() {
        return false;
    }

    @Override
    public boolean GetInAppReviewFunction() {
        return true;
    }
}
