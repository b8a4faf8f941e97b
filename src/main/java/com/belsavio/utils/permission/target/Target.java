/*
 * Host that supplies a Context and can start activities, with or without a result.
 */
package com.belsavio.utils.permission.target;

import android.content.Context;
import android.content.Intent;

public interface Target {

    Context getContext();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

}
