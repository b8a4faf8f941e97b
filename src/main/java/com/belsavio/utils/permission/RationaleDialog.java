/*
 * Builds its AlertDialog from four strings found by name in the app's resources. Both buttons lead
 * to the shared click listener, which turns the choice into resume() or cancel() on the Rationale
 * it was given. The setters change the kept builder until show() is called.
 */
package com.belsavio.utils.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

/**
 * Explains a request before it is made again. The positive button resumes the request, the
 * negative one cancels it.
 */
public class RationaleDialog {
    /**
     * Kept so the setters below can change the dialog after construction. Each show() creates a
     * new dialog from it.
     */
    private AlertDialog.Builder mBuilder;
    private Rationale mRationale;

    /**
     * Package-private; callers go through AndPermission.rationaleDialog.
     */
    RationaleDialog(Context context, Rationale rationale) {
        Resources resources = context.getResources();
        // Strings are resolved by name at runtime, like SettingDialog's.
        int id = resources.getIdentifier("permission_title_permission_rationale",
                "string", context.getPackageName());
        // getIdentifier returns 0 for a missing name, and getText(0) then throws
        // Resources.NotFoundException, so all four strings must exist in the app.
        CharSequence title = context.getText(id);
        id = resources.getIdentifier("permission_message_permission_rationale",
                "string", context.getPackageName());
        CharSequence content = context.getText(id);
        id = resources.getIdentifier("permission_resume", "string",
                context.getPackageName());
        CharSequence resume = context.getText(id);
        id = resources.getIdentifier("permission_cancel", "string",
                context.getPackageName());
        CharSequence cancel = context.getText(id);

        // mClickListener is already set here because field initializers run before the constructor
        // body. setCancelable(false) means back and outside taps do not dismiss the dialog, so the
        // user has to pick a button.
        mBuilder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(resume, mClickListener)
                .setNegativeButton(cancel, mClickListener);

        this.mRationale = rationale;
    }

    public RationaleDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public RationaleDialog setTitle(int title) {
        mBuilder.setTitle(title);
        return this;
    }

    public RationaleDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public RationaleDialog setMessage(int message) {
        mBuilder.setMessage(message);
        return this;
    }

    /**
     * The given listener replaces mClickListener, so pressing negative no longer calls cancel() on
     * the Rationale.
     */
    public RationaleDialog setNegativeButton(String negative, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(negative, listener);
        return this;
    }

    public RationaleDialog setNegativeButton(int negative, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(negative, listener);
        return this;
    }

    /**
     * Keeps mClickListener, so only the label changes and the button still resumes the request.
     */
    public RationaleDialog setPositiveButton(String positive) {
        mBuilder.setPositiveButton(positive, mClickListener);
        return this;
    }

    public RationaleDialog setPositiveButton(int positive) {
        mBuilder.setPositiveButton(positive, mClickListener);
        return this;
    }

    public void show() {
        mBuilder.show();
    }

    private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any other button, such as a neutral one, does nothing here.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    mRationale.cancel();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    mRationale.resume();
                    break;
            }
        }
    };
}
