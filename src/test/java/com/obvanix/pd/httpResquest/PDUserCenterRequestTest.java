/*
 * Calls PDUserCenterRequest methods against the local PlatformServer as a logged-in guest and
 * checks both the listener outcome and what the server recorded. setUp starts the server and
 * performs a guest login, so each test begins with a token and user id the server knows. Most
 * calls go through call, which pairs a new Rec with await; the server's state maps for codes,
 * users and mails are then read to confirm each change. The second test also cuts the network in
 * Robolectric and checks that nothing reaches the server.
 */
package com.obvanix.pd.httpResquest;

import static com.obvanix.pd.AccountTestSupport.guestLogin;
import static com.obvanix.pd.AccountTestSupport.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obvanix.pd.AccountTestSupport;
import com.obvanix.pd.AccountTestSupport.Rec;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.standin.server.PlatformServer;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PDUserCenterRequestTest {
    private PlatformServer server;
    private Context ctx;
    private PdAccBean acc;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.start();
        ctx = RuntimeEnvironment.getApplication();
        acc = guestLogin("device-uc");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Rec<HttpMoudleBase> rec() {
        return new Rec<>();
    }

    /**
     * Reads the code the server stored for that mobile number, so the bind call can send it back.
     */
    @SuppressWarnings("unchecked")
    private String sentCode(String mobile) {
        return ((Map<String, String>) server.state.get("account.codes")).get(mobile);
    }

    @Test
    public void eachCallPostsItsEncryptedBodyToItsRouteAndReportsTheReply() throws Exception {
        String uid = acc.getmUserID(), token = acc.getmToken();

        Rec<HttpMoudleBase> info = rec();
        PDUserCenterRequest.PDGetUserCenterInfo(ctx, token, uid, info);
        assertTrue(info.await().success);
        // onStart fired exactly once for this request.
        assertEquals(1, info.starts);
        PlatformServer.Req req = server.last("/account/usercenter/info");
        // The route's request carries the pdxv header with value 1.
        assertEquals("1", req.header("pdxv"));
        // The token is absent from the raw body but readable through json(), which shows the body
        // is sent encrypted.
        assertFalse(req.rawBodyString().contains(token));
        assertEquals("device-test-1", req.json().getString("device"));
        assertEquals("guest_acc_type", new JSONObject(info.body.getData()).getString("account_type"));

        assertTrue(call(r -> PDUserCenterRequest.PDGetBindPhoneCode(ctx, "13800000001", token, uid, r)));
        assertTrue(call(r -> PDUserCenterRequest.PDBindPhone(ctx, "13800000001",
                sentCode("13800000001"), token, uid, "pass1", r)));
        // The server keeps the password as an MD5 digest, so it is compared with
        // PDEncryptionUtils' digest of the plain text.
        assertEquals(PDEncryptionUtils.getMd5Digest("pass1"), serverUser(server, uid).get("password"));
        assertTrue(call(r -> PDUserCenterRequest.PDGetReBindPhoneCode(ctx, "13800000002", token, uid, r)));
        assertTrue(call(r -> PDUserCenterRequest.PDReBindPhone(ctx, "13800000002",
                sentCode("13800000002"), token, uid, r)));
        // Rebinding replaces the stored mobile number.
        assertEquals("13800000002", serverUser(server, uid).get("mobile"));

        assertTrue(call(r -> PDUserCenterRequest.PDBindEmail(ctx, "a@example.com", token, uid, "pass2", r)));
        assertTrue(call(r -> PDUserCenterRequest.PDReBindEmail(ctx, "b@example.com", token, uid, r)));
        assertTrue(call(r -> PDUserCenterRequest.PDSendEmail(ctx, "b@example.com", token, uid, r)));
        assertEquals("b@example.com", serverUser(server, uid).get("email"));
        // The mail log holds a single entry: address and user id joined by a pipe.
        assertEquals(Collections.singletonList("b@example.com|" + uid), server.state.get("account.mails"));

        assertTrue(call(r -> PDUserCenterRequest.PDChangePassword(ctx, "pass2", "pass3", token, uid, r)));
        assertEquals(PDEncryptionUtils.getMd5Digest("pass3"), serverUser(server, uid).get("password"));

        Rec<String> pop = new Rec<>();
        // This call takes a map of query parameters and reports the raw body as a String, hence
        // the different recorder type; the user id arrives as a query parameter.
        PDUserCenterRequest.PDCheckUserPopMsg(ctx, Collections.<String, Object>singletonMap("userid", uid), pop);
        assertTrue(pop.await().success);
        assertEquals(uid, server.last("/usercenter/popmsg").q("userid"));
        assertEquals("Welcome", new JSONObject(pop.body).getJSONArray("data").getJSONObject(0).getString("title"));
    }

    @Test
    public void wrongOldPasswordFailsAndNoNetworkSendsNothing() throws Exception {
        String uid = acc.getmUserID(), token = acc.getmToken();
        // Binding the email with a password sets the password the change call must match.
        assertTrue(call(r -> PDUserCenterRequest.PDBindEmail(ctx, "a@example.com", token, uid, "right", r)));
        Rec<HttpMoudleBase> change = rec();
        PDUserCenterRequest.PDChangePassword(ctx, "wrong", "new", token, uid, change);
        assertTrue(change.await().failed);
        // The server's error code reaches onFailed unchanged, and the stored digest still matches
        // the old password.
        assertEquals(1020, change.code);
        assertEquals(PDEncryptionUtils.getMd5Digest("right"), serverUser(server, uid).get("password"));

        // A null active network is how Robolectric models having no connection.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Comparing the received count before and after shows the offline calls never reach the
        // server.
        int sent = server.received().size();
        String noNet = ctx.getString(ResourcesUtil.getString("pd_sdk_error_connect_check"));
        Rec<HttpMoudleBase> info = rec();
        PDUserCenterRequest.PDGetUserCenterInfo(ctx, token, uid, info);
        // PDGetUserCenterInfo shows the no-network toast at once and calls no listener method,
        // while the other two calls fail through onFailed with code 404.
        assertEquals(noNet, ShadowToast.getTextOfLatestToast());
        Rec<HttpMoudleBase> pwd = rec();
        PDUserCenterRequest.PDChangePassword(ctx, "right", "new", token, uid, pwd);
        Rec<String> pop = new Rec<>();
        PDUserCenterRequest.PDCheckUserPopMsg(ctx, Collections.<String, Object>emptyMap(), pop);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.success || info.failed);
        assertTrue(pwd.failed && pwd.code == 404 && pop.failed && pop.code == 404);
        // shownToastCount counts every toast shown in this test so far.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(sent, server.received().size());
    }

    /**
     * Lets call take a lambda for any request that reports HttpMoudleBase.
     */
    private interface Call {
        void run(Rec<HttpMoudleBase> r);
    }

    /** Runs one call and tells whether it ended in onSuccess. */
    private boolean call(Call call) {
        Rec<HttpMoudleBase> r = rec();
        call.run(r);
        return r.await().success;
    }
}
