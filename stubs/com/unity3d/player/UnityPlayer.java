/* Stand-in for the Unity engine's player view (UnityPlayer from Unity's unity-classes.jar, not on
 * any Maven repository): a plain FrameLayout that logs and records what the app hands it. */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    /** Every UnitySendMessage, as "obj|method|msg", in order. Tests clear it themselves. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    /** "pause", "resume", "quit", "lowMemory", "configurationChanged", "windowFocusChanged:<b>", "injectEvent". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** Each event given to injectEvent. */
    public final List<InputEvent> injected = Collections.synchronizedList(new ArrayList<InputEvent>());

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.d(TAG, "UnitySendMessage " + obj + " " + method + " " + msg);
        messages.add(obj + "|" + method + "|" + msg);
    }

    private void record(String call) {
        Log.d(TAG, call);
        calls.add(call);
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void quit() {
        record("quit");
    }

    public void lowMemory() {
        record("lowMemory");
    }

    public boolean injectEvent(InputEvent event) {
        injected.add(event);
        record("injectEvent");
        return true;
    }

    public void configurationChanged(Configuration config) {
        record("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        record("windowFocusChanged:" + hasFocus);
    }
}
