/*
 * Receives the missing permissions in an intent extra and its listener through a static field set
 * by DefaultRequest.resume. onCreate asks the system, and onRequestPermissionsResult hands the
 * answer back once.
 */
package com.belsavio.utils.permission;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Translucent activity that makes the system request, because the host activity does not hand
 * its request results to this library. It answers the pending request, then finishes.
 */
public final class PermissionActivity extends Activity {

    public static final String KEY_PERMISSIONS = "KEY_INPUT_PERMISSIONS";
    /**
     * Fixed at 1, because this activity only ever sees its own request.
     */
    public static final int REQUEST_CODE = 1;

    interface RequestListener {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }

    /**
     * A single static slot, so only one request can be pending at a time.
     */
    private static RequestListener sPermissionListener;

    static void setPermissionListener(RequestListener listener) {
        sPermissionListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        // With no listener, no permissions, or Android below 6, the activity finishes without
        // asking and calls nobody.
        if (sPermissionListener == null || permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestListener listener = sPermissionListener;
        // Cleared before the call, so each answer is delivered once and the request is not kept
        // afterwards.
        sPermissionListener = null;
        if (listener != null) {
            listener.onRequestPermissionsResult(permissions, grantResults);
        }
        finish();
    }
}
