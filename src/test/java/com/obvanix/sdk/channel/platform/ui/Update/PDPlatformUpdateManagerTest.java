/*
 * Exercises the update check end to end. The manager asks the server started by StandIn for the
 * latest version and, depending on the server's latest_version, update_level and update_type
 * state, shows a URL dialog, an HTML dialog or nothing under UPDATE_DIALOG_TAG. check() bridges
 * the background request and the main looper: it waits for the server to receive the request, then
 * idles until the dialog fragment appears. Each test starts and stops its own server, and setUp
 * configures InstanceCore, ResourcesUtil and NetworkCenter before any check runs.
 */
package com.obvanix.sdk.channel.platform.ui.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.PDSDKUpdateHtmlFragment;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.PDSDKUpdateUrlFragment;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PDPlatformUpdateManagerTest {
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() {
        server = StandIn.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        InstanceCore.setConfig(new PlatformConfig(game));
        ResourcesUtil.init(game);
        // The network layer must be initialised before checkUpdate, since the check goes out
        // through it.
        NetworkCenter.getInstance().initialize(game, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl())
                .configNetwork(true, "test");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the check against the stand-in and returns the dialog it shows (null if none). */
    private Fragment check() throws InterruptedException {
        // Counting earlier requests first lets a second check in the same test wait for its own
        // request rather than an older one.
        int before = server.received().size();
        PDPlatformUpdateManager.getInstance().checkUpdate(game);
        // Waits up to 5 seconds of real time for the request to reach the server; the response is
        // then handled off the test thread.
        long end = System.currentTimeMillis() + 5000;
        while (server.received().size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Up to 50 rounds of 20 ms, about one second, idling the main looper each time; the loop
        // stops early once the fragment exists, and when no update applies it simply runs out and
        // null is returned.
        for (int i = 0; i < 50 && game.getFragmentManager().findFragmentByTag(PDPlatformUpdateManager.UPDATE_DIALOG_TAG) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle lets the fragment finish creating its views before the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return game.getFragmentManager().findFragmentByTag(PDPlatformUpdateManager.UPDATE_DIALOG_TAG);
    }

    private static View view(Fragment f, String name) {
        // Ids are resolved by name through ResourcesUtil, so it must be initialised, as setUp
        // does.
        return f.getView().findViewById(ResourcesUtil.getId(name));
    }

    @Test
    public void newerVersionShowsTheUrlDialogWhichUpdatesOrIsDeclined() throws Exception {
        // The server reports 1.3.0 while the installed version, sent as the version query
        // parameter, is 1.2.2.
        server.state.put("gateway.latest_version", "1.3.0");
        Fragment dialog = check();
        assertTrue(dialog instanceof PDSDKUpdateUrlFragment);
        assertEquals("New version 1.3.0", ((TextView) view(dialog, "pd_sdk_platform_dialog_update_Title")).getText().toString());
        assertEquals("1.2.2", server.last("/version/latest.json").q("version"));

        view(dialog, "pd_sdk_platform_dialog_update_Button").performClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The download link is the download_url property plus /download/app-<version>.apk, here
        // app-1.3.0.apk.
        assertEquals(PropertiesUtil.getCommPro(game, "download_url") + "/download/app-1.3.0.apk", open.getDataString());

        View later = view(dialog, "pd_sdk_platform_dialog_update_cancel_Button");
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The later button dismisses the dialog, so the tag no longer finds a fragment.
        assertNull(game.getFragmentManager().findFragmentByTag(PDPlatformUpdateManager.UPDATE_DIALOG_TAG));
    }

    @Test
    public void forcedUpdateHidesLaterAndNoNewerVersionShowsNothing() throws Exception {
        // With the server's default state no newer version is reported and no dialog appears.
        assertNull(check());

        // 1.2.10 is treated as newer than 1.2.2, which shows versions are compared part by part as
        // numbers; as plain strings 1.2.10 would sort first.
        server.state.put("gateway.latest_version", "1.2.10");
        // With update_level 4 the dialog is expected to offer no way to postpone.
        server.state.put("gateway.update_level", 4);
        Fragment dialog = check();
        assertEquals(View.GONE, view(dialog, "pd_sdk_platform_dialog_update_cancel_Button").getVisibility());
    }

    @Test
    public void htmlDialogLoadsTheAssetPageAndItsBridgeActs() throws Exception {
        server.state.put("gateway.latest_version", "2.0");
        server.state.put("gateway.update_type", "html");
        Fragment dialog = check();
        assertTrue(dialog instanceof PDSDKUpdateHtmlFragment);
        WebView web = (WebView) view(dialog, "update_web_view");
        String url = shadowOf(web).getLastLoadedUrl();
        // The HTML variant loads a page from the app's assets with qatype and appkey in its query.
        assertTrue(url, url.startsWith("file:///android_asset/updateHtml/index.html?qatype=1&appkey="));
        // Once the page reports it has finished, the fragment passes the title and description
        // into the page through a javascript: URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("javascript:receiverOcMSG('New version 2.0','Version 2.0 is available.')", shadowOf(web).getLastLoadedUrl());

        // The fragment registers its bridge under the name pdActv; calling it directly stands in
        // for script calls from the page.
        PDSDKUpdateHtmlFragment.UpdateJSNotify bridge = (PDSDKUpdateHtmlFragment.UpdateJSNotify) shadowOf(web).getJavascriptInterface("pdActv");
        bridge.updateStart();
        assertEquals(PropertiesUtil.getCommPro(game, "download_url") + "/download/app-2.0.apk",
                shadowOf(game).getNextStartedActivity().getDataString());
        // Cancelling from the page finishes the game activity and kills the process.
        bridge.updateCancel();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
