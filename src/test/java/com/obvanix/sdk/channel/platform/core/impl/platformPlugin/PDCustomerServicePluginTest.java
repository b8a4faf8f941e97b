/*
 * Checks how PDCustomerServicePlugin gates on the im_flag setting and opens its web
 * customer-service page. callGated makes nine gated calls once each. With the flag at 0 each call
 * logs one message, and with it at 1 each, plus onWebViewCallIMStart, logs a different one. The
 * web test follows the started intent into PlatformBaseWebActivity and checks the loaded URL and
 * the exit button. setUp saves im_flag and tearDown puts it back, because the test changes it.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PDCustomerServicePluginTest {
    private Activity game;
    private Properties settings;
    private String imFlag;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        InstanceCore.setConfig(new PlatformConfig(game));
        ResourcesUtil.init(game);
        settings = StandIn.settings();
        imFlag = settings.getProperty("im_flag");
    }

    @After
    public void tearDown() {
        settings.setProperty("im_flag", imFlag);
    }

    /**
     * Nine plugin calls in a row; the empty callback is only a listener object to add and remove.
     */
    private void callGated() {
        PDCsmCallback cb = new PDCsmCallback() {
        };
        PDCustomerServicePlugin.init(game, 1);
        PDCustomerServicePlugin.login(game);
        PDCustomerServicePlugin.callCustomerService(game);
        PDCustomerServicePlugin.logout(game);
        PDCustomerServicePlugin.addCustomerServiceListen(game, cb);
        PDCustomerServicePlugin.removeCustomerServiceListen(game, cb);
        PDCustomerServicePlugin.switchUser(game);
        PDCustomerServicePlugin.onResume(game);
        PDCustomerServicePlugin.onPause(game);
    }

    /**
     * Counts exact matches of text under PlatformLog.TAG; the log is not cleared, so counts build
     * up across both phases of a test.
     */
    private static int logged(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PlatformLog.TAG)) {
            if (item.msg.equals(text)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void imOffOnlyLogsAndAMissingModuleIsReported() {
        settings.setProperty("im_flag", "0");
        callGated();
        // With the flag at 0, all nine calls log the first message and none logs the module
        // message.
        assertEquals(9, logged("PD IM 服务处于关闭状态"));
        assertEquals(0, logged("PD IM 模块没有导入"));

        settings.setProperty("im_flag", "1");
        callGated();
        PDCustomerServicePlugin.onWebViewCallIMStart("{}");
        assertEquals(9, logged("PD IM 服务处于关闭状态"));
        // The nine earlier messages remain, and the ten module messages are the nine calls plus
        // onWebViewCallIMStart.
        assertEquals(10, logged("PD IM 模块没有导入"));
    }

    @Test
    public void webEntryOpensTheCustomerServicePage() {
        // A user id containing a space checks that the id is encoded in the query and decodes back
        // intact.
        InstanceCore.setUserId("u 1");
        PDCustomerServicePlugin.onCallCustomerServiceWeb(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        PlatformBaseWebActivity page = Robolectric.buildActivity(PlatformBaseWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(page.getResources().getIdentifier("pd_question_webView", "id", page.getPackageName()));
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The query is stripped so the base can be compared with cs_url from the common properties
        // plus the page path.
        assertEquals(PropertiesUtil.getCommPro(game, "cs_url") + "/cs/index.html", url.buildUpon().clearQuery().build().toString());
        assertEquals("u 1", url.getQueryParameter("userid"));
        assertEquals(InstanceCore.getConfig().getAppKey(), url.getQueryParameter("appkey"));

        // Clicking the exit view must finish the page.
        page.findViewById(page.getResources().getIdentifier("pd_webview_exit_tv", "id", page.getPackageName())).performClick();
        assertTrue(page.isFinishing());
    }
}
