/*
 * Runs PayAccessImpl's Google Play flows against FakeBillingClient and the server started by
 * StandIn: paying with no working store, in-app and subscription purchases that are verified and
 * then consumed or acknowledged, OOAP purchases, product price lists and purchases left over on
 * resume. setUp gives the plug-in a user and an empty config and clears the helper's client, and
 * each test installs the fake with setBillingClient only when it needs a working store. Results
 * and analytics events are read from StandIn.gameResults() and MBILogManager while the main looper
 * is polled, since callbacks cross threads.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayAccessImplTest {

    private List<JSONObject> results;
    private PlatformServer server;
    private Activity activity;
    private PayAccessImpl pay;
    private FakeBillingClient fake;
    private PDPayUserInfo user;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ResourcesUtil.init(app);
        MBIServiceManager.init(app);
        // Events from earlier tests are cleared so the event asserts see only this test's entries.
        MBILogManager.clearEvents();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        results = StandIn.gameResults();
        user = new PDPayUserInfo();
        user.setGameUid("u1");
        user.setServerId("s1");
        user.setServerName("server 1");
        user.setRoleId("r1");
        user.setRolename("role 1");
        PDAppInfoUtils.getInstance().setPayUserInfo(user);
        server = StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pay = new PayAccessImpl();
        // Cleared before init; with no fake installed, every store call in these tests is expected
        // to fail with code:3.
        GoogleBillingHelper.getInstance().setBillingClient(null);
        Bundle config = new Bundle();
        config.putSerializable("pdpaypluginconfig", new PDPayPluginConfig());
        pay.init(app, true, config);
        // Created but not installed; tests that need purchases install it themselves.
        fake = new FakeBillingClient(GoogleBillingHelper.getInstance());
    }

    @After
    public void tearDown() {
        server.stop();
        GoogleBillingHelper.getInstance().setBillingClient(null);
    }

    private static Bundle item(String registerId, String orderId) {
        PDPayItem item = new PDPayItem();
        item.setGoodsRegisterId(registerId);
        item.setCallbackInfo(orderId);
        Bundle b = new Bundle();
        b.putSerializable("pdpayItem", item);
        return b;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 10 ms, about four seconds, idling the main looper each round so
        // posted callbacks run; the final assert turns a timeout into a clear failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private JSONObject next() throws InterruptedException {
        waitUntil(() -> !results.isEmpty());
        // Removing the result makes the next call wait for the one after it.
        return results.remove(0);
    }

    private JSONObject lastVerify() throws Exception {
        String path = PDHttpContants.PD_VERIFY_ORDER_URL + PDHttpContants.PD_VERIFY_ORDER_PLATFORM_AMAZON + "/"
                + PDAppInfoUtils.getInstance().getPDAppKey();
        // server.last gives the latest request posted to this verification path, and its body is
        // the JSON the plug-in sent.
        return new JSONObject(server.last(path).body);
    }

    @Test
    public void payWithoutGooglePlayFailsForInappAndSub() throws Exception {
        for (String id : new String[]{"gem.1", "month.sub"}) {
            pay.doPay(activity, item(id, "PD1"));
            // Both the in-app and the subscription id fail the same way, each with state code 601.
            assertEquals(601, next().getInt("state_code"));
            List<String> events = MBILogManager.getEvents();
            assertTrue(events.contains("MBI 987 PD1|" + id));
            // The order and product are logged first, and the last event carries the code:3
            // failure.
            assertTrue(events.get(events.size() - 1).startsWith("MBI 988 code:3|"));
        }
        // Each failed pay produced exactly one result.
        assertTrue(results.isEmpty());
    }

    @Test
    public void paidPayIsVerifiedThenConsumedOrAcknowledged() throws Exception {
        GoogleBillingHelper.getInstance().setBillingClient(fake);
        fake.store.add(FakeBillingClient.sku("gem.1", 990000, "USD"));
        fake.store.add(FakeBillingClient.sku("month.sub", 4990000, "USD"));

        // The server issues the order id, which goes to the plug-in as the item's callback info.
        String order = server.newOrder("u1", "gem.1");
        fake.toBuy = FakeBillingClient.purchase("gem.1", "t1");
        pay.doPay(activity, item("gem.1", order));
        assertEquals(600, next().getInt("state_code"));
        JSONObject body = lastVerify();
        assertEquals(order, body.getString("pdOrderId"));
        assertEquals("u1", body.getString("user_id"));
        assertEquals("role 1", body.getString("role_name"));
        // The receipt is Base64-encoded JSON holding the purchase signature, the original purchase
        // JSON and version 3.0.0.
        JSONObject receipt = new JSONObject(new String(Base64.decode(body.getString("receipt"), Base64.DEFAULT), "UTF-8"));
        assertEquals("sig-t1", receipt.getString("sign"));
        assertEquals(fake.toBuy.getOriginalJson(), receipt.getString("data"));
        assertEquals("3.0.0", receipt.getString("version"));
        // After verification the in-app purchase is consumed.
        assertEquals(Collections.singletonList("t1"), fake.consumed);

        fake.toBuy = FakeBillingClient.purchase("month.sub", "t2");
        pay.doPay(activity, item("month.sub", server.newOrder("u1", "month.sub")));
        assertEquals(600, next().getInt("state_code"));
        // The subscription is acknowledged rather than consumed, so consumed still holds only t1.
        assertEquals(Collections.singletonList("t2"), fake.acknowledged);
        assertEquals(Collections.singletonList("t1"), fake.consumed);
    }

    @Test
    public void ooapNeedsOoapIdAndOwnedPurchase() throws Exception {
        GoogleBillingHelper.getInstance().setBillingClient(fake);
        // gem.1 has no OOAP suffix, so the OOAP pay fails with 2501 and logs the order and
        // product.
        pay.doPayOoap(activity, item("gem.1", "PD2"));
        assertEquals(2501, next().getInt("state_code"));
        assertTrue(MBILogManager.getEvents().contains("MBI 992 PD2|gem.1"));

        fake.owned.add(FakeBillingClient.purchase("gift.ooap", "t4"));
        // Starting the game reports an owned OOAP product, state code 2400 with its id as data,
        // without consuming it.
        pay.doStartGame(activity, user);
        JSONObject owned = next();
        assertEquals(2400, owned.getInt("state_code"));
        assertEquals("gift.ooap", owned.getString("data"));
        assertTrue(fake.consumed.isEmpty());

        String order = server.newOrder("u1", "gift.ooap");
        // Paying for that OOAP product verifies the server's order and then consumes the owned t4.
        pay.doPayOoap(activity, item("gift.ooap", order));
        assertEquals(2500, next().getInt("state_code"));
        assertTrue(MBILogManager.getEvents().contains("MBI 993 " + order));
        assertEquals(order, lastVerify().getString("pdOrderId"));
        assertEquals(Collections.singletonList("t4"), fake.consumed);
    }

    @Test
    public void productListGivesStorePricesOrFails() throws Exception {
        final List<Object> got = new ArrayList<>();
        PDPayProductListCallback cb = new PDPayProductListCallback() {
            @Override
            public void onSuccess(JSONObject prices) {
                got.add(prices);
            }

            @Override
            public void onFailed(String msg) {
                got.add(msg);
            }
        };
        pay.handleProductList(activity, "gem.1,month.sub", cb);
        waitUntil(() -> !got.isEmpty());
        // With no working store the callback's onFailed gets a message starting with code:3.
        assertTrue(String.valueOf(got.remove(0)).startsWith("code:3|"));

        GoogleBillingHelper.getInstance().setBillingClient(fake);
        fake.store.addAll(Arrays.asList(FakeBillingClient.sku("gem.1", 4990000, "USD"),
                FakeBillingClient.sku("month.sub", 5000000, "EUR")));
        // gem.9 is not in the store and is left out of the prices, so only two products appear.
        pay.handleProductList(activity, "gem.1,month.sub,gem.9", cb);
        waitUntil(() -> !got.isEmpty());
        JSONObject prices = (JSONObject) got.get(0);
        // Prices are display amounts: 4990000 micros becomes 4.99 and 5000000 becomes 5, each with
        // its currency.
        assertEquals("{\"goods_dis_price\":\"4.99\",\"goods_dis_currency\":\"USD\"}", prices.getJSONObject("gem.1").toString());
        assertEquals("{\"goods_dis_price\":\"5\",\"goods_dis_currency\":\"EUR\"}", prices.getJSONObject("month.sub").toString());
        assertEquals(2, prices.length());
    }

    @Test
    public void resumeFinishesLeftOverPurchases() throws Exception {
        GoogleBillingHelper.getInstance().setBillingClient(fake);
        fake.owned.add(FakeBillingClient.purchase("gem.2", "t5"));
        fake.owned.add(FakeBillingClient.purchase("month.sub", "t6"));
        fake.owned.add(FakeBillingClient.purchase("gift.ooap", "t7"));
        // On resume, left-over purchases are finished without a result to the game: the in-app t5
        // is consumed and the subscription t6 acknowledged.
        pay.onResume(activity);
        waitUntil(() -> fake.consumed.contains("t5") && fake.acknowledged.contains("t6"));
        // The verification for a left-over purchase carries an empty pdOrderId, as no order is
        // known for it.
        assertEquals("", lastVerify().getString("pdOrderId"));
        // The OOAP purchase t7 stays unconsumed; only t5 is consumed.
        assertEquals(Collections.singletonList("t5"), fake.consumed);
        assertTrue(results.isEmpty());
    }
}
