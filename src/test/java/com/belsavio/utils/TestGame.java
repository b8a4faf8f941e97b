package com.belsavio.utils;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.belsavio.game.DefaultActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

/** Starts the game activity as Android does, with the storage permissions held, and waits for its first-run reset. */
public final class TestGame {
    private TestGame() {
    }

    public static <T extends DefaultActivity> ActivityController<T> start(Class<T> cls, String... morePermissions) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).grantPermissions(morePermissions);
        // The flag is static and outlives the activity of an earlier test in this JVM.
        DefaultActivity.mCopyFinished = false;
        // FileProvider keeps its roots in a static per authority: drop those of an earlier test's app.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        idleUntil(() -> controller.get().checkUpdate());
        UnityPlayer.messages.clear();
        return controller;
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void idleUntil(Condition condition) throws Exception {
        for (int i = 0; i < 500 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.met()) throw new AssertionError("timed out; sent " + UnityPlayer.messages);
    }

    static boolean sent(String message) {
        return UnityPlayer.messages.contains("GameApp|OnMessage|" + message);
    }
}
