package com.obvanix.standin;

import android.content.Context;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.standin.server.PlatformServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Test helper: starts the server stand-in on the port of the settings' gateway_url, with the
 * settings of the Robolectric application. Stop it in @After.
 */
public class StandIn {

    private static final String[] KEYS = {"app_key", "sign_key", "channel_id", "cmbi_app_id", "debug_mode",
            "sdk_version_name", "actcode_flag", "ecid", "gateway_url", "act_url", "bbs_url", "cs_url",
            "account_url", "usercenter_url", "verify_url", "download_url"};

    public static PlatformServer start() {
        Context ctx = RuntimeEnvironment.getApplication();
        Properties settings = new Properties();
        for (String k : KEYS) {
            settings.setProperty(k, PropertiesUtil.getCommPro(ctx, k));
        }
        return PlatformServer.start(port(), settings);
    }

    /** Hands the SDK a game callback and returns the list that collects each result it gets. */
    public static List<JSONObject> gameResults() {
        final List<JSONObject> results = new ArrayList<>();
        PlatformCallbackHandle.setGameCallback(new OnGameHandleCallback() {
            @Override
            public void onPlatformConfig(PlatformConfigAble config) {
            }

            @Override
            public void onCommonResult(String json) {
                try {
                    results.add(new JSONObject(json));
                } catch (Exception e) {
                    throw new AssertionError(json);
                }
            }
        });
        return results;
    }

    /** The port of the settings' gateway_url. */
    public static int port() {
        return Uri.parse(PropertiesUtil.getCommPro(RuntimeEnvironment.getApplication(), "gateway_url")).getPort();
    }

    /** The settings PropertiesUtil has loaded, for a test that changes one (and puts it back). */
    public static Properties settings() throws Exception {
        PropertiesUtil.getCommPro(RuntimeEnvironment.getApplication(), "app_key");
        Field f = PropertiesUtil.class.getDeclaredField("sProperties");
        f.setAccessible(true);
        return (Properties) f.get(null);
    }
}
