/*
 * Shows a modal loading dialog with a frame animation and a message from the "msg" argument, and
 * can end itself after a timeout. newInstance sets the arguments and style, onAttach keeps the
 * host activity, and onCreateView then runs initView, initData and initEvent in that order, since
 * initData needs the views. A timer thread counts seconds and posts the timeout work to the main
 * thread, where the isDismiss flag keeps it from acting twice. onDestroy cancels the timer.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PDLoadingDialogFragment extends BaseDialogFragment {
    private ImageView mLoadingImg;
    private TextView mLoadingTv;
    private Activity mActivity;
    private Bundle mBundle;
    private AnimationDrawable mAnim;
    private String mMessage = "";
    private Timer mTimer;
    private int mSecondsLeft;
    /**
     * The timer ticks at 0 s, 1 s, 2 s and so on, and fires when mSecondsLeft reaches 0. With 12,
     * that is the tick at about 12 s. After that, mSecondsLeft stays negative and never matches
     * again.
     */
    private static int TIME_OUT = 12;
    /**
     * Set on the main thread once dismissal has been posted and run; the timeout task checks it
     * first, so it acts at most once.
     */
    private boolean isDismiss = false;
    private TimeOutListener mTimeOutListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks, so the timer thread does not keep running after the fragment is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mLoadingImg = null;
        mLoadingTv = null;
        mAnim = null;
        mMessage = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_loading", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    protected void initView(View view) {
        mLoadingImg = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_loading_ImageView"));
        mLoadingTv = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_loading_TextView"));
    }

    @Override
    protected void initData() {
        // Arguments must be present, as set by newInstance with a non-null bundle, or reading the
        // message fails.
        mBundle = getArguments();
        mMessage = mBundle.getString("msg");
        mLoadingTv.setText(mMessage);
        startAnim();
        // The timeout starts only if setTimeOutListener was called before the view is created.
        startTimeOut();
    }

    @Override
    protected void initEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so back cannot close the dialog; other
                // keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

    }

    public static PDLoadingDialogFragment newInstance(Bundle bundle) {
        PDLoadingDialogFragment fragment = new PDLoadingDialogFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_dialog_loading"));
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mActivity instanceof PDSDKMainActivity) {
            dismiss();
        } else {
            // Any host other than PDSDKMainActivity must be a FragmentActivity for this cast. With
            // no back-stack entries the activity itself is finished; otherwise only the top entry
            // is popped.
            FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                mActivity.finish();
            } else {
                fm.popBackStack();
            }
        }
    }

    public void setMessage(String message) {
        this.mMessage = message;
        // Storing the message in the arguments lets initData show it again if the view is rebuilt;
        // the TextView is updated only once it exists.
        if (getArguments() != null) {
            getArguments().putString("msg", message);
        }
        if (mLoadingTv != null) {
            mLoadingTv.setText(message);
        }
    }

    public void setTimeOutListener(TimeOutListener listener) {
        this.mTimeOutListener = listener;
    }

    private void startAnim() {
        mLoadingImg.setBackgroundResource(ResourcesUtil.getAnim("pd_sdk_dialog_loading_anim"));
        // The resource must be an animation-list, so that the background is an AnimationDrawable.
        mAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mAnim.start();
    }

    private void startTimeOut() {
        try {
            if (mTimeOutListener == null) {
                return;
            }
            mSecondsLeft = TIME_OUT;
            mTimer = new Timer();
            // Counts down once per second; on reaching zero dismisses the dialog and notifies the listener
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mSecondsLeft-- == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (isDismiss) {
                                    return;
                                }
                                dismissDialog();
                                mTimeOutListener.dismiss();
                                isDismiss = true;
                            }
                        });
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {
            // The dismissal is posted to the main thread, so this may be called from the timer
            // thread, and allowing state loss lets it succeed after the activity has saved its
            // state. The animation is stopped at once, before the posted dismissal runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                    isDismiss = true;
                }
            });
            if (mAnim != null && mAnim.isRunning()) {
                mAnim.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface TimeOutListener {
        void dismiss();
    }

}
