package com.obvanix.sdk.channel.platform.ui.Update.Base;

import android.app.DialogFragment;

/**
 * Base of the update dialogs. Subclasses build their view in onCreateView and call initData and
 * then initEvent there.
 */
public abstract class ZlDialogFragment extends DialogFragment {

    protected abstract void initData();

    protected abstract void initEvent();
}
