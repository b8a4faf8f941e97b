/*
 * Singleton that runs runtime permission requests through AndPermission for the Activity given to
 * init. init must come first, since every check, dialog and resource lookup uses that Activity.
 * Required requests show a notice that cannot be dismissed unless the permissions are already
 * granted, then request them. A shared PermissionListener tells flows apart by request code: it
 * retries after a plain denial and opens a settings dialog after a permanent one. onActivityResult
 * retries again when the user returns from settings. Optional single requests react per permission
 * instead of through the listener. The listener, the required set and the settings dialog are
 * fields, so a newer required request replaces an older one.
 */
package com.belsavio.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.belsavio.utils.permission.AndPermission;
import com.belsavio.utils.permission.PermissionListener;
import com.belsavio.utils.permission.Rationale;
import com.belsavio.utils.permission.RationaleDialog;
import com.belsavio.utils.permission.RationaleListener;
import com.belsavio.utils.permission.SettingDialog;

import java.util.ArrayList;
import java.util.List;

public class MyPermissionManager {
	/**
	 * Request codes let the shared permissionListener tell optional from required requests; the
	 * 300-range codes identify the settings screen in onActivityResult.
	 */
	private static final int REQUEST_CODE_PERMISSION_OPTION = 100;
	private static final int REQUEST_CODE_PERMISSION_REQUIRE = 101;

	private static final int REQUEST_CODE_SETTING_OPTION = 300;
	private static final int REQUEST_CODE_SETTING_REQUIRE = 301;
	
	private Activity m_activity = null;
	private MyPermissionListener m_listener = null;
	private static MyPermissionManager instance = new MyPermissionManager();
	private SettingDialog mSettingDialog;


	public static MyPermissionManager getInstance() {
		return instance;
	}
	
	private MyPermissionManager() {
	}
	
	public void init(Activity activity) {
		Log.d(Common.TAG, "MyPermissionManager.init ");
		m_activity = activity;
	}
	
