package com.obvanix.un.ysvi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.belsavio.utils.Common;
import com.belsavio.utils.permission.PermissionActivity;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * A start as Android makes it, with the host's part done by hand: the server stand-in runs,
 * MainActivity (in GAApplication) starts, the permission notice is accepted and the storage
 * request granted; it runs until the Unity view shows and the SDK has reported init (400), then
 * prints what reached Unity. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        PlatformServer server = StandIn.start();
        try {
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent request = shadowOf(game).getNextStartedActivity();
            PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
            String[] permissions = game.GetPermissions();
            // Granting in the shadow application first means later permission checks report
            // granted when the result callback runs.
            shadowOf(game.getApplication()).grantPermissions(permissions);
            asking.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, permissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

            String init = null;
            Object view = null;
            // The loop runs at most 500 rounds of about 10 ms each. It stops early once the init
            // result is seen, the first content child is a UnityPlayer and checkUpdate is true.
            for (int i = 0; i < 500 && (init == null || !(view instanceof UnityPlayer) || !game.checkUpdate()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Common.TAG)) {
                    if (item.msg.startsWith("SDKManager onCommonResult s:") && item.msg.contains("\"state_code\":400")) {
                        // Keeps what follows the first colon, so "SDKManager onCommonResult
                        // s:{...}" yields "{...}". All logs are rescanned each round, and the last
                        // matching line wins.
                        init = item.msg.substring(item.msg.indexOf(':') + 1);
                    }
                }
            }
            System.out.println("game view: " + view);
            System.out.println("resources ready: " + game.checkUpdate());
            System.out.println("SDK init result: " + init);
            System.out.println("reached Unity: " + UnityPlayer.messages);
        } finally {
            server.stop();
        }
    }
}
