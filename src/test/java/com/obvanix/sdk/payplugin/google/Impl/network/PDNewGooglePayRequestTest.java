/*
 * Tests receipt verification through PDNewGooglePayRequest.ReceiptVerifyToBilling against the
 * PlatformServer that StandIn.start() launches for each test. The recorder turns each
 * VerifyPurchase callback into a string in outcomes. verify() makes one call, pumps the main
 * looper until a string appears, and takes the oldest one. setUp prepares the application state
 * the call depends on: resources, a device id and a pay user info. The last check removes the pay
 * user info to force a failure.
 */
package com.obvanix.sdk.payplugin.google.Impl.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.Purchase;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDPayUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PDNewGooglePayRequestTest {

    /**
     * Filled by the recorder's callbacks and drained by verify(), one entry taken per call.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final VerifyPurchase recorder = new VerifyPurchase() {
        @Override
        public void onverifySuccess(Purchase purchase) {
            // A success is recorded as "ok " plus the purchase token, e.g. "ok t1" for the token
            // t1 used below.
            outcomes.add("ok " + purchase.getPurchaseToken());
        }

        @Override
        public void onverifyFailed(Purchase purchase, String msg) {
            // A failure is recorded as the bare message, so the checks compare it against the
            // request's own text, such as "code:1002|content:order not found".
            outcomes.add(msg);
        }
    };
    private PlatformServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ResourcesUtil.init(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        PDAppInfoUtils.getInstance().setPayUserInfo(new PDPayUserInfo());
        // A new server for each test, stopped in tearDown; StandIn.port() reads the same
        // gateway_url every time, so each test binds the same port.
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits up to 400 rounds of idling the main looper and sleeping 10 ms, about 4 seconds in all.
     * If no outcome arrived by then, remove(0) throws IndexOutOfBoundsException and the test fails
     * at that point.
     */
    private String verify(Purchase purchase, String orderId) throws InterruptedException {
        PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, app, orderId, recorder);
        for (int i = 0; i < 400 && outcomes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcomes.remove(0);
    }

    @Test
    public void receiptIsAcceptedOrRefusedWithCodeAndContent() throws Exception {
        Purchase purchase = new Purchase("{\"productId\":\"gem.1\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "sig");
        // A receipt tied to an order the server has just issued for this user and product
        // verifies.
        assertEquals("ok t1", verify(purchase, server.newOrder("u1", "gem.1")));
        // With no order id at all, the same receipt still verifies.
        assertEquals("ok t1", verify(purchase, null));
        // An order id the server never issued is refused with code 1002.
        assertEquals("code:1002|content:order not found", verify(purchase, "PD-not-issued"));
        // A purchase whose JSON has no token and whose signature is empty is refused as an invalid
        // receipt, code 1001.
        assertEquals("code:1001|content:receipt invalid", verify(new Purchase("{\"productId\":\"gem.1\"}", ""), ""));

        // Without pay user info the call throws, and the recorder gets the exception text prefixed
        // with "Exception:" instead of a code.
        PDAppInfoUtils.getInstance().setPayUserInfo(null);
        assertTrue(verify(purchase, "").startsWith("Exception:java.lang.NullPointerException"));
    }
}
