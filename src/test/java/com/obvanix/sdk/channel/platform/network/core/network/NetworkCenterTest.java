/*
 * Exercises NetworkCenter end to end against a PlatformServer that StandIn starts before each
 * test. setUp installs a PlatformConfig and initializes the NetworkCenter singleton with the
 * default header, result and error implementations. Each test then builds a NetworkBuilder, hands
 * it to execute and watches a Recorder. Callbacks are run by idling the Robolectric main looper,
 * so await alternates short sleeps with idling until enough callbacks are recorded. The tests
 * cover a parsed product list, transport and auth failures mapped to codes and texts, and a cancel
 * that suppresses every callback.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** L1: signed requests with pdxv bodies, error codes, cancel. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCenterTest {

    /**
     * Started fresh in setUp and stopped in tearDown; tests read what it received through
     * last(path).
     */
    private PlatformServer server;

    /** Records the calls a request makes, in order. */
    static class Recorder implements OnNetworkCallBack<Object, Object> {
        /**
         * Synchronized so the size checks in await stay consistent if entries are added from
         * another thread; tests compare the whole order, e.g. "[result, finish]".
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Last value passed to onHandlerResult; it stays null if that callback never runs, which
         * the cancel test relies on.
         */
        Object result;
        /**
         * Last message and error passed to onHandlerError, compared against the expected text and
         * code.
         */
        Object message;
        HandleError error;

        @Override
        public void onHandlerResult(Object[] returnParams, HandleStatus status, Object r) {
            result = r;
            calls.add("result");
        }

        @Override
        public void onHandlerError(Object[] returnParams, HandleStatus status, Object m, HandleError e) {
            message = m;
            error = e;
            calls.add("error");
        }

        @Override
        public void onHandlerFinish(Object[] returnParams, HandleStatus status) {
            calls.add("finish");
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        InstanceCore.setConfig(new PlatformConfig(app));
        NetworkCenter.getInstance().initialize(app, new RequestHeadersImpl(), new ResultParserImpl(),
                new ErrorParsableImpl());
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most 500 times at 10 ms, about 5 seconds, and returns quietly on timeout, so a
     * missing callback shows up later as a failed assertion on calls rather than here.
     */
    static void await(Recorder r, int n) throws InterruptedException {
        for (int i = 0; i < 500 && r.calls.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void productListIsSignedDecryptedAndParsed() throws Exception {
        Recorder r = new Recorder();
        // Targets the gateway's /product/list.json path; the spell params become the query string,
        // checked below as channel_id=1000000001.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.PRODUCT_LIST,
                UrlParser.getInstance().getGatewayURL("/product/list.json"), r);
        builder.setSpellParams(Collections.<String, Object>singletonMap("channel_id", "1000000001"));
        HandleStatus status = NetworkCenter.getInstance().execute(builder);
        // A fresh builder with the same action and callback but a different URL yields the
        // identical HandleStatus instance, so the status is not created per builder.
        assertSame(status, new NetworkBuilder(NetworkAction.PRODUCT_LIST, "x", r).getHandleStatus());
        // A successful request gives exactly two callbacks, result then finish.
        await(r, 2);

        assertEquals("[result, finish]", r.calls.toString());
        List<GoodsItem> goods = ((GoodsList) r.result).getGoodsList();
        assertEquals(4, goods.size());
        assertEquals("1001", goods.get(0).getGoodsId());
        assertTrue(goods.get(3).getGoodsRegisterId().endsWith(".ooap"));
        PlatformServer.Req req = server.last("/product/list.json");
        // The request must carry the header pdxv with value 1, and the parsed GoodsList above
        // shows its pdxv body was read back.
        assertEquals("1", req.header("pdxv"));
        assertEquals("channel_id=1000000001", req.rawQuery);
    }

    @Test
    public void failuresMapToErrorCodesWithTheirTexts() throws Exception {
        // Binding to port 0 gets a free port from the OS; closing the socket when the try ends
        // leaves that port with no listener, so the request below fails to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder down = new Recorder();
        NetworkCenter.getInstance().execute(new NetworkBuilder(NetworkAction.VERIFY_ORDER,
                "http://127.0.0.1:" + closedPort + "/order/verify.json", down));
        // a wrong sign is refused by the gateway: auth failure
        Recorder badSign = new Recorder();
        // Returns only a forged sign header and ignores action, url and content, so none of the
        // default signing headers are sent.
        RequestHeaders forged = new RequestHeaders() {
            @Override
            public Map<String, String> getHeaders(Object action, String url, String content) {
                return Collections.singletonMap("sign", "forged");
            }
        };
        // This constructor takes its own header provider, result parser and error parser in place
        // of those given to initialize.
        NetworkCenter.getInstance().execute(new NetworkBuilder(NetworkAction.GET_NOTICENODE, "notice",
                UrlParser.getInstance().getGatewayURL("/notice/node.json"), forged, new ResultParserImpl(),
                new ErrorParsableImpl(), badSign));
        // Both requests are in flight together; waiting on each in turn is enough because await
        // returns as soon as its count is met.
        await(down, 2);
        await(badSign, 2);

        assertEquals("[error, finish]", down.calls.toString());
        int code = down.error.getCode();
        // The closed port may surface as either of two codes, so both are accepted.
        assertTrue("code " + code, code == -10003 || code == -10006);
        // The message must equal what ErrorParsableImpl produces for this action and code, with
        // null as its middle argument.
        assertEquals(new ErrorParsableImpl().errorMessageParser(NetworkAction.VERIFY_ORDER, null, code), down.message);
        // The refused sign maps to -10001, with ERROR_AUTH_FAILURE as its log and the fixed text
        // asserted next.
        assertEquals(-10001, badSign.error.getCode());
        assertEquals("网络请求权限异常", badSign.message);
        assertEquals("ERROR_AUTH_FAILURE", badSign.error.getLog());
    }

    @Test
    public void cancelledRequestCallsNothingBack() throws Exception {
        Recorder r = new Recorder();
        NetworkCenter.getInstance().execute(new NetworkBuilder(NetworkAction.PRODUCT_LIST,
                UrlParser.getInstance().getGatewayURL("/product/list.json"), r));
        // Cancel is keyed by the callback object and issued right after execute, before the main
        // looper has been idled.
        NetworkCenter.getInstance().cancelRequest(r);
        // Idles for about 300 ms, long enough for the local server to answer; unlike await it
        // cannot stop early, because the expected count is zero.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(r.calls.isEmpty());
        // result stays null because onHandlerResult never ran.
        assertNull(r.result);
    }
}
