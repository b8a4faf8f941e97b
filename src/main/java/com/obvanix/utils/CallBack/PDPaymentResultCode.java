package com.obvanix.utils.CallBack;

/**
 * Outcome of a payment, as handed to PDPayCallback.
 */
public class PDPaymentResultCode {

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAIL = 1;
    public static final int RESULT_CODE_CANCEL = 2;
}
