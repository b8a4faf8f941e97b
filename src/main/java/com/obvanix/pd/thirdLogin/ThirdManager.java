package com.obvanix.pd.thirdLogin;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Joins the binding page and the third-party login in progress: the page registers itself, and
 * hands every activity result here, which passes it on to the provider whose Bind is running.
 */
public class ThirdManager {
    private static ThirdManager sInstance;

    private ThirdLoginApi mCurrentApi;

    public static synchronized ThirdManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdManager();
        }
        return sInstance;
    }

    /** A new binding page: no provider is in progress yet. */
    public void initThirdOnFragment(Fragment fragment) {
        mCurrentApi = null;
    }

    void setCurrentApi(ThirdLoginApi api) {
        mCurrentApi = api;
    }

    public void onFragmentResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        ThirdLoginApi api = mCurrentApi;
        if (api != null) {
            api.onActivityResult(fragment, requestCode, resultCode, data);
        }
    }
}
