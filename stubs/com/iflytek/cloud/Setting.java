/* Stand-in for the iFlytek cloud speech service (com.iflytek.cloud.Setting): global switches.
 * Plain: kept only. */
package com.iflytek.cloud;

public class Setting {
    private static boolean sLocationEnable = true;

    public static void setLocationEnable(boolean enable) {
        sLocationEnable = enable;
    }
}
