/* Stand-in for the iFlytek cloud speech service (com.iflytek.cloud.SpeechUtility, not served):
 * the service set-up that must come before a recognizer. Plain: keeps the parameter string it is
 * given; nothing is sent anywhere. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;
    final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility(params);
        return sUtility;
    }

    static synchronized SpeechUtility getUtility() {
        return sUtility;
    }
}
