/*
 * Runs a guest-account bind flow inside a dialog fragment. About half a second after the view is
 * built, it reads a bind type from the fragment arguments and checks that the stored login account
 * is a guest. It then passes that account's token and user id to one of five third-party login
 * APIs. ThirdManager is set up on this fragment first, and activity results are forwarded to it. A
 * failed check shows a message and finishes the host activity.
 */
package com.obvanix.pd.UI.jp.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.Timer;

public class PDSDKBindGuestFragment extends BaseDialogFragment implements View.OnClickListener
{

	private static int TIME_OUT = 12;

	private Bundle mBundle;

	private Activity mActivity;
	private boolean isDismiss = false;

	private AnimationDrawable mAnim;
	private Timer mTimer;
	private int mT;

	private String mBind_type;
	private PdAccBean mPDLoginBean;
	private Bundle mBindGuestInfoBundle;
	private PdAccBean mThirdLoginInfo;

	@Override public void onDestroy()
	{
		super.onDestroy();
		if (mAnim != null) mAnim = null;
	}

	@Override public void onAttach(Activity context)
	{
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Captured before initView, initData and initEvent run, because the later message, finish
		// and cancel calls all go through this reference.
		mActivity = this.getActivity();

		View v = inflater.inflate(ResourcesUtil.getLayout("pd_mailactivity_layout", mActivity), container, false);

		initView(v);
		initData();
		initEvent();

		return v;
	}

	@Override protected void initData()
	{
		mBundle = this.getArguments();
		// Must run before any Bind call or forwarded activity result, since both hand this
		// fragment to the third-party layer.
		ThirdManager.getInstance().initThirdOnFragment(this);
	}

	@Override protected void initView(View rootView)
	{
	}

	@Override protected void initEvent()
	{
		// Swallow the back key so the dialog cannot be closed while binding
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Returning true consumes only the back key; every other key returns false and
				// keeps its default handling.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});

		// Posted to the main looper, so doBindGuest runs after onCreateView has returned and the
		// dialog is showing, not during view creation.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run() {
				doBindGuest();
			}
		}, 500);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void doBindGuest()
	{
		// Besides validating, checkBindInfo fills mBind_type and mPDLoginBean, which the bundle
		// and switches below read, so it must come first.
		if (!checkBindInfo())
		{
			return;
		}

		mBindGuestInfoBundle = new Bundle();
		mBindGuestInfoBundle.putString("token", mPDLoginBean.getmToken());
		mBindGuestInfoBundle.putString("userid", mPDLoginBean.getmUserID());

		int index;
		// Maps the type string to an index, which the next switch uses to pick the API. For
		// example, "bind_google" gives 1, which calls GoogleApi. Any other string gives -1, which
		// only logs; the dialog stays open and nothing is bound.
		switch (mBind_type)
		{
			case "bind_fb":
			{
				index = 0;
				break;
			}

			case "bind_google":
			{
				index = 1;
				break;
			}

			case "bind_twitter":
			{
				index = 2;
				break;
			}
			case "bind_line":
			{
				index = 3;
				break;
			}
			case "bind_naver": {
				index = 4;
				break;
			}
			default:
			{
				PDLog.d("未知的绑定类型");
				index = -1;
				break;
			}
		}

		switch (index)
		{
			case 0:
			{
				FacebookApi.getInstance().Bind(this, mBindGuestInfoBundle);
				break;
			}

			case 1:
			{
				GoogleApi.getInstance().Bind(this, mBindGuestInfoBundle);
				break;
			}

			case 2:
			{
				TwiiterApi.getInstance().Bind(this, mBindGuestInfoBundle);
				break;
			}

			case 3:
			{
				LineApi.getInstance().Bind(this, mBindGuestInfoBundle);
				break;
			}
			case 4: {
				NaverApi.getInstance().Bind(this, mBindGuestInfoBundle);
				break;
			}
			default:
				break;
		}
	}

	private boolean checkBindInfo()
	{
		// Arguments come from newInstance. An empty or missing "bind_guest_type" ends the flow
		// here.
		mBind_type = mBundle.getString("bind_guest_type");
		if (TextUtils.isEmpty(mBind_type))
		{
			PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_bind_guest_bundle_error"));

			dismissBindGuest();

			return false;
		}

		// 检查登录信息是否完整
		mPDLoginBean = PDDBManager.getInstance().getLoginAcc();
		if (mPDLoginBean == null)
		{
			PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_bind_guest_bundle_error"));

			dismissBindGuest();

			return false;
		}

		// Only the type "guest_acc_type", matched without regard to case, may bind.
		// "GUEST_ACC_TYPE" passes, while any other account type shows the not-guest message.
		if (!mPDLoginBean.getAccountType().equalsIgnoreCase("guest_acc_type"))
		{
			PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_bind_guest_not_guest_error"));

			dismissBindGuest();

			return false;
		}

		return true;
	}

	/**
	 * Callers pass the arguments that hold "bind_guest_type". The dialog style is looked up by
	 * resource name at creation.
	 */
	public static PDSDKBindGuestFragment newInstance(Bundle bundle)
	{
		PDSDKBindGuestFragment fragment = new PDSDKBindGuestFragment();

		fragment.setArguments(bundle);

		fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));

		return fragment;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			default:
			{
				break;
			}
		}
	}

	@Override public void onCancel(DialogInterface dialog)
	{
		// In PDSDKMainActivity only the dialog closes. Elsewhere the host is cast to
		// FragmentActivity and either pops one back-stack entry or finishes when the stack is
		// empty.
		if (mActivity instanceof PDSDKMainActivity)
		{
			dismiss();
		}
		else
		{
			FragmentManager fm = ((FragmentActivity)mActivity).getSupportFragmentManager();
			if (fm.getBackStackEntryCount() == 0)
			{
				mActivity.finish();
			}
			else
			{
				fm.popBackStack();
			}
		}
	}

	/**
	 * Finishes the whole host activity rather than just dismissing the dialog. It does nothing if
	 * the view was never created.
	 */
	public void dismissBindGuest()
	{
		if (mActivity!= null)
		{
			mActivity.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Lets ThirdManager complete the login or bind flow that a Bind call started in another
		// activity.
		ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
	}
}
