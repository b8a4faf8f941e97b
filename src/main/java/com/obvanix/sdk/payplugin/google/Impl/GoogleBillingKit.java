/*
 * Static helpers for the Google billing plugin. One turns an amount in millionths into a display
 * string with at most two decimals and a dot separator. The other two classify a product id by its
 * lowercased suffix: ".sub" or OOAP_SUBIX.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import com.obvanix.utils.LogUtils.PDLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class GoogleBillingKit {


    /**
     * Divisor for amounts given in millionths of a unit, so 4990000 becomes 4.99.
     */
    private static double rate = 1000000;


    /**
     * A null argument throws when it is unboxed, before the try. The "###.##" pattern drops
     * trailing zeros: 5000000 gives "5" and 1234567 gives "1.23".
     */
    public static String getDisPlayAmount(Long much) {
        double fdis = much / rate;
        String s = "0";
        try {
            DecimalFormat fmt = new DecimalFormat("###.##");
            DecimalFormatSymbols symbol = new DecimalFormatSymbols();
            // The separator is forced to '.', so locales that use a comma still print "4.99".
            symbol.setDecimalSeparator('.');
            fmt.setDecimalFormatSymbols(symbol);
            s = fmt.format(fdis);
        } catch (Exception e) {
            PDLog.e(e);
            PDLog.e("转换失败");
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 判断商品是否是订阅商品 即订阅商品id以.sub结尾
     */
    public static boolean isSubOrder(String greisterID) {
        // The id is lowercased first, so "gem.SUB" also matches. A null id throws here.
        String id = greisterID.toLowerCase();
        if (id.endsWith(".sub"))
            return true;
        return false;
    }


    public static final String OOAP_SUBIX = ".ooap";

    /**
     * 是否是OOAP订单 商品id必须以 OOAP_SUBIX 结尾
     */
    public static boolean isOOAPOrder(String greisterId) {

        greisterId = greisterId.toLowerCase();

        if (greisterId.endsWith(OOAP_SUBIX))
            return true;

        return false;

    }
}
