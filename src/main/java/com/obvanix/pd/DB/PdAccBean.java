package com.obvanix.pd.DB;

/**
 * The logged-in account: user id, token and account type (GUEST_ACC_TYPE for a guest, or the
 * type of the third-party login it was bound to).
 */
public class PdAccBean {
    public static final String GUEST_ACC_TYPE = "guest_acc_type";

    private String mUserID;
    private String mToken;
    private String mAccountType;

    public PdAccBean() {
    }

    public PdAccBean(String userId, String token, String accountType) {
        mUserID = userId;
        mToken = token;
        mAccountType = accountType;
    }

    public String getmUserID() {
        return mUserID;
    }

    public String getmToken() {
        return mToken;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }
}
