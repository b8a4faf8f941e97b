/*
 * Resolves SDK resource ids by name and type in the host app's package. init must run first; until
 * then, and for any unknown name, lookups log an error and return 0.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host app's package.
 */
public class ResourcesUtil {
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context so the static field does not hold on to an Activity.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    protected static int get(String name, String type) {
        if (sContext == null) {
            PlatformLog.e("ResourcesUtil is not initialised");
            return 0;
        }
        // getIdentifier returns 0 when no resource has that name and type.
        int id = sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
        if (id == 0) {
            PlatformLog.e("resource not found: " + type + "/" + name);
        }
        return id;
    }

    public static int getLayout(String name) {
        return get(name, "layout");
    }

    public static int getId(String name) {
        return get(name, "id");
    }

    public static int getString(String name) {
        return get(name, "string");
    }

    public static int getDimen(String name) {
        return get(name, "dimen");
    }

    public static int getStyle(String name) {
        return get(name, "style");
    }
}
