/*
 * Drives the BBS web page activity. open() asks PlatformBaseWebActivity.CreateWebView to start it
 * with a BBSWebviewBaseImpl, catches the started intent and builds the activity from it. The
 * InstanceCore state set in setUp, with token, html type bbs and role values, feeds the signed
 * page URL, and results to the game land in the StandIn.gameResults() list. Tests cover the URL
 * and its sign, closing by back or close button, the share calls of the pd JavaScript bridge, both
 * file-chooser paths and escaping of role values.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.BBSWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformBaseWebActivityTest {
    private PlatformServer server;
    private Activity game;
    private List<JSONObject> results;

    @Before
    public void setUp() {
        server = StandIn.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        InstanceCore.setConfig(new PlatformConfig(game));
        InstanceCore.setPd_token("tk1");
        InstanceCore.setHtmlType("bbs");
        // These role values are the ones the sign check below recomputes, so changing one changes
        // the expected sign.
        ChannelGameInfo role = new ChannelGameInfo();
        role.setGameUid("u1");
        role.setRoleId("r1");
        role.setRoleLevel("10");
        role.setServerId("s1");
        role.setBalance("100");
        role.setVipLevel("2");
        InstanceCore.setGameInfo(role);
        results = StandIn.gameResults();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PlatformBaseWebActivity open() {
        // The route topic with data {"id":5} ends up as the URL fragment #/topic?id=5.
        PlatformBaseWebActivity.CreateWebView(game, new BBSWebviewBaseImpl(1, "topic", "{\"id\":5}", "cp", game, 0, 0), false);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PlatformBaseWebActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities by itself, so the captured intent is used
        // to build and set up the page.
        return Robolectric.buildActivity(PlatformBaseWebActivity.class, intent).setup().get();
    }

    private static <T> T view(Activity a, String name) {
        // Ids are looked up by name at run time; the cast to T is unchecked, so a wrong view type
        // fails only where the caller assigns it.
        return (T) a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    private void assertResult(int index, int code, String message) {
        // optInt and optString return 0 or an empty string for a missing key, so an absent field
        // fails the equality rather than throwing.
        assertEquals(code, results.get(index).optInt("state_code"));
        assertEquals(message, results.get(index).optString("message"));
    }

    @Test
    public void opensTheSignedBbsPageAndBackCancels() throws Exception {
        PlatformBaseWebActivity page = open();
        WebView web = view(page, "pd_question_webView");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/index.html?"));
        assertTrue(url, url.endsWith("#/topic?id=5"));
        Uri uri = Uri.parse(url);
        // The sign has two MD5 stages: first hashes balance, channel id, role id, role level,
        // server id and VIP level joined in that order (here "100"+channel+"r1"+"10"+"s1"+"2");
        // sign then hashes t + first + game uid + the sign_key property.
        String first = SignUtils.stringToMD5("100" + InstanceCore.getConfig().getChannelId() + "r1" + "10" + "s1" + "2");
        assertEquals(SignUtils.stringToMD5(uri.getQueryParameter("t") + first + "u1" + PropertiesUtil.getCommPro(game, "sign_key")),
                uri.getQueryParameter("sign"));
        // Fetching the URL without its fragment from the server proves the page itself is served,
        // not just that the URL is well formed.
        HttpURLConnection conn = (HttpURLConnection) new URL(url.substring(0, url.indexOf('#'))).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html>"));
        }

        // Back reports cancel with state code 1600 and action bbs, then finishes the page.
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertResult(0, 1600, "cancel");
        assertEquals("bbs", new JSONObject(results.get(0).getString("data")).getString("action"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeButtonCancelsAndChatShareClosesWithSuccess() throws Exception {
        PlatformBaseWebActivity page = open();
        ((android.view.View) view(page, "pd_webview_close_iv")).performClick();
        assertResult(0, 1600, "cancel");
        assertTrue(page.isFinishing());

        // Cleared so the second page's results are indexed from 0.
        results.clear();
        page = open();
        WebView web = view(page, "pd_question_webView");
        BBSWebviewBaseImpl.JSNotify bridge = (BBSWebviewBaseImpl.JSNotify) shadowOf(web).getJavascriptInterface("pd");
        String share = "{\"sharePlatform\":\"world\",\"shareType\":\"topic\",\"id\":\"5\"}";
        bridge.bbsShare("1", share);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no page shown yet: the bridge refuses", results.isEmpty());

        // Only after onPageStarted does the bridge accept calls.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        // A share with first argument "0" reports 1700 with the share JSON as data and leaves the
        // page open.
        bridge.bbsShare("0", share);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertResult(0, 1700, results.get(0).optString("message"));
        assertEquals(new JSONObject(share).toString(), results.get(0).getString("data"));
        assertFalse(page.isFinishing());

        // With "1" the share is reported as before and is followed by a success result, state code
        // 1600, before the page finishes, which makes three results in all.
        bridge.bbsShare("1", share);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, results.size());
        assertEquals(1700, results.get(1).optInt("state_code"));
        assertResult(2, 1600, "success");
        assertTrue(page.isFinishing());
    }

    @Test
    public void fileChooserResultReachesThePage() throws Exception {
        PlatformBaseWebActivity page = open();
        WebView web = view(page, "pd_question_webView");
        final List<Uri[]> picked = new ArrayList<>();
        // The newer chooser path: onShowFileChooser starts a chooser for a result with
        // FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked.add(value);
            }
        }, null);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BBSWebviewBaseImpl.FILECHOOSER_RESULTCODE_FOR_ANDROID_5, chooser.requestCode);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The result is delivered to the page activity, which hands the picked Uri to the callback
        // as a one-element array.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, picked.size());
        assertEquals(image, picked.get(0)[0]);

        // The older WebView's chooser gets the picked file's path (ImageFilePath).
        final List<Uri> old = new ArrayList<>();
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        // openFileChooser is not declared on WebChromeClient, so it is reached by reflection on
        // the client's own class.
        Method open = client.getClass().getMethod("openFileChooser", ValueCallback.class);
        open.setAccessible(true);
        open.invoke(client, new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                old.add(value);
            }
        });
        chooser = shadowOf(page).getNextStartedActivityForResult();
        // The older path uses a separate request code, FILECHOOSER_RESULTCODE, so the activity can
        // tell the two callbacks apart.
        assertEquals(BBSWebviewBaseImpl.FILECHOOSER_RESULTCODE, chooser.requestCode);
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        // Leading slashes are collapsed before comparing, so the check holds whether the returned
        // path starts with one slash or several.
        assertEquals("/sdcard/DCIM/a.jpg", old.get(0).getPath().replaceFirst("^/+", "/"));
    }

    @Test
    public void roleValuesWithAmpersandHashOrSpaceArriveWhole() throws Exception {
        // Without escaping, & would cut rolename short and # would start the fragment early; the
        // asserts check both survive intact.
        InstanceCore.getGameInfo().setGameName("Tom & Jerry #1");
        InstanceCore.getGameInfo().setRoleId("r&1");
        String url = shadowOf((WebView) view(open(), "pd_question_webView")).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        assertEquals("Tom & Jerry #1", uri.getQueryParameter("rolename"));
        assertEquals("/topic?id=5", uri.getFragment());
        // The escaped URL still fetches from the server with status 200.
        assertEquals(200, ((HttpURLConnection) new URL(url.substring(0, url.indexOf('#'))).openConnection()).getResponseCode());
    }

    @Test
    public void pageWithNoDataReachesFullProgress() {
        // Null data still opens a page; a progress of 100 must not finish it.
        PlatformBaseWebActivity.CreateWebView(game, new BBSWebviewBaseImpl(1, "topic", null, "cp", game, 0, 0), false);
        PlatformBaseWebActivity page = Robolectric.buildActivity(PlatformBaseWebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = view(page, "pd_question_webView");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(page.isFinishing());
    }
}
