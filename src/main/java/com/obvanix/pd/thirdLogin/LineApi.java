/*
 * Keeps one lazily created instance that binds through platform "line" and stores line_acc_type
 * afterwards.
 */
package com.obvanix.pd.thirdLogin;

/**
 * Binding with a line login; see ThirdLoginApi.
 */
public class LineApi extends ThirdLoginApi {
    public static final String ACCOUNT_TYPE = "line_acc_type";

    private static LineApi sInstance;

    private LineApi() {
        // 9104 must differ from the other providers' codes, because onActivityResult matches
        // results by code.
        super("line", ACCOUNT_TYPE, 9104);
    }

    public static synchronized LineApi getInstance() {
        if (sInstance == null) {
            sInstance = new LineApi();
        }
        return sInstance;
    }
}
