package com.obvanix.utils.PDUtils;

import android.content.Context;

/**
 * The account and pay parts' look-up of resource ids by name: the platform's, with the forms these
 * parts call. The SDK's init initialises it; an unknown name gives 0.
 */
public class ResourcesUtil extends com.obvanix.sdk.channel.platform.tools.ResourcesUtil {

    public static int getLayout(String name, Context context) {
        return getLayout(name);
    }

    public static int getAnim(String name) {
        return get(name, "anim");
    }
}
