/*
 * Tests the activation-code gate that ActCodeUtils applies after login, against a PlatformServer
 * that StandIn starts. setUp starts the server, builds a created Activity, installs config and
 * resources, and initializes NetworkCenter with configNetwork(true, "test"). Each test then calls
 * init and sendActRequest with a bundle whose token the server issued. The tests cover a disabled
 * flag, the input dialog's format check, refusal, success and the skip on the next login, and a
 * failing request. Every outcome lands in results through the shared ActCodeCallback as "ok code
 * msg" or "failed code msg".
 */
package com.obvanix.sdk.channel.platform.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ActCodeCallback;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActCodeUtilsTest {
    private PlatformServer server;
    private Activity activity;
    /**
     * Each test gets a new instance, so results starts empty and entries are checked by index.
     */
    private final List<String> results = new ArrayList<>();
    private final ActCodeCallback callback = new ActCodeCallback() {
        @Override
        public void onSuccess(String msg, int code) {
            results.add("ok " + code + " " + msg);
        }

        @Override
        public void onFailed(String msg, int code) {
            results.add("failed " + code + " " + msg);
        }
    };

    @Before
    public void setUp() {
        server = StandIn.start();
        // A fully created Activity is passed to init and also resolves the string resources the
        // expected toasts are compared with.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InstanceCore.setConfig(new PlatformConfig(activity));
        // Must run before getId and getString are used to find the dialog's views and texts.
        ResourcesUtil.init(activity);
        NetworkCenter.getInstance().initialize(activity, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl())
                .configNetwork(true, "test");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 5 seconds, idling the main looper every 20 ms. It idles once more after the
     * loop so that work posted just as the condition became true also runs. It never fails on
     * timeout; the assertions that follow do.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The token is one the server issued for this user id, and oid carries the same id.
     */
    private Bundle login(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("token", server.issueToken(userId));
        bundle.putString("oid", userId);
        return bundle;
    }

    @Test
    public void flagOffAnswersAtOnce() {
        // Overrides only getActcode_flag; with "0" the callback is answered before any looper
        // idling and no request reaches the server.
        PlatformConfig off = new PlatformConfig(activity) {
            @Override
            public String getActcode_flag() {
                return "0";
            }
        };
        ActCodeUtils.getInstance().init(activity, off, new ChannelAccessible() { });
        ActCodeUtils.getInstance().sendActRequest(login("u0"), callback);
        assertEquals("ok 0 未开启激活功能,跳过对应处理逻辑", results.get(0));
        assertTrue(server.received().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void codeIsCheckedThenActivatesTheUser() throws Exception {
        ActCodeUtils.getInstance().init(activity, InstanceCore.getConfig(), new ChannelAccessible() { });
        ActCodeUtils.getInstance().sendActRequest(login("u1"), callback);
        // Waits until the latest dialog holds the code input view, which marks it as the
        // code-entry dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(
                ResourcesUtil.getId("pd_sdk_act_input")) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
        EditText input = dialog.findViewById(ResourcesUtil.getId("pd_sdk_act_input"));
        android.view.View activate = dialog.findViewById(ResourcesUtil.getId("pd_sdk_btn_activation"));

        // not 9 letters/digits: format error, nothing sent
        input.setText("AB12-CD34");
        // AB12-CD34 is nine characters but includes a hyphen, so the local check rejects it before
        // any request is made.
        activate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(ResourcesUtil.getString("pd_sdk_act_Dialog_actication_formaterror")), ShadowToast.getTextOfLatestToast());
        assertNull(server.last("/activity/cmn/activate/activate.do"));

        // a code the server refuses: its message, the dialog stays
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        input.setText("ZZZZ99999");
        activate.performClick();
        // The toast shows the server's own refusal text, not a local resource string.
        waitFor(() -> "This code is not valid or has been used.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("This code is not valid or has been used.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // isActivated reads the server's state for u1; a refused code leaves it false.
        assertFalse(server.isActivated("u1"));

        // a good code (the stand-in issues none; the test hands it one): activated, dialog closed, onSuccess
        ((Set<String>) server.state.get("act.codes")).add("TESTCODE1");
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        input.setText("TESTCODE1");
        activate.performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals("ok 0 激活成功", results.get(0));
        assertFalse(dialog.isShowing());
        assertTrue(server.isActivated("u1"));
        // The activate request body is JSON whose userid is the id from the login bundle.
        assertEquals("u1", server.last("/activity/cmn/activate/activate.do").json().getString("userid"));

        // the next login of this user passes the gate without a dialog
        ActCodeUtils.getInstance().sendActRequest(login("u1"), callback);
        // Waits for a second entry; the first came from the activation above.
        waitFor(() -> results.size() > 1);
        assertEquals("ok 0 激活未开启或已激活", results.get(1));
    }

    @Test
    public void aFailedRequestIsShownAndTheDialogStays() throws Exception {
        // Every activate request now gets HTTP 500 with body "down", a failed request rather than
        // a refusal message from the server.
        server.route("/activity/cmn/activate/activate.do", req -> PlatformServer.Reply.text(500, "down"));
        ActCodeUtils.getInstance().init(activity, InstanceCore.getConfig(), new ChannelAccessible() { });
        ActCodeUtils.getInstance().sendActRequest(login("u2"), callback);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(
                ResourcesUtil.getId("pd_sdk_act_input")) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourcesUtil.getId("pd_sdk_act_input"))).setText("TESTCODE2");
        dialog.findViewById(ResourcesUtil.getId("pd_sdk_btn_activation")).performClick();
        // The expected toast is the local request-error string, unlike the refusal case, which
        // shows the server's text.
        String error = activity.getString(ResourcesUtil.getString("pd_sdk_act_Dialog_activation_requesterror"));
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A failed request calls back nothing and keeps the dialog open for another try.
        assertTrue(results.isEmpty());
    }
}
