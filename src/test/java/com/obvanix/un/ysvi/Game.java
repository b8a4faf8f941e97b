package com.obvanix.un.ysvi;

import android.provider.Settings;

import com.belsavio.utils.Common;
import com.belsavio.utils.TestGame;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity as Android does (storage held) and reads what reaches the game. */
final class Game {
    private Game() {
    }

    /** The game (on a device with an id), once its resources are ready and the SDK has reported init; Unity's messages cleared. */
    static MainActivity start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c8a91d04e7b36");
        final MainActivity game = TestGame.start(MainActivity.class).get();
        TestGame.idleUntil(() -> result(400) != null);
        UnityPlayer.messages.clear();
        return game;
    }

    /** The last SDK result with this state_code that reached SDKManager's callback, or null. */
    static JSONObject result(int code) throws Exception {
        JSONObject last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Common.TAG)) {
            if (item.msg.startsWith("SDKManager onCommonResult s:")) {
                JSONObject r = new JSONObject(item.msg.substring("SDKManager onCommonResult s:".length()));
                if (r.optInt("state_code") == code) last = r;
            }
        }
        return last;
    }

    /** True when Unity got this SDK event, e.g. "1;10001". */
    static boolean sent(String event) {
        return UnityPlayer.messages.contains("GameApp|OnMessage|onSDKEvent;" + event);
    }

    static void waitSent(String event) throws Exception {
        TestGame.idleUntil(() -> sent(event));
    }
}
