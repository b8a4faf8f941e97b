/*
 * Shows a short Toast from either a string or a string resource id.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; call on the main thread.
 */
public class PDPopMsg {

    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMsg(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
