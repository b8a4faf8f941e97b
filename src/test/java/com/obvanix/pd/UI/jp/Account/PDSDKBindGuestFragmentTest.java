/*
 * Runs guest binding end to end against the local PlatformServer. A guest logs in,
 * PDSDKMainActivity is started with a bind_guest_type extra, and the test waits for the activity
 * to finish before reading what the server received and stored. A bind is judged by the token and
 * user id sent to the bind route, the server's record for that user and the account type in the
 * local login record. Each test gets a new server in setUp, stopped in tearDown.
 */
package com.obvanix.pd.UI.jp.Account;

import static com.obvanix.pd.AccountTestSupport.guestLogin;
import static com.obvanix.pd.AccountTestSupport.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvanix.pd.AccountTestSupport;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.standin.server.PlatformServer;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PDSDKBindGuestFragmentTest {
    private PlatformServer server;

    @Before
    public void setUp() {
        server = AccountTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the host as the program does and lets the binding run to its end. */
    private PDSDKMainActivity bind(String type) {
        // The extra names the bind type; the activity carries out the binding itself and finishes
        // at the end, which is what this method waits for.
        PDSDKMainActivity act = Robolectric.buildActivity(PDSDKMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PDSDKMainActivity.class)
                        .putExtra("bind_guest_type", type)).setup().get();
        // 500 ms of looper time lets delayed start-up work run before polling begins.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Real sleeps mix with idling because the request returns from another thread and posts
        // back; after 10 s the assertion fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!act.isFinishing() && System.currentTimeMillis() < end) {
            AccountTestSupport.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(act.isFinishing());
        return act;
    }

    private void assertBound(PdAccBean guest, String platform) throws Exception {
        JSONObject sent = server.last("/account/bind/third").json();
        assertEquals(guest.getmToken(), sent.getString("token"));
        assertEquals(guest.getmUserID(), sent.getString("userid"));
        Map<String, String> user = serverUser(server, guest.getmUserID());
        // The server keeps the third-party id under third.<platform>, starting with the platform
        // name and a dash.
        assertTrue(user.get("third." + platform).startsWith(platform + "-"));
        // The type becomes <platform>_acc_type both on the server and in the stored login account.
        assertEquals(platform + "_acc_type", user.get("account_type"));
        assertEquals(platform + "_acc_type", PDDBManager.getInstance().getLoginAcc().getAccountType());
    }

    @Test
    public void bindGoogleBindsTheStoredGuestAndChangesItsType() throws Exception {
        PdAccBean guest = guestLogin("device-bind-google");
        bind("bind_google");
        assertBound(guest, "google");
        // The stored token is the same before and after the bind, so the guest stays logged in.
        assertEquals(guest.getmToken(), PDDBManager.getInstance().getLoginAcc().getmToken());
    }

    @Test
    public void eachOtherTypeReachesItsOwnProvider() throws Exception {
        String[][] types = {{"bind_fb", "facebook"}, {"bind_twitter", "twitter"}, {"bind_line", "line"}, {"bind_naver", "naver"}};
        // A new device id per type gives a new guest for each bind, so their server records do not
        // mix.
        for (String[] t : types) {
            PdAccBean guest = guestLogin("device-" + t[1]);
            bind(t[0]);
            assertBound(guest, t[1]);
        }
    }

    @Test
    public void noStoredAccountOrNotAGuestShowsItsErrorAndFinishes() throws Exception {
        // With no stored login account the bundle error toast appears, and the activity still
        // finishes, which bind asserts.
        PDDBManager.getInstance().clearLoginAcc();
        bind("bind_google");
        assertEquals(RuntimeEnvironment.getApplication().getString(ResourcesUtil.getString("pd_sdk_bind_guest_bundle_error")),
                ShadowToast.getTextOfLatestToast());

        PdAccBean acc = guestLogin("device-not-guest");
        // A stored account whose type is not the guest type is refused with its own toast.
        acc.setAccountType("google_acc_type");
        PDDBManager.getInstance().saveLoginAcc(acc);
        bind("bind_line");
        assertEquals(RuntimeEnvironment.getApplication().getString(ResourcesUtil.getString("pd_sdk_bind_guest_not_guest_error")),
                ShadowToast.getTextOfLatestToast());
        // Null means neither case sent a request to the bind route.
        assertNull(server.last("/account/bind/third"));
    }
}
