/*
 * Drives the SDK through MainActivity's game-facing calls (login, pay and numbered sdkCommand
 * codes) against the PlatformServer from StandIn. Each test then checks what reached Unity, the
 * SDK's logged results, the server's recorded requests and the MBI events. setUp starts the server
 * before Game.start(), which waits for the SDK's init result, and clears the MBI events so each
 * test sees only its own. Results are awaited with TestGame.idleUntil on Game.result(code) or with
 * Game.waitSent(event). server.last(path) gives the latest request to a path, and server.route
 * swaps a reply. serverDown() stops the server early and nulls it so tearDown skips it.
 */
package com.obvanix.un.ysvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.belsavio.utils.Common;
import com.belsavio.utils.TestGame;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;
import com.obvanix.sdk.payplugin.google.Impl.FakeBillingClient;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The SDK's features, driven through MainActivity as the game drives them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    private PlatformServer server;
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        game = Game.start();
        MBILogManager.clearEvents();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void serverDown() {
        server.stop();
        server = null;
    }

    /**
     * Looks up a view id by its resource name in the game's package, used for the SDK's dialog
     * views.
     */
    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /**
     * Matches a whole MBI entry, "MBI " plus the given text, e.g. "first_purchase 4.99".
     */
    private static boolean mbi(String line) {
        return MBILogManager.getEvents().contains("MBI " + line);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginPassesTheActivationGateThenUserCenterQrAndLogout() throws Exception {
        ((Set<String>) server.state.get("act.codes")).add("TESTCODE1");
        // TESTCODE1 was added to the server's activation codes just above, so the code typed into
        // the activation dialog below is accepted.
        game.login(0);
        // Waits until the dialog that shows holds the activation input field.
        TestGame.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id("pd_sdk_act_input")) != null);
        Dialog activation = ShadowDialog.getLatestDialog();
        ((EditText) activation.findViewById(id("pd_sdk_act_input"))).setText("TESTCODE1");
        activation.findViewById(id("pd_sdk_btn_activation")).performClick();
        // Event "1;10001" to Unity marks the login as done once activation passed.
        Game.waitSent("1;10001");
        assertFalse(activation.isShowing());

        assertTrue(game.isLogin());
        JSONObject token = new JSONObject(game.getToken());
        String userId = token.getString("oid");
        // The game's token is JSON with oid and token. The server maps the token back to the same
        // user id, and the local DB holds that account.
        assertEquals(userId, server.userOfToken(token.getString("token")));
        assertEquals(userId, PDDBManager.getInstance().getLoginAcc().getmUserID());
        assertEquals(1000000001, game.getSubPlatformId());
        // Command 2 stores the game's own user id, which getUserId_2 returns.
        game.sdkCommand(2, "u77");
        assertEquals("u77", game.getUserId_2());

        UnityPlayer.messages.clear();
        // A second login while logged in is answered at once with just event 1; no idling happens
        // before the check.
        game.login(0);
        assertEquals(Arrays.asList("GameApp|OnMessage|onSDKEvent;1"), UnityPlayer.messages);

        // Command 35: the same device logs in again (activated now) and the game gets its ids.
        game.sdkCommand(35, "");
        // The event carries 10001, the device id set in Game.start(), the sub-platform id checked
        // above and an ecid, in that order.
        Game.waitSent("38;10001;5f2c8a91d04e7b36;1000000001;pd_ecid_0001");

        // Command 1 fetches user-center info: result 1105 carries the user id, and the request
        // sent the stored login token.
        game.sdkCommand(1, "");
        TestGame.idleUntil(() -> Game.result(1105) != null);
        assertEquals(userId, new JSONObject(Game.result(1105).getString("data")).getString("userid"));
        assertEquals(PDDBManager.getInstance().getLoginAcc().getmToken(),
                server.last("/account/usercenter/info").json().getString("token"));

        // Command 96 confirms a QR login; a token the server issued gives 1800, and an unknown one
        // gives 1801.
        game.sdkCommand(96, server.issueToken("desk"));
        TestGame.idleUntil(() -> Game.result(1800) != null);
        game.sdkCommand(96, "no-such-token");
        TestGame.idleUntil(() -> Game.result(1801) != null);

        game.logout();
        Game.waitSent("4");
        assertFalse(game.isLogin());
        assertEquals("", game.getToken());
        assertEquals("", game.getUserId_2());
        assertNull(PDDBManager.getInstance().getLoginAcc());
        // changeAccount also ends in event 4, so the messages are cleared first to see it sent
        // anew.
        UnityPlayer.messages.clear();
        game.changeAccount();
        Game.waitSent("4");

        // With no account logged in, a scanned token is refused without asking the server.
        ShadowLog.clear();
        PlatformServer.Req asked = server.last("/account/qrlogin/confirm");
        game.sdkCommand(96, server.issueToken("desk"));
        TestGame.idleUntil(() -> Game.result(1801) != null);
        // assertSame passes only if the server's last confirm request is still the same object, so
        // this scan sent none.
        assertSame(asked, server.last("/account/qrlogin/confirm"));
    }

    @Test
    public void productListPayAndGiftCard() throws Exception {
        // A pay made before the product list is loaded creates no order on the server.
        game.pay("A100", "n", "p", "1002");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.last("/order/create.json"));

        // At game start the pay plug-in finds an owned gift item before the list is there: matched once it comes.
        FakeBillingClient store = FakeBillingClient.install();
        store.owned.add(FakeBillingClient.purchase("com.obvanix.un.ysvi.starter.ooap", "g1"));
        game.sdkCommand(1001, "");
        TestGame.idleUntil(() -> Game.result(2400) != null);
        // No gift event 120;1004 yet, because the product list has not arrived.
        assertFalse(Game.sent("120;1004"));
        game.sdkCommand(68, "");
        // Command 68 loads the list as id-currency-amount entries joined by |. Once it arrives,
        // the owned gift is matched to item 1004.
        Game.waitSent("98;1001-USD0.99|1002-USD4.99|1003-USD2.99|1004-USD1.99");
        assertTrue(Game.sent("120;1004"));

        // The gift card is verified against an order the server made for it (the game's status as
        // its extra), then consumed.
        game.sdkCommand(103, "1004|1");
        TestGame.idleUntil(() -> Game.result(2500) != null);
        assertEquals("1", server.last("/order/create.json").json().getString("extra"));
        // The verify request goes to the path built from PDHttpContants and the app key, and names
        // an order the server holds.
        String verify = PDHttpContants.PD_VERIFY_ORDER_URL + PDHttpContants.PD_VERIFY_ORDER_PLATFORM_AMAZON + "/"
                + PDAppInfoUtils.getInstance().getPDAppKey();
        assertTrue(server.hasOrder(server.last(verify).json().getString("pdOrderId")));
        // Consuming the gift empties the store's owned list.
        assertTrue(store.owned.isEmpty());
        FakeBillingClient.uninstall(game);

        // With the list loaded, pay now creates an order, and result 601 is awaited.
        game.pay("A100", "n", "p", "1002");
        TestGame.idleUntil(() -> Game.result(601) != null);
        JSONObject order = server.last("/order/create.json").json();
        assertEquals("1002", order.getString("goods_id"));
        assertEquals("A100-2", order.getString("extra"));
        // The order's description comes from the product list, not from the "n" and "p" given to
        // pay.
        assertEquals("A chest of 330 gems", order.getString("goods_describe"));
        // Looks for an MBI 987 event starting with PD whose last |-field is the store product id
        // of goods 1002.
        boolean toStore = false;
        for (String e : MBILogManager.getEvents()) {
            toStore |= e.startsWith("MBI 987 PD") && e.endsWith("|com.obvanix.un.ysvi.gems330");
        }
        assertTrue(toStore);
        // A paid order is counted by the ad events (a purchase succeeds only in tests).
        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
        assertTrue(mbi("first_purchase 4.99"));

        // A reply that can't be read is a failure, not an empty shop; a real empty list is one.
        server.route("/product/list.json", req -> server.pdxvReply("{\"status\":0}"));
        game.sdkCommand(68, "");
        // A reply with status 0 and no data is reported as result 801.
        TestGame.idleUntil(() -> Game.result(801) != null);
        server.route("/product/list.json", req -> server.pdxvReply("{\"status\":1,\"data\":[]}"));
        game.sdkCommand(68, "");
        // A status 1 reply with an empty data array still reaches Unity as "98;" with nothing
        // after it.
        Game.waitSent("98;");

        serverDown();
        UnityPlayer.messages.clear();
        game.sdkCommand(68, "");
        // Waits for exactly one message rather than a fixed event, because event 99 carries JSON
        // whose content is not checked.
        TestGame.idleUntil(() -> UnityPlayer.messages.size() == 1);
        assertTrue(UnityPlayer.messages.get(0).startsWith("GameApp|OnMessage|onSDKEvent;99;{"));
    }

    @Test
    public void billingCallsMadeWhileConnectingWaitForTheConnection() throws Exception {
        // Game start queries the owned purchases; the store prices asked for next wait for that connection.
        FakeBillingClient store = FakeBillingClient.install();
        // setupMillis 1000 keeps the client connecting long enough that command 68 is issued
        // before the connection is up.
        store.setupMillis = 1000;
        // A store price of 1,290,000 micros in EUR shows as EUR1.29 for item 1001, while the other
        // items keep their list prices.
        store.store.add(FakeBillingClient.sku("com.obvanix.un.ysvi.gems60", 1290000, "EUR"));
        store.owned.add(FakeBillingClient.purchase("com.obvanix.un.ysvi.starter.ooap", "g2"));
        game.sdkCommand(1001, "");
        game.sdkCommand(68, "");
        Game.waitSent("98;1001-EUR1.29|1002-USD4.99|1003-USD2.99|1004-USD1.99");
        Game.waitSent("120;1004");
        FakeBillingClient.uninstall(game);
    }

    /**
     * Captures the activity the game started and builds it, since Robolectric does not launch it
     * by itself.
     */
    private PlatformBaseWebActivity openedPage() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(PlatformBaseWebActivity.class, intent).setup().get();
    }

    @Test
    public void webPagesAndNoticeNode() throws Exception {
        // Command 34 opens the FAQ page, loaded from the server's index.html with a #/faq route.
        game.sdkCommand(34, "");
        PlatformBaseWebActivity faq = openedPage();
        String url = shadowOf((android.webkit.WebView) faq.findViewById(id("pd_question_webView"))).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/index.html?") && url.endsWith("#/faq?"));
        // Leaving the page gives result 1600 with action "faq", and nothing is sent to Unity.
        faq.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("faq", new JSONObject(Game.result(1600).getString("data")).getString("action"));
        assertTrue(UnityPlayer.messages.isEmpty());

        // Command 98 opens another page, and going back from it sends event 122.
        game.sdkCommand(98, "");
        openedPage().onBackPressed();
        Game.waitSent("122");

        // Command 99 asks the notice node. It gets 118;1 by default, 118;0 after the server's
        // root_usercenter value is set to 0, and 119 when the server is down.
        game.sdkCommand(99, "");
        Game.waitSent("118;1");
        server.state.put("gateway.notice.root_usercenter", 0);
        game.sdkCommand(99, "");
        Game.waitSent("118;0");
        serverDown();
        game.sdkCommand(99, "");
        Game.waitSent("119");
    }

    @Test
    public void notificationsLanguageAndShare() throws Exception {
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        // Command 80 with a delay of 3600 s schedules an alarm inside the minute before now plus
        // 3600 s. For example, now at 10:00:30 lands at 11:00:00, 30 s under the bound.
        game.sdkCommand(80, "1|1|Come back|3600|7");
        long at = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        assertTrue(at > now + 3540_000 && at <= now + 3600_000);
        // Command 81 removes it, leaving no alarm scheduled.
        game.sdkCommand(81, "");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // Command 97 reports the language, "en" here. Command 102 maps "zlchs" to "zh-hans" and
        // keeps "ko-kr" as given.
        game.sdkCommand(97, "");
        assertTrue(Game.sent("114;en"));
        game.sdkCommand(102, "zlchs");
        assertEquals("zh-hans", LangueManager.getSDKLangue(game));
        game.sdkCommand(102, "ko-kr");
        assertEquals("ko-kr", LangueManager.getSDKLangue(game));

        // The file starts with the PNG signature bytes, giving the share an image file to attach.
        File image = new File(game.getDataPath(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Command 95's fields are split by ";", and the image path is the fourth. The chooser
        // wraps an ACTION_SEND whose stream is a Uri of the app's file provider.
        game.sdkCommand(95, "7;Hello;Come play;" + image + ";1");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Come play", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obvanix.un.ysvi.myfileprovider", stream.getAuthority());
    }

    @Test
    public void roleInfoEventsAndReview() throws Exception {
        // Role data is set as a JSON string before command 1001, which passes it to the SDK at
        // game start.
        Common.getInstance().setGameInfo("{\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_level\":\"10\",\"server_id\":\"s1\","
                + "\"server_name\":\"S1\",\"lockgold\":\"100\",\"league_name\":\"G\",\"vip_level\":\"2\",\"role_create_time\":\"1650000000\"}");
        // Command 2 sets the game uid u1. Command 1001 then hands role and uid to InstanceCore and
        // the role name to the pay user info.
        game.sdkCommand(2, "u1");
        game.sdkCommand(1001, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("r1", InstanceCore.getGameInfo().getRoleId());
        assertEquals("u1", InstanceCore.getGameInfo().getGameUid());
        assertEquals("Hero", PDAppInfoUtils.getInstance().getPayUserInfo().getRolename());
        assertTrue(mbi("startgame null"));
        boolean payPlugin = false;
        // The pay plug-in and the push module are checked only through their log lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PDSDK")) payPlugin |= item.msg.contains("startGame");
        assertTrue(payPlugin);
        boolean push = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fwl push")) push |= item.msg.equals("PDPushGameStarted");
        assertTrue(push);

        // Command 1003 logs levelup with the role level 10, and command 1004 logs CreateRole with
        // JSON that includes the create time.
        game.sdkCommand(1003, "");
        assertTrue(mbi("levelup_10 null"));
        game.sdkCommand(1004, "");
        boolean created = false;
        for (String e : MBILogManager.getEvents()) created |= e.startsWith("MBI CreateRole {") && e.contains("\"RoleCreateTime\":\"1650000000\"");
        assertTrue(created);

        game.sdkCommand(68, "");
        Game.waitSent("98;1001-USD0.99|1002-USD4.99|1003-USD2.99|1004-USD1.99");
        // Command 1008 takes fields split by "|". For "zlong" it logs gift_1001 and AD_purchaseV2
        // with item 1001 and price 4.99, the list price of 1002.
        game.sdkCommand(1008, "zlong|AD_purchaseV2|1001|1002");
        assertTrue(mbi("gift_1001 null"));
        assertTrue(mbi("AD_purchaseV2 {\"price\":\"4.99\",\"itemId\":\"1001\"}"));
        game.sdkCommand(1008, "other|entergame");
        ((SDKManager) game.mSDKManager).versionCheck();
        List<String> events = MBILogManager.getEvents();
        assertEquals("MBI checkupdate ", events.get(events.size() - 1));
        for (String e : events) assertFalse(e, e.contains("entergame"));

        // Command 54 runs the review flow; once the looper idles, its end shows in the "platform
        // handle" log.
        game.sdkCommand(54, "");
        shadowOf(Looper.getMainLooper()).idle();
        boolean reviewed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("platform handle")) reviewed |= item.msg.equals("review flow finished");
        assertTrue(reviewed);
    }
}
