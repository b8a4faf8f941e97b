package com.obvanix.utils.PDUtils;

import android.content.Context;

/**
 * Looks resource ids up by name in the app's package. init(Context) must run first (the SDK's
 * init does it); an unknown name gives 0.
 */
public class ResourcesUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    private static int getIdentifier(Context context, String name, String type) {
        Context ctx = context != null ? context : sContext;
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getLayout(String name, Context context) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(null, name, "id");
    }

    public static int getString(String name) {
        return getIdentifier(null, name, "string");
    }

    public static int getStyle(String name) {
        return getIdentifier(null, name, "style");
    }

    public static int getAnim(String name) {
        return getIdentifier(null, name, "anim");
    }
}
