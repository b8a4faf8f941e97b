/*
 * Maps a PDPaymentResultCode to one of three result codes, builds the JSON with
 * ResultHandle.getResult and sends it through PlatformCallbackHandle.callBack. Normal pay uses 600
 * to 602 and OOAP pay 2500 to 2502. Owned, undelivered OOAP items go out under
 * PlatformMessage.OOAP_GOODS instead.
 */
package com.obvanix.utils.CallBack;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformMessage;
import com.obvanix.sdk.channel.platform.core.result.ResultHandle;

/**
 * Hands the pay plug-in's results to the game callback, as JSON with a state_code.
 */
public class PDPayCallback {

    /**
     * Only the normal success code is public; the others are used only inside this class.
     */
    public static final int PAY_SUCCESS = 600;
    private static final int PAY_FAILED = 601;
    private static final int PAY_CANCEL = 602;
    private static final int OOAP_PAY_SUCCESS = 2500;
    private static final int OOAP_PAY_FAILED = 2501;
    private static final int OOAP_PAY_CANCEL = 2502;

    public static void callBackPay(int resultCode) {
        send(resultCode, PAY_SUCCESS, PAY_FAILED, PAY_CANCEL);
    }

    public static void callBackPayOOAP(int resultCode) {
        send(resultCode, OOAP_PAY_SUCCESS, OOAP_PAY_FAILED, OOAP_PAY_CANCEL);
    }

    /**
     * An OOAP item the player owns and has not yet received: data is its register id.
     */
    public static void callBackOOAPPurchase(String goodsRegisterId) {
        // The message text is the platform's own text for OOAP_GOODS; the register id travels as
        // data.
        PlatformCallbackHandle.callBack(ResultHandle.getResult(PlatformMessage.OOAP_GOODS,
                PlatformMessage.getContentByCode(PlatformMessage.OOAP_GOODS), goodsRegisterId));
    }

    private static void send(int resultCode, int success, int failed, int cancel) {
        String json;
        // Only success and cancel are matched; RESULT_CODE_FAIL and any unknown value fall through
        // to failed. For example, callBackPayOOAP(2) sends 2502 with "pay cancel", and
        // callBackPayOOAP(9) sends 2501.
        if (resultCode == PDPaymentResultCode.RESULT_CODE_SUCCESS) {
            json = ResultHandle.getResult(success, "pay success", "");
        } else if (resultCode == PDPaymentResultCode.RESULT_CODE_CANCEL) {
            json = ResultHandle.getResult(cancel, "pay cancel", "");
        } else {
            json = ResultHandle.getResult(failed, "pay failed", "");
        }
        PlatformCallbackHandle.callBack(json);
    }
}
