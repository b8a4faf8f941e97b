/*
 * Fluent permission request: set the permissions, callbacks and request code by chaining, then
 * call start.
 */
package com.belsavio.utils.permission;

public interface Request {
    Request permission(String... permissions);

    Request permission(String[]... permissions);

    Request callback(Object listener);

    Request rationale(RationaleListener listener);

    Request requestCode(int requestCode);

    @Deprecated
    void send();

    void start();
}
