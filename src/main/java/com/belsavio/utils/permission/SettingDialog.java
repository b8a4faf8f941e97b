/*
 * Builds a non-cancelable alert that reports a failed permission request and offers a settings
 * button, with its texts looked up by resource name in the app's package. The setters change the
 * shared builder and return this for chaining, so they take effect only if called before show,
 * which builds and displays the dialog. Button clicks go to the SettingService given at
 * construction: execute for the positive button, cancel for the default negative one.
 */
package com.belsavio.utils.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

public class SettingDialog {
    private AlertDialog mDialog;
    private AlertDialog.Builder mBuilder;
    private SettingService mSettingService;

    SettingDialog(Context context, SettingService settingService) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the app has no string of that name, and getText then
        // throws, so all four strings must exist in the app.
        int id = resources.getIdentifier("permission_title_permission_failed",
                "string", context.getPackageName());
        CharSequence title = context.getText(id);
        id = resources.getIdentifier("permission_message_permission_failed",
                "string", context.getPackageName());
        CharSequence content = context.getText(id);
        id = resources.getIdentifier("permission_setting", "string",
                context.getPackageName());
        CharSequence setting = context.getText(id);
        id = resources.getIdentifier("permission_cancel", "string",
                context.getPackageName());
        CharSequence cancel = context.getText(id);

        // The dialog is not cancelable, so it closes only through a button. The positive button
        // always routes to mClickListener, and so does the negative one unless the caller sets
        // its own.
        mBuilder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(setting, mClickListener)
                .setNegativeButton(cancel, mClickListener);

        this.mSettingService = settingService;
    }

    public SettingDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public SettingDialog setTitle(int title) {
        mBuilder.setTitle(title);
        return this;
    }

    public SettingDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public SettingDialog setMessage(int message) {
        mBuilder.setMessage(message);
        return this;
    }

    public SettingDialog setNegativeButton(String negative,
                                           DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(negative, listener);
        return this;
    }

    public SettingDialog setNegativeButton(int negative,
                                           DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(negative, listener);
        return this;
    }

    /**
     * Only the label changes; a click still goes to mClickListener and so to execute.
     */
    public SettingDialog setPositiveButton(String positive) {
        mBuilder.setPositiveButton(positive, mClickListener);
        return this;
    }

    public SettingDialog setPositiveButton(int positive) {
        mBuilder.setPositiveButton(positive, mClickListener);
        return this;
    }

    public void show() {
        // Keeps the shown dialog so close can dismiss it; each call builds a new dialog from the
        // builder and replaces the one kept before.
        mDialog = mBuilder.show();
    }

    public void close() {
        // Before show has been called there is no dialog, and close does nothing.
        if(mDialog != null) {
            mDialog.dismiss();
        }
    }

    private DialogInterface.OnClickListener mClickListener
            = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The positive button runs the service, the default negative one cancels it. A
            // negative button the caller sets comes with its own listener.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mSettingService.execute();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                mSettingService.cancel();
            }
        }
    };
}
