/*
 * Application subclass whose onCreate is left empty.
 */
package com.obvanix.un.ysvi;

import android.app.Application;

public class GAApplication extends Application {

    @Override
    public void onCreate() {
    }
}
