package com.obvanix.utils;

import android.app.Activity;

import com.obvanix.utils.CallBack.PDPayProductListCallback;

/**
 * A pay plug-in that reads the store prices of products. productIds are register ids joined by ",".
 */
public interface PDPayGetProductListInterface {

    String handleProductList(Activity activity, String productIds, PDPayProductListCallback callback);
}
