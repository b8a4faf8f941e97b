/*
 * Builds one permission request through chained setters. start() compares the requested
 * permissions with what is granted and stores the missing ones, and resume() sends those to
 * PermissionActivity. On the rationale path this object goes to the RationaleListener as a
 * Rationale, and the answer comes back through resume() or cancel(). Every path ends in
 * callbackSucceed or callbackFailed, which choose between the listener and the annotated methods.
 */
package com.belsavio.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The request behind AndPermission.with(activity). It asks Android through PermissionActivity and
 * reports to a PermissionListener, or to the callback's @PermissionYes / @PermissionNo methods
 * for the request code.
 */
class DefaultRequest implements Request, Rationale, PermissionActivity.RequestListener {

    private Activity mActivity;
    private int mRequestCode;
    /**
     * Empty by default, so start() with no permission() call finds nothing missing and succeeds at
     * once.
     */
    private String[] mPermissions = new String[0];
    private Object mCallback;
    private RationaleListener mRationaleListener;

    /**
     * Filled by start() and sent as-is by resume(), so resume() must only run after start().
     */
    private String[] mDeniedPermissions;

    DefaultRequest(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public Request permission(String... permissions) {
        // Replaces the earlier list instead of adding to it; the last call wins.
        this.mPermissions = permissions;
        return this;
    }

    @Override
    public Request permission(String[]... permissionsArray) {
        // Groups are flattened in order and duplicates are kept, so {A,B},{B} gives A,B,B.
        List<String> permissions = new ArrayList<>();
        for (String[] group : permissionsArray) {
            permissions.addAll(Arrays.asList(group));
        }
        this.mPermissions = permissions.toArray(new String[0]);
        return this;
    }

    @Override
    public Request callback(Object callback) {
        this.mCallback = callback;
        return this;
    }

    @Override
    public Request rationale(RationaleListener listener) {
        this.mRationaleListener = listener;
        return this;
    }

    @Override
    public Request requestCode(int requestCode) {
        this.mRequestCode = requestCode;
        return this;
    }

    @Deprecated
    @Override
    public void send() {
        start();
    }

    /**
     * Succeeds at once (synchronously) when nothing is missing; otherwise shows the rationale
     * first when Android says one is due and a RationaleListener is set, else asks at once.
     */
    @Override
    public void start() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callbackSucceed();
            return;
        }
        mDeniedPermissions = getDeniedPermissions();
        if (mDeniedPermissions.length == 0) {
            callbackSucceed();
            return;
        }
        boolean showRationale = false;
        // One denied permission that Android wants explained is enough. The loop does not stop
        // early, but the result is the same.
        for (String permission : mDeniedPermissions) {
            if (mActivity.shouldShowRequestPermissionRationale(permission)) {
                showRationale = true;
            }
        }
        if (showRationale && mRationaleListener != null) {
            // This object is passed as the Rationale, so the listener's dialog later calls
            // resume() or cancel() on this same request.
            mRationaleListener.showRequestPermissionRationale(mRequestCode, this);
        } else {
            resume();
        }
    }

    /**
     * Asks Android for the missing permissions.
     */
    @Override
    public void resume() {
        // The listener slot is static, so only one request can be pending; a later resume()
        // replaces it.
        PermissionActivity.setPermissionListener(this);
        Intent intent = new Intent(mActivity, PermissionActivity.class);
        intent.putExtra(PermissionActivity.KEY_PERMISSIONS, mDeniedPermissions);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * Reports the current state without asking.
     */
    @Override
    public void cancel() {
        // The empty results carry no answer, so the outcome comes only from the recheck below. The
        // request fails with whatever is still denied, or succeeds if everything was granted
        // meanwhile.
        onRequestPermissionsResult(mPermissions, new int[0]);
    }

    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // grantResults is not read. All of mPermissions is rechecked, so permissions granted
        // before the request count too, and onFailed lists only those still denied.
        String[] denied = getDeniedPermissions();
        if (denied.length == 0) {
            callbackSucceed();
        } else {
            callbackFailed(Arrays.asList(denied));
        }
    }

    private String[] getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    private void callbackSucceed() {
        // Lists every requested permission, not only the ones just granted.
        List<String> granted = Arrays.asList(mPermissions);
        if (mCallback instanceof PermissionListener) {
            ((PermissionListener) mCallback).onSucceed(mRequestCode, granted);
        } else {
            invokeAnnotated(PermissionYes.class, granted);
        }
    }

    private void callbackFailed(List<String> denied) {
        if (mCallback instanceof PermissionListener) {
            ((PermissionListener) mCallback).onFailed(mRequestCode, denied);
        } else {
            invokeAnnotated(PermissionNo.class, denied);
        }
    }

    /**
     * Calls the callback's methods that carry the annotation with this request code and take the
     * permission list.
     */
    private void invokeAnnotated(Class<? extends Annotation> annotation, List<String> permissions) {
        if (mCallback == null) {
            return;
        }
        // getDeclaredMethods covers only the callback's own class, not inherited methods. Every
        // method marked with the matching code is called, in no set order.
        for (Method method : mCallback.getClass().getDeclaredMethods()) {
            Annotation mark = method.getAnnotation(annotation);
            if (mark == null) {
                continue;
            }
            // The annotation passed in is always one of the two, so the PermissionNo cast holds in
            // the else branch.
            int code = mark instanceof PermissionYes ? ((PermissionYes) mark).value() : ((PermissionNo) mark).value();
            if (code != mRequestCode) {
                continue;
            }
            try {
                // setAccessible lets private methods run. A method must take a single List; any
                // other signature makes invoke throw, which is printed, and the remaining methods
                // still run.
                method.setAccessible(true);
                method.invoke(mCallback, permissions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
