/* Stand-in for the maker's BI reporting module (service side): keeps the application context
   the module's calls use. No backend. */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

public class MBIServiceManager {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
