/*
 * Keeps one lazily created instance that binds through platform "facebook" and stores
 * facebook_acc_type afterwards.
 */
package com.obvanix.pd.thirdLogin;

/**
 * Binding with a facebook login; see ThirdLoginApi.
 */
public class FacebookApi extends ThirdLoginApi {
    public static final String ACCOUNT_TYPE = "facebook_acc_type";

    private static FacebookApi sInstance;

    private FacebookApi() {
        // 9101 must differ from the other providers' codes, because onActivityResult matches
        // results by code.
        super("facebook", ACCOUNT_TYPE, 9101);
    }

    public static synchronized FacebookApi getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookApi();
        }
        return sInstance;
    }
}
