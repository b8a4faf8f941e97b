/*
 * Callback for a product-detail query: a list of SkuDetails on success, no data on failure.
 */
package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface QuerySkuCallBack {

    public void onQuerySuccecss(List<SkuDetails> skuDetailsList);

    public void onQuertFailed();
}
