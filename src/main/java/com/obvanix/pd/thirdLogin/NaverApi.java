/*
 * Keeps one lazily created instance that binds through platform "naver" and stores naver_acc_type
 * afterwards.
 */
package com.obvanix.pd.thirdLogin;

/**
 * Binding with a naver login; see ThirdLoginApi.
 */
public class NaverApi extends ThirdLoginApi {
    public static final String ACCOUNT_TYPE = "naver_acc_type";

    private static NaverApi sInstance;

    private NaverApi() {
        // 9105 must differ from the other providers' codes, because onActivityResult matches
        // results by code.
        super("naver", ACCOUNT_TYPE, 9105);
    }

    public static synchronized NaverApi getInstance() {
        if (sInstance == null) {
            sInstance = new NaverApi();
        }
        return sInstance;
    }
}
