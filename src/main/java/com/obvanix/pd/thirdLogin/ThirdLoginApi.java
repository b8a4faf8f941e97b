/*
 * Holds the platform name, the account type to store and the sign-in request code that each
 * subclass passes in. Bind saves the caller's bundle and host activity in fields, and the later
 * result and server reply read them from there. Every subclass is a singleton, so one instance
 * carries a single bind at a time.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.httpResquest.PDResultConvertHttpRequest;
import com.obvanix.standin.thirdlogin.ProviderSignIn;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Binding a guest account to one provider: Bind(fragment, Bundle{token, userid}) signs in with
 * the provider, whose result comes back through ThirdManager; the provider's user id is then
 * bound on the account server. On success the stored account takes the provider's type. Either
 * way the host activity finishes at the end.
 */
public abstract class ThirdLoginApi {
    private final String mPlatform;
    private final String mAccountType;
    private final int mRequestCode;

    /**
     * The caller's Bundle; its "token" and "userid" strings go to the server as they are.
     */
    private Bundle mBindInfo;
    /**
     * The fragment's activity when Bind ran. It shows every message and is finished at each end.
     */
    private Activity mHost;

    protected ThirdLoginApi(String platform, String accountType, int requestCode) {
        mPlatform = platform;
        mAccountType = accountType;
        mRequestCode = requestCode;
    }

    /**
     * A second Bind before the result arrives overwrites mBindInfo and mHost.
     */
    public void Bind(Fragment fragment, Bundle bundle) {
        mBindInfo = bundle;
        mHost = fragment.getActivity();
        // Registered so the provider's result can be routed back to this instance.
        ThirdManager.getInstance().setCurrentApi(this);
        ProviderSignIn.signIn(fragment, mPlatform, mRequestCode);
    }

    /** The provider's sign-in result; other request codes are not this provider's. */
    void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Only the code passed to the constructor is handled, which keeps providers apart.
        if (requestCode != mRequestCode) {
            return;
        }
        // Clears the registration made in Bind once this provider's result has arrived.
        ThirdManager.getInstance().setCurrentApi(null);
        String thirdId = ProviderSignIn.getUserId(resultCode, data);
        // An empty or null id, as from a cancelled sign-in, shows the cancel message and ends the
        // flow.
        if (TextUtils.isEmpty(thirdId)) {
            PDLog.d(mPlatform + " sign-in cancelled");
            PDPopMsg.showMsg(mHost, ResourcesUtil.getString("pd_sdk_bind_guest_cancel"));
            finishHost();
            return;
        }
        bindOnServer(thirdId);
    }

    /**
     * Sends the guest's token and userid together with the platform name and the provider's id.
     */
    private void bindOnServer(String thirdId) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("token", mBindInfo.getString("token"));
        body.put("userid", mBindInfo.getString("userid"));
        body.put("platform", mPlatform);
        body.put("thirdid", thirdId);
        PDResultConvertHttpRequest.PDDoPostEncryptAccountResult(mHost,
                PDHttpContants.getAccountDomain(PDHttpContants.PD_BIND_THIRD_URL), body,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int code, HttpMoudleBase result) {
                        // Rewrites only the type of the stored row. For example, with GoogleApi,
                        // {u1, t1, guest_acc_type} becomes {u1, t1, google_acc_type}. With no
                        // stored account, only the message and finish remain.
                        PdAccBean acc = PDDBManager.getInstance().getLoginAcc();
                        if (acc != null) {
                            acc.setAccountType(mAccountType);
                            PDDBManager.getInstance().saveLoginAcc(acc);
                        }
                        PDPopMsg.showMsg(mHost, ResourcesUtil.getString("pd_sdk_bind_guest_success"));
                        finishHost();
                    }

                    @Override
                    public void onFailed(int code, String msg, Object extra) {
                        PDLog.e(mPlatform + " bind failed: " + code + " " + msg);
                        PDPopMsg.showMsg(mHost, ResourcesUtil.getString("pd_sdk_bind_guest_failed"));
                        finishHost();
                    }
                });
    }

    /**
     * The null check covers a host that Bind could not get from its fragment.
     */
    private void finishHost() {
        if (mHost != null) {
            mHost.finish();
        }
    }
}
