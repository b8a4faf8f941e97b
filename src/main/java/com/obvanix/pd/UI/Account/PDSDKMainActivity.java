package com.obvanix.pd.UI.Account;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.jp.Account.PDSDKBindGuestFragment;
import com.obvanix.utils.PDUtils.ResourcesUtil;

/**
 * Host of the account dialogs. Started with the extra "bind_guest_type" (bind_fb, bind_google,
 * bind_twitter, bind_line or bind_naver) it shows PDSDKBindGuestFragment, which finishes this
 * activity when the binding ends.
 */
public class PDSDKMainActivity extends FragmentActivity {
    public static final String EXTRA_BIND_GUEST_TYPE = "bind_guest_type";
    public static final String TAG_BIND_GUEST = "pd_sdk_bind_guest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored dialogs look resources and the account up while super.onCreate runs.
        ResourcesUtil.init(this);
        PDDBManager.getInstance().init(this);
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (savedInstanceState == null && extras != null && extras.containsKey(EXTRA_BIND_GUEST_TYPE)) {
            PDSDKBindGuestFragment.newInstance(extras).show(getSupportFragmentManager(), TAG_BIND_GUEST);
        }
    }
}
