package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * Outcome of a Google Play purchase. purchase is null when none was made; serverMsg carries the
 * verify server's answer where there is one.
 */
public interface GooglePayCallback {

    void onSuccess(Purchase purchase, String msg, String serverMsg);

    void onFailed(Purchase purchase, String msg, String serverMsg);

    void onCancel(Purchase purchase, String msg, String serverMsg);
}
