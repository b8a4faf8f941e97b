/*
 * Sends order verification through NetworkPlatform to a local PlatformServer and reads what the
 * game callback received through StandIn.gameResults. setUp configures InstanceCore, NetworkCenter
 * and the server before each test, and tearDown stops the server and clears the game callback.
 * Results arrive on the main looper, so runUntilResult keeps idling it. A step of 0 only runs what
 * is due; a positive step moves the looper clock so delayed retries come due.
 */
package com.obvanix.sdk.channel.platform.network.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** L2: order verification, with retries when the server cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class VerifyOrderCallbackTest {

    private PlatformServer server;
    private List<JSONObject> results;
    /**
     * One goods item serves both tests; its goods id 1001 is the one passed to newOrder.
     */
    private final GoodsItem goods = new GoodsItem("60 Gems", "60", "1001", "com.obvanix.un.ysvi.gems60", "", 0.99);

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        InstanceCore.setConfig(new PlatformConfig(app));
        InstanceCore.setUserId("u1");
        NetworkCenter.getInstance().initialize(app, new RequestHeadersImpl(), new ResultParserImpl(),
                new ErrorParsableImpl());
        // The list is kept by reference, so it fills as the game callback is called and the loop
        // can poll it.
        results = StandIn.gameResults();
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
        PlatformCallbackHandle.setGameCallback(null);
    }

    /** Runs the main looper, moving its clock by stepMs each round, until a result arrives. */
    private void runUntilResult(long stepMs) throws InterruptedException {
        // At most 400 rounds of 10 ms real sleep; with a 50 ms step the looper clock can move up
        // to 20 s.
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
    }

    @Test
    public void orderMadeByTheServerVerifies() throws Exception {
        String orderId = server.newOrder("u1", "1001");
        server.setPaid(orderId); // a store receipt would; only a test pays here
        NetworkPlatform.getInstance().requestVerifyOrder(orderId, goods, new VerifyOrderCallback("u1", orderId, goods));
        // A step of 0 only runs tasks already due, as a reachable server needs no delayed retry.
        runUntilResult(0);

        assertEquals(1, results.size());
        JSONObject json = results.get(0);
        // The result carries state code 500, and its data field is itself a JSON string holding
        // the order id.
        assertEquals(500, json.getInt("state_code"));
        assertEquals(orderId, new JSONObject(json.getString("data")).getString("order_id"));
        // The server saw the user id set in setUp.
        assertEquals("u1", server.last("/order/verify.json").json().getString("uid"));
    }

    @Test
    public void unreachableServerIsRetriedTwiceThenFails() throws Exception {
        // Stopping the server before the request makes every attempt fail to connect.
        server.stop();
        // Under Robolectric uptimeMillis is the looper's clock, so elapsed measures the idleFor
        // steps, not real time.
        long start = SystemClock.uptimeMillis();
        NetworkPlatform.getInstance().requestVerifyOrder("PD1", goods, new VerifyOrderCallback("u1", "PD1", goods));
        runUntilResult(50);
        long elapsed = SystemClock.uptimeMillis() - start;

        // A single 501 result after at least 6 s of looper time shows the earlier failed attempts
        // reported nothing to the game.
        assertEquals(1, results.size());
        assertEquals(501, results.get(0).getInt("state_code"));
        // retries after 2 s and 4 s of the looper's clock
        assertTrue("elapsed " + elapsed, elapsed >= 6000 && elapsed < 8000);
    }
}
