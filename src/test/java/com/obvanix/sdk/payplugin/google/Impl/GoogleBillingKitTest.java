/*
 * Checks GoogleBillingKit's pure helpers: order type by product-id suffix, and micro-unit prices
 * turned into display strings.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingKitTest {

    @Test
    public void suffixesIgnoreCase() {
        // Suffixes match regardless of case but must be exact: .SUB counts as a subscription,
        // .subs does not, and gift.ooap.sub is not OOAP because it does not end in .ooap.
        assertTrue(GoogleBillingKit.isSubOrder("Month.SUB"));
        assertFalse(GoogleBillingKit.isSubOrder("month.subs"));
        assertTrue(GoogleBillingKit.isOOAPOrder("Gift.Ooap"));
        assertFalse(GoogleBillingKit.isOOAPOrder("gift.ooap.sub"));
    }

    @Test
    public void displayAmountHasAtMostTwoDecimalsAndADot() {
        Locale old = Locale.getDefault();
        // The German locale writes a comma as decimal separator, so the expected dot shows the
        // format ignores the default locale; finally restores it for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("4.99", GoogleBillingKit.getDisPlayAmount(4990000L));
            assertEquals("5", GoogleBillingKit.getDisPlayAmount(5000000L));
            // 1234567890 micros is 1234.56789, rounded to two decimals as 1234.57; 5000000 gives 5
            // with no trailing zeros.
            assertEquals("1234.57", GoogleBillingKit.getDisPlayAmount(1234567890L));
        } finally {
            Locale.setDefault(old);
        }
    }
}
