/*
 * Receives whether a required permission request ended granted or not.
 */
package com.belsavio.utils;

public interface MyPermissionListener {
    void onResult(boolean isHasPermission);
}
