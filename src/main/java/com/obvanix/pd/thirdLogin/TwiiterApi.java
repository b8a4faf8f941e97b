/*
 * Keeps one lazily created twitter provider, guarded by a synchronized getter, built with a fixed
 * name, the account type below and a number passed to ThirdLoginApi.
 */
package com.obvanix.pd.thirdLogin;

/**
 * Binding with a twitter login; see ThirdLoginApi.
 */
public class TwiiterApi extends ThirdLoginApi {
    public static final String ACCOUNT_TYPE = "twitter_acc_type";

    private static TwiiterApi sInstance;

    private TwiiterApi() {
        super("twitter", ACCOUNT_TYPE, 9103);
    }

    public static synchronized TwiiterApi getInstance() {
        if (sInstance == null) {
            sInstance = new TwiiterApi();
        }
        return sInstance;
    }
}
