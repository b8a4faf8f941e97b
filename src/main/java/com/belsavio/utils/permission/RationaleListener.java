/*
 * Callback asked to show the user why a permission is requested, given its request code.
 */
package com.belsavio.utils.permission;

public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);

}
