package com.belsavio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Singleton shared by the game shell: it keeps the activity and its UI handler, sends events to
 * the Unity object "GameApp" and tracks whether the activity is on screen.
 */
public class Common {
    public static String TAG = "GameAdventure";

    public static boolean s_isOBBFunction = false;

    /**
     * Role and server info of the game, read by the SDK manager. Never null; the game replaces it
     * through setGameInfo.
     */
    public JSONObject GameInfoJson = new JSONObject();

    private Activity m_activity = null;
    private Handler m_handler = null;
    private boolean m_isActivityVisible = false;

    // The receiver may use it in a process without an activity, so it needs no Init.
    private static final Common instance = new Common();

    private Common() {
    }

    public static Common getInstance() {
        return instance;
    }

    public void Init(Activity activity, Handler handler) {
        m_activity = activity;
        m_handler = handler;
    }

    /**
     * Called by the game with its role info as a JSON object string. Text that is no JSON object
     * is logged and the old value kept.
     */
    public void setGameInfo(String json) {
        try {
            GameInfoJson = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "setGameInfo: not a JSON object: " + json);
        }
    }

    /**
     * Sends event {@code id} to Unity as
     * {@code UnitySendMessage("GameApp", "OnMessage", "onSDKEvent;<id>;<arg1>;<arg2>...")}:
     * each arg is {@code String.valueOf(arg)}, all joined with ';' and not escaped (no args gives
     * {@code "onSDKEvent;<id>"}). The game splits it with a limit, so the last field of an event
     * takes the rest, JSON with ';' included. Safe to call from any thread.
     */
    public void callUnityEvent(int id, Object... args) {
        StringBuilder msg = new StringBuilder("onSDKEvent;").append(id);
        if (args != null) {
            for (Object arg : args) {
                msg.append(';').append(String.valueOf(arg));
            }
        }
        Log.d(TAG, "callUnityEvent " + msg);
        UnityPlayer.UnitySendMessage("GameApp", "OnMessage", msg.toString());
    }

    public void onTalkingDataEvent(String event) {
        Log.d(TAG, "onTalkingDataEvent " + event);
    }

    public void onResume() {
        m_isActivityVisible = true;
    }

    public void onPause() {
        m_isActivityVisible = false;
    }

    public void onStop() {
        m_isActivityVisible = false;
    }

    public void onDestroy() {
        m_isActivityVisible = false;
    }

    public boolean isActivityVisible() {
        return m_isActivityVisible;
    }

    /**
     * Asks whether to quit, on the UI thread. OK finishes the activity and ends the process.
     */
    public void exitApp() {
        final Activity activity = m_activity;
        if (activity == null) {
            return;
        }
        Runnable ask = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(getStringId(activity, "ga_sure_exit_app"))
                        .setPositiveButton(getStringId(activity, "ga_text_ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setNegativeButton(getStringId(activity, "ga_text_cancel"), null)
                        .create().show();
            }
        };
        Handler handler = m_handler != null ? m_handler : new Handler(Looper.getMainLooper());
        handler.post(ask);
    }

    private static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Application meta-data as text: "" when absent, other types (e.g. a Boolean) stringified.
     */
    public String getMetaDataString(String key) {
        if (m_activity == null) {
            return "";
        }
        try {
            ApplicationInfo info = m_activity.getPackageManager().getApplicationInfo(
                    m_activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Deletes the contents of path, and path itself when deleteThisPath. A missing path is fine.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (path == null || path.isEmpty()) {
            return;
        }
        deleteFile(new File(path), deleteThisPath);
    }

    private static void deleteFile(File file, boolean deleteThis) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        if (deleteThis && file.exists() && !file.delete()) {
            Log.e(TAG, "deleteFolderFile: cannot delete " + file);
        }
    }

    private static File getObbFile(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb");
    }

    /**
     * True when the main expansion file main.&lt;versionCode&gt;.&lt;package&gt;.obb is in the OBB folder.
     */
    public static boolean checkObbFile(Context context) {
        return getObbFile(context).exists();
    }

    /**
     * No expansion downloader is part of this app: it only logs the missing file. The activity
     * then finishes in its onResume check.
     */
    public static void fetchObb(Activity activity, String publicKey) {
        Log.e(TAG, "fetchObb: expansion file missing, nothing can fetch it: " + getObbFile(activity));
    }
}
