/*
 * Robolectric tests that drive DefaultActivity through a shell subclass whose SDK manager records
 * each call it receives. They read what reaches Unity through the static UnityPlayer.messages list
 * and through the player view's injected events and calls. The first-start test walks the
 * permission notice, the PermissionActivity request and the resource reset recorded in
 * VERSION.dat, then starts again with the static mCopyFinished cleared, as a new process would.
 * Other tests cover game calls to the SDK, Unity events from any thread, the back key with its
 * exit dialog, and input, lifecycle and memory callbacks.
 */
package com.belsavio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belsavio.utils.Common;
import com.belsavio.utils.permission.PermissionActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultActivityTest {

    /** DefaultActivity with its default SDK manager, recording what reaches it. */
    public static class ShellActivity extends DefaultActivity {
        /**
         * Names of the manager methods reached, in call order, with their arguments appended;
         * initSDK and onKeyBack are recorded and then still run the default manager's behaviour.
         */
        final List<String> sdk = new ArrayList<>();

        @Override
        public SDKInterface GetSDKManager() {
            return new SDKDefaultManager() {
                @Override public void initSDK() { sdk.add("initSDK"); super.initSDK(); }
                @Override public void login(int dir) { sdk.add("login " + dir); }
                @Override public void pay(String a, String b, String c, String d) { sdk.add("pay " + a + b + c + d); }
                @Override public void sdkCommand(int v, String s) { sdk.add("sdkCommand " + v + s); }
                @Override public String getSDKData(String k, String p) { sdk.add("getSDKData " + k); return "v"; }
                @Override public void versionCheck() { sdk.add("versionCheck"); }
                @Override public void firstActiveApp() { sdk.add("firstActiveApp"); }
                @Override public void showSplash() { sdk.add("showSplash"); }
                @Override public void onKeyBack() { sdk.add("onKeyBack"); super.onKeyBack(); }
            };
        }
    }

    /**
     * The three permissions the start gate asks for in one request; granting all of them before
     * setup lets the activity skip the notice.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        // Mounted external storage lets getExternalFilesDir return a folder, where the
        // GameAdventure data directory is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // mCopyFinished and UnityPlayer.messages are static and outlive an earlier test's activity
        // in the same JVM, so both are reset before each test.
        DefaultActivity.mCopyFinished = false;
        UnityPlayer.messages.clear();
    }

    private static void idle() {
        // Runs the main-looper tasks posted so far, such as dialog clicks and runnables posted by
        // the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UnityPlayer player(ShellActivity a) {
        // The activity places the UnityPlayer as the first child of the content view; the cast
        // throws if another view is there instead.
        return (UnityPlayer) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Starts the activity with every permission already held, so the gate passes at once. */
    private ShellActivity startGranted() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        return Robolectric.buildActivity(ShellActivity.class).setup().get();
    }

    @Test
    public void firstStartShowsUnityAsksStorageAndResetsResources() throws Exception {
        // Built without the permissions, so the notice dialog appears and checkUpdate stays false
        // until the request is answered.
        ActivityController<ShellActivity> c = Robolectric.buildActivity(ShellActivity.class).setup();
        ShellActivity a = c.get();
        idle();

        UnityPlayer player = player(a);
        // Before Unity is entered, the splash is an ImageView inside the player.
        assertTrue(player.getChildAt(0) instanceof ImageView);
        assertTrue(a.sdk.contains("showSplash"));
        File data = new File(a.getExternalFilesDir(null), "GameAdventure");
        assertTrue(data.isDirectory());
        assertTrue(a.sdk.contains("firstActiveApp"));
        // checkUpdate is false while the resource reset has not run.
        assertFalse(a.checkUpdate());

        // Left over from an older install: both must go in the reset.
        new File(a.getFilesDir(), "RESETRES.dat").createNewFile();
        File stale = new File(data, "old.res");
        stale.createNewFile();

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(a.getString(a.getResources().getIdentifier("permission_notice_content", "string", a.getPackageName())),
                shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Accepting the notice starts PermissionActivity, which asks for all three permissions in
        // one call.
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        PermissionActivity pa = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(shadowOf(pa).getLastRequestedPermission().requestedPermissions));

        shadowOf(a.getApplication()).grantPermissions(PERMS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        pa.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, PERMS, granted);
        assertTrue(pa.isFinishing());
        // checkUpdate turns true without this test idling the looper, so it polls up to 500 times
        // at 10 ms, about five seconds, before the assertion below fails.
        for (int i = 0; i < 500 && !a.checkUpdate(); i++) {
            Thread.sleep(10);
        }
        assertTrue(a.checkUpdate());

        // VERSION.dat holds exactly one int, the version the reset recorded, and nothing after it.
        DataInputStream in = new DataInputStream(new FileInputStream(new File(a.getFilesDir(), "VERSION.dat")));
        assertEquals(22083101, in.readInt());
        assertEquals(-1, in.read());
        in.close();
        assertFalse(new File(a.getFilesDir(), "RESETRES.dat").exists());
        assertFalse(stale.exists());
        // The folder the camera and crop write to is there after the reset.
        assertTrue(new File(data, "tempdata/cachephoto").isDirectory());

        // enterUnity removes the splash, leaving the player with no child views.
        a.enterUnity();
        idle();
        assertEquals(0, player.getChildCount());

        // A second start (a new process) with the same version: no reset, no first activation.
        DefaultActivity.mCopyFinished = false;
        // The permissions granted above still hold, so this start passes the gate at once, and
        // checkUpdate is true without waiting because the stored version matches.
        ShellActivity b = Robolectric.buildActivity(ShellActivity.class).setup().get();
        assertTrue(b.checkUpdate());
        assertTrue(b.sdk.contains("versionCheck"));
        assertFalse(b.sdk.contains("firstActiveApp"));
    }

    @Test
    public void gameCallsReachSdkAndEventsReachUnity() throws Exception {
        ShellActivity a = startGranted();
        // initSDK reaches the manager once in all, however often it is called: the sublist from
        // its first record holds a single initSDK.
        a.initSDK();
        a.initSDK();
        a.login(1);
        a.pay("p1", "n", "d", "u");
        a.sdkCommand(7, "x");
        // getSDKData passes the manager's return value straight through.
        assertEquals("v", a.getSDKData("k", ""));
        assertTrue(a.isSDKFinished());
        assertEquals(Arrays.asList("initSDK", "login 1", "pay p1ndu", "sdkCommand 7x", "getSDKData k"),
                a.sdk.subList(a.sdk.indexOf("initSDK"), a.sdk.size()));

        // A call from another thread is recorded before join returns, which fixes the order of the
        // two messages. Arguments follow the event code joined by ';', and a ';' inside an
        // argument is left as it is.
        Thread worker = new Thread(() -> Common.getInstance().callUnityEvent(38, "p", "dev", 3, "ec"));
        worker.start();
        worker.join();
        Common.getInstance().callUnityEvent(2, "{\"a\":\"x;y\"}");
        assertEquals(Arrays.asList("GameApp|OnMessage|onSDKEvent;38;p;dev;3;ec",
                "GameApp|OnMessage|onSDKEvent;2;{\"a\":\"x;y\"}"), UnityPlayer.messages);

        Common.getInstance().setGameInfo("{\"role_id\":\"r9\"}");
        assertEquals("r9", Common.getInstance().GameInfoJson.optString("role_id"));
        // getMetaDataString gives an empty string, not null, for a key the manifest does not have.
        assertEquals("false", Common.getInstance().getMetaDataString("OBB_WORK"));
        assertEquals("", Common.getInstance().getMetaDataString("NO_SUCH_KEY"));
    }

    @Test
    public void backKeySendsEventThenAsksToExitUnlessGameTookIt() {
        ShellActivity a = startGranted();
        // The dialog shadow and the message list are cleared, so only the back-key effects below
        // are checked.
        ShadowAlertDialog.reset();
        UnityPlayer.messages.clear();

        // With didBackKeyDown(true) the game takes the back key: event 15 goes to Unity, the
        // manager's onKeyBack is not called and no dialog is shown.
        a.didBackKeyDown(true);
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals(Arrays.asList("GameApp|OnMessage|onSDKEvent;15"), UnityPlayer.messages);
        assertFalse(a.sdk.contains("onKeyBack"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With false, event 15 is still sent and the key is not injected into the player, but the
        // exit dialog appears; its positive button finishes the activity and kills the process.
        a.didBackKeyDown(false);
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals(2, UnityPlayer.messages.size());
        assertTrue(player(a).injected.isEmpty());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(a.getResources().getIdentifier("ga_sure_exit_app", "string", a.getPackageName())),
                shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The shadow records killed pids statically, so they are cleared for later tests.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void inputLifecycleAndMemoryReachUnity() {
        ActivityController<ShellActivity> c = Robolectric.buildActivity(ShellActivity.class);
        // Permissions are granted between build and setup, which is still before onCreate runs.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        ShellActivity a = c.setup().get();
        UnityPlayer player = player(a);
        assertTrue(Common.getInstance().isActivityVisible());

        a.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        a.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // A KeyEvent built from a string has action ACTION_MULTIPLE; it is the third injected
        // event, after the key down and the key up.
        a.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        a.onTouchEvent(touch);
        a.onGenericMotionEvent(touch);
        // Each of the five input calls hands its event to the player once.
        assertEquals(5, player.injected.size());
        assertEquals(KeyEvent.ACTION_MULTIPLE, ((KeyEvent) player.injected.get(2)).getAction());

        // Startup calls are dropped, so the list checked below holds only the calls made from here
        // on.
        player.calls.clear();
        c.pause();
        assertFalse(Common.getInstance().isActivityVisible());
        c.resume();
        assertTrue(Common.getInstance().isActivityVisible());
        a.onWindowFocusChanged(true);
        a.onConfigurationChanged(new Configuration());
        a.onLowMemory();
        // 15 and 60 are TRIM_MEMORY_RUNNING_CRITICAL and TRIM_MEMORY_MODERATE. Together with
        // onLowMemory, the three calls give the player two lowMemory calls and give Unity one
        // onLowMemory and one onTrimMemory message, so the two trim levels are not handled alike.
        a.onTrimMemory(15);
        a.onTrimMemory(60);
        // stop adds nothing to the player's calls, and destroy ends the list with quit.
        c.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "windowFocusChanged:true", "configurationChanged",
                "lowMemory", "lowMemory", "pause", "quit"), player.calls);
        assertEquals(Arrays.asList("GameApp|OnMessage|onLowMemory", "GameApp|OnMessage|onTrimMemory"),
                UnityPlayer.messages);
    }
}
