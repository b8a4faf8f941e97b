package com.belsavio.utils.permission;

import java.util.List;

/**
 * Receives a permission request's outcome, tagged with its original request code.
 */
public interface PermissionListener {

	/**
	 * 同意授权
	 *
	 * @param requestCode  请求码.
	 * @param grantPermissions 同意列表.
	 */
	void onSucceed(int requestCode, List<String> grantPermissions);

	/**
	 * 被拒绝
	 *
	 * @param requestCode 请求码.
	 * @param deniedPermissions  拒绝列表.
	 */
	void onFailed(int requestCode, List<String> deniedPermissions);
}