	/**
	 * The last required set; onSucceed re-checks it and the retry paths in onFailed and
	 * onActivityResult request it again.
	 */
	String[] mRequestPermissions;
	public void reqRequirePermission(final MyPermissionListener listener, final String[] requestPermissions) {
		m_listener = listener;
		mRequestPermissions = requestPermissions;
		if (AndPermission.hasPermission(m_activity, requestPermissions)) {
			_reqRequirePermission(listener, requestPermissions);
		} else {
			// Returning true from both key handlers swallows every key including Back, and with
			// cancelling disabled only the positive button closes the dialog.
			AlertDialog dialog = new AlertDialog(m_activity) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					return true;
				}

				@Override
				public boolean onKeyUp(int keyCode, KeyEvent event) {
					return true;
				}
			};
			// Resources are found by name; getIdentifier gives 0 for a missing name and getText(0)
			// then throws, so these strings and the icon must exist in the app package.
			dialog.setIcon(m_activity.getResources().getIdentifier("permission_notice_icon", "drawable", m_activity.getPackageName()));
			dialog.setTitle(m_activity.getText(m_activity.getResources().getIdentifier("permission_notice_title", "string", m_activity.getPackageName())));
			dialog.setMessage(m_activity.getText(m_activity.getResources().getIdentifier("permission_notice_content", "string", m_activity.getPackageName())));

			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					m_activity.getText(m_activity.getResources().getIdentifier("permission_notice_ok", "string", m_activity.getPackageName())),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Passes the m_listener field, not the listener argument, so a later call
						// to this method changes who gets the result.
						_reqRequirePermission(m_listener, requestPermissions);
					}
				});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	private void _reqRequirePermission(MyPermissionListener listener, String[] requestPermissions) {
		Log.d(Common.TAG, "reqInitPermission");
		// Also the retry entry point from onFailed and onActivityResult, so it stores the listener
		// again.
		m_listener = listener;
		AndPermission.with(m_activity)
				.requestCode(REQUEST_CODE_PERMISSION_REQUIRE)
				.permission(requestPermissions)
				.callback(permissionListener)
				.rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						RationaleDialog dialog = AndPermission.rationaleDialog(m_activity, rationale);
						String message = m_activity.getText(m_activity.getResources().getIdentifier("permission_message_permission_rationale", "string", m_activity.getPackageName())) + "\r\n";
						// Only the two external-storage permissions add a description line; others
						// leave just the heading, and each line ends in \r\n.
						for (String permission : requestPermissions) {
							if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
								message += m_activity.getText(m_activity.getResources().getIdentifier("permission_description_READ_EXTERNAL_STORAGE", "string", m_activity.getPackageName())) + "\r\n";
							}
							else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								message += m_activity.getText(m_activity.getResources().getIdentifier("permission_description_WRITE_EXTERNAL_STORAGE", "string", m_activity.getPackageName())) + "\r\n";
							}
						}
						dialog.setMessage(message);
						dialog.show();
					}
				})
			.start();
		Log.d(Common.TAG, "reqInitPermission end");
	}

	/**
	 * Optional request: m_listener is neither set nor called, and the outcome is handled in the
	 * OPTION branches of permissionListener.
	 */
	public void reqPermission(String permission) {
		List<String> permissions = new ArrayList<String>();
		permissions.add(permission);
		reqOptionPermission(permissions);
	}

	private void reqOptionPermission(List<String> permissions) {
		String[] permissionArr = permissions.toArray(new String[0]);
		AndPermission.with(m_activity)
				.requestCode(REQUEST_CODE_PERMISSION_OPTION)
				.permission(permissionArr)
				.callback(permissionListener)
				.start();
	}

	private PermissionListener permissionListener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			Log.d(Common.TAG, "PermissionListener on success");
			// 权限申请成功回调。
			switch (requestCode) {
				case REQUEST_CODE_PERMISSION_REQUIRE: {
					// Reports true only when the whole stored set is granted; a partial grant
					// reports nothing here.
					if (AndPermission.hasPermission(m_activity, mRequestPermissions)) {
						if (m_listener != null) {
							m_listener.onResult(true);
						}
					}
				}
				break;
				case REQUEST_CODE_PERMISSION_OPTION: {
					for (String grantedPermission : grantPermissions) {
						// A granted CAMERA permission calls MyPictureManager.genPicture(1005);
						// other grants do nothing.
						if (grantedPermission.equals(Manifest.permission.CAMERA)) {
							MyPictureManager.getInstance().genPicture(1005);
						}
					}
				}
				break;
			}
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			Log.d(Common.TAG, "PermissionListener on failed");
			// 权限申请失败回调。
			switch (requestCode) {
				// A permanent denial opens the settings dialog under code 301, whose negative
				// button goes to the home screen, finishes the Activity and ends the process.
				// Otherwise the request starts over at once.
				case REQUEST_CODE_PERMISSION_REQUIRE: {
					// 是否有不再提示并拒绝的权限。
					if (AndPermission.hasAlwaysDeniedPermission(m_activity, deniedPermissions)) {
						// 用AndPermission默认的设置对话框。
						mSettingDialog = AndPermission.defaultSettingDialog(m_activity, REQUEST_CODE_SETTING_REQUIRE);
						mSettingDialog.setNegativeButton(m_activity.getResources().getIdentifier("permission_refuse_exit_app", "string", m_activity.getPackageName()), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent home = new Intent(Intent.ACTION_MAIN); home.addCategory(Intent.CATEGORY_HOME);
								home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); m_activity.startActivity(home); m_activity.finish(); System.exit(0);
							}
						});
						mSettingDialog.show();
					} else {
						_reqRequirePermission(m_listener, mRequestPermissions);
					}

					// Runs after either branch, so the listener gets false even while a retry or
					// the settings dialog is still pending, and it may later get true.
					if (m_listener != null) {
						m_listener.onResult(false);
					}
				}
				break;
				case REQUEST_CODE_PERMISSION_OPTION: {
					// The heading depends on whether any denial is permanent, only RECORD_AUDIO
					// adds a description, and the OK button just dismisses.
					String message;
					// 是否有永远被拒绝的权限。
					if (AndPermission.hasAlwaysDeniedPermission(m_activity, deniedPermissions)) {
						message = m_activity.getText(m_activity.getResources().getIdentifier("permission_message_permission_failed", "string", m_activity.getPackageName())) + "\r\n";
					}
					else {
						message = m_activity.getText(m_activity.getResources().getIdentifier("permission_message_permission_rationale", "string", m_activity.getPackageName())) + "\r\n";
					}
					for (String deniedPermission : deniedPermissions) {
						if (deniedPermission.equals(Manifest.permission.RECORD_AUDIO)) {
							message += m_activity.getText(m_activity.getResources().getIdentifier("permission_description_RECORD_AUDIO", "string", m_activity.getPackageName())) + "\r\n";
						}
					}
					new AlertDialog.Builder(m_activity)
						.setMessage(message)
						.setPositiveButton(m_activity.getResources().getIdentifier("ga_text_ok", "string", m_activity.getPackageName()), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create().show();
				}
				break;
			}
		}
	};

	public boolean hasPermission(String permission) {
		return AndPermission.hasPermission(m_activity, permission);
	}

	// 当从应用设置回到app时，会回调此 Activity.onActivityResult 方法。
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(Common.TAG, "MyPermissionManager.onActivityResult " + requestCode);
		// 301 closes the settings dialog and re-requests the stored set with the stored listener,
		// so the cycle repeats until granted or the user exits; 300 only closes the dialog.
		switch (requestCode) {
			case REQUEST_CODE_SETTING_OPTION: {
				if ( mSettingDialog != null ) {
					mSettingDialog.close();
				}
				break;
			}

			case REQUEST_CODE_SETTING_REQUIRE: {
				if ( mSettingDialog != null ) {
					mSettingDialog.close();
				}
				_reqRequirePermission(m_listener, mRequestPermissions);
				break;
			}
		}
	}
}
