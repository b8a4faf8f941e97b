/*
 * Tests MainActivity's start-up paths against the PlatformServer that StandIn starts. The first
 * test builds the activity and waits for the SDK's state code 400 result. It then accepts the
 * storage dialog, answers the PermissionActivity that opens, and waits until checkUpdate turns
 * true. The other two tests set OBB_WORK in the app's meta-data and show that Unity's view appears
 * only when the expected OBB file exists. setUp clears DefaultActivity.mCopyFinished and Unity's
 * recorded messages, static state that would otherwise carry over from an earlier test.
 */
package com.obvanix.un.ysvi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belsavio.game.DefaultActivity;
import com.belsavio.utils.MyReviewManager;
import com.belsavio.utils.TestGame;
import com.belsavio.utils.permission.PermissionActivity;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        DefaultActivity.mCopyFinished = false;
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The first child of the content frame is the view the activity set, or null when it set none.
     */
    private static View content(MainActivity game) {
        return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void firstStartAsksStorageShowsUnityAndInitsTheSdk() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestGame.idleUntil(() -> Game.result(400) != null);
        assertTrue(content(game) instanceof UnityPlayer);
        // Before storage is granted, checkUpdate returns false.
        assertFalse(game.checkUpdate());

        // Accepting the latest dialog makes the game start the permission screen, which is then
        // read as the next started activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(game).getNextStartedActivity();
        // Robolectric does not launch that activity by itself, so it is built from the captured
        // intent.
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        // The grant is recorded on the application before the callback, so permission checks made
        // after it find the permissions held.
        shadowOf(game.getApplication()).grantPermissions(storage);
        asking.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestGame.idleUntil(game::checkUpdate);
        // By the end of this flow, no result with state code 401 has been logged.
        assertNull(Game.result(401));

        // In-app review is on for this game: its flow was prepared at start.
        MyReviewManager.getInstance().launchReviewFlow();
        // Event 68 reaching Unity shows that the prepared review flow ran.
        Game.waitSent("68");
    }

    /**
     * Adds an external storage dir and sets OBB_WORK to "true" before the activity is built. It
     * then idles the looper so start-up has run before the caller checks the content view.
     */
    private MainActivity startWithObbGate(boolean obbPresent) throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("OBB_WORK", "true");
        // When asked for, an empty file named main.22083101.com.obvanix.un.ysvi.obb is made in the
        // OBB dir; its name and place decide the outcome, since it holds no bytes.
        if (obbPresent) {
            File obb = new File(RuntimeEnvironment.getApplication().getObbDir(), "main.22083101.com.obvanix.un.ysvi.obb");
            obb.getParentFile().mkdirs();
            obb.createNewFile();
        }
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    @Test
    public void obbGateKeepsUnityOffWithoutTheFile() throws Exception {
        MainActivity game = startWithObbGate(false);
        // Without the file, no content view is set and the activity finishes.
        assertNull(content(game));
        assertTrue(game.isFinishing());
    }

    @Test
    public void obbGateStartsUnityWithTheFile() throws Exception {
        MainActivity game = startWithObbGate(true);
        assertTrue(content(game) instanceof UnityPlayer);
        assertFalse(game.isFinishing());
    }
}
