/*
 * Keeps one lazily created instance that binds through platform "google" and stores
 * google_acc_type afterwards.
 */
package com.obvanix.pd.thirdLogin;

/**
 * Binding with a google login; see ThirdLoginApi.
 */
public class GoogleApi extends ThirdLoginApi {
    public static final String ACCOUNT_TYPE = "google_acc_type";

    private static GoogleApi sInstance;

    private GoogleApi() {
        // 9102 must differ from the other providers' codes, because onActivityResult matches
        // results by code.
        super("google", ACCOUNT_TYPE, 9102);
    }

    public static synchronized GoogleApi getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleApi();
        }
        return sInstance;
    }
}
