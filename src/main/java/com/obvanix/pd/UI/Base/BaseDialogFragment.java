package com.obvanix.pd.UI.Base;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the account dialogs: onCreateView builds the view, then calls initView, initData and
 * initEvent.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initEvent();
}
