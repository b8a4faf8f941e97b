/*
 * Shows the update prompt as a native dialog with a title, a description, an update button and a
 * cancel button. onCreateView runs initView to bind the views and block the back key, then
 * initData to read the download info and choose whether cancel is shown. It then runs initEvent to
 * register this fragment as the click listener, and finally showUpdate to fill in the text. Update
 * opens the download URL through ACTION_VIEW and cancel dismisses the dialog, while onResume gives
 * the window a fixed size.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.Base.ZlDialogFragment;

public class PDSDKUpdateUrlFragment extends ZlDialogFragment implements View.OnClickListener {

    private Activity mActivity;
    private TextView textViewTitle;
    private TextView textViewDescription;
    private Button mButtonUpdate;
    private Button mButtonNext;
    private Bundle mBundle;
    private String strDownLoadTitle;
    private String strDownLoadDescription;
    private ZlDownloadAppInfo mzlDownloadAppInfo;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = ResourcesUtil.getLayout("pd_platform_sdk_dialog_update_url");
        View view = inflater.inflate(layoutId,container,false);
        // The order matters: initData sets the cancel button's visibility, so it needs the views
        // bound by initView, and showUpdate needs the strings set by initData.
        initView(view);
        initData();
        initEvent();
        showUpdate();
        return view;
    }

    public void onResume() {
        super.onResume();
        // Both sizes come from the main dialog dimension resources, whatever the orientation.
        int w = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_main_w"));
        int h = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_main_h"));
        getDialog().getWindow().setLayout(w,h);
    }


    protected void initView(View view) {
        textViewTitle = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Title"));
        textViewDescription = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Description"));
        mButtonUpdate = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Button"));
        mButtonNext = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_cancel_Button"));


        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed. At update level 4 the cancel button is hidden too, so
                // neither back nor this dialog's controls close it.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        Log.d("PD update", "展现更新界面");
        mzlDownloadAppInfo = new ZlDownloadAppInfo();
        mzlDownloadAppInfo = (ZlDownloadAppInfo) mBundle.getSerializable("DownloadAppInfo");
        strDownLoadTitle = mzlDownloadAppInfo.getUpdate_title();
        strDownLoadDescription = mzlDownloadAppInfo.getUpdate_description();

        // Only level 4 hides the cancel button; every other level shows it.
        if(mzlDownloadAppInfo.getUpdate_level()==4){
            mButtonNext.setVisibility(View.GONE);
        }else{
            mButtonNext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        mButtonUpdate.setOnClickListener(this);
        mButtonNext.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click and compared with the clicked view. Update leaves
        // the dialog open, while cancel dismisses it.
        if (view.getId() == ResourcesUtil.getId("pd_sdk_platform_dialog_update_Button")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(mzlDownloadAppInfo.getDownload_url());
            intent.setData(content_url);
            startActivity(intent);
        } else if (view.getId() == ResourcesUtil.getId("pd_sdk_platform_dialog_update_cancel_Button")) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the title and description cached by initData, so it must run after initData.
     */
    public void showUpdate(){
        textViewTitle.setText(strDownLoadTitle);
        textViewDescription.setText(strDownLoadDescription);
    }

    /**
     * Callers pass a bundle holding "DownloadAppInfo"; the dialog style is resolved by name.
     */
    public static PDSDKUpdateUrlFragment newInstance(Bundle args) {
        PDSDKUpdateUrlFragment fragment = new PDSDKUpdateUrlFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL,
                ResourcesUtil.getStyle("pd_sdk_platform_main_dialog"));
        return fragment;
    }
}
