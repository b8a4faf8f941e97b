package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * Outcome of the server's receipt verification.
 */
public interface VerifyPurchase {

    void onverifySuccess(Purchase purchase);

    void onverifyFailed(Purchase purchase, String msg);
}
