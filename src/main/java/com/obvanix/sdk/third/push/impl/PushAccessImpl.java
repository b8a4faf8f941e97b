/*
 * Most entry points here only write a log line; the working paths are local notifications and the
 * push token. PDPushAddLocalNotification turns the bundle's date, hour and minute into a time,
 * inserts a row through PDPushSQLiteHelper, takes the largest stored id as that row's id, and sets
 * an RTC_WAKEUP alarm whose PendingIntent carries id, title and text to PushNotificationReceiver.
 * PDPushClearLocalNotifications rebuilds the same PendingIntent from each stored id to cancel it,
 * then deletes every row. The token lives in a static field backed by the pd_push shared
 * preferences, so every instance and every later process start sees the same value.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

import java.util.UUID;

/**
 * Entry of the push module, reached by reflection from PDPushServicePlugin, which makes a new
 * instance for every call: all state is static. Local notifications are kept in the pdpush table
 * and each gets an alarm that PushNotificationReceiver answers.
 */
public class PushAccessImpl {
    /** Bundle keys of PDPushAddLocalNotification. */
    public static final String KEY_TIME_TYPE = "timeType";
    public static final String KEY_WORDS = "words";
    /**
     * Each key's text names the pattern of its value; the three values are combined by
     * PushHelper.StringTimeToLocalTime into the wall-clock milliseconds that the alarm is set for.
     */
    public static final String KEY_DATE = "yyyyMMdd";
    public static final String KEY_HOUR = "HH";
    public static final String KEY_MINUTE = "mm";

    /**
     * Preferences file and key of the token, read and written only by token().
     */
    private static final String SP_NAME = "pd_push";
    private static final String SP_TOKEN = "push_token";

    /**
     * Application context kept from PDPushInit; as a static field it outlives the instance that
     * set it.
     */
    private static Context sContext;
    /**
     * Empty until token() first runs; after that it is shared by every instance.
     */
    private static String sToken;

    public PushAccessImpl() {
    }

    public void PDPushInit(Context context, int appStoreId) {
        // The application context is stored, not the one passed in, so the static field does not
        // keep an Activity alive.
        sContext = context.getApplicationContext();
        // Calling token() here creates and persists the token on the first init, so it already
        // exists before any PDPushGetPushToken call.
        PushLog.d("PDPushInit appStoreId:" + appStoreId + " token:" + token(sContext));
    }

    public void PDPushResume(Activity activity) {
        PushLog.d("PDPushResume");
    }

    public void PDPushPause(Activity activity) {
        PushLog.d("PDPushPause");
    }

    public void PDPushStop(Activity activity) {
        PushLog.d("PDPushStop");
    }

    public void PDPushDestroy(Activity activity) {
        PushLog.d("PDPushDestroy");
    }

    public void PDPushRestart(Activity activity) {
        PushLog.d("PDPushRestart");
    }

    public void PDPushLogout(Activity activity) {
        PushLog.d("PDPushLogout");
    }

    public void PDPushExit(Activity activity) {
        PushLog.d("PDPushExit");
    }

    public void PDPushActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PushLog.d("PDPushActivityResult " + requestCode + " " + resultCode);
    }

    public void PDPushLogin(Activity activity, boolean isAuto) {
        PushLog.d("PDPushLogin isAuto:" + isAuto);
    }

    public void PDPushGameStarted(Activity activity, ChannelGameInfo gameInfo) {
        PushLog.d("PDPushGameStarted");
    }

    /**
     * Stores the notification (title = the app's label, text = words, time from yyyyMMdd, HH and
     * mm) and sets its alarm. A time that does not parse is not stored.
     */
    public void PDPushAddLocalNotification(Activity activity, Bundle bundle) {
        Context context = activity.getApplicationContext();
        String words = bundle.getString(KEY_WORDS, "");
        long time = PushHelper.StringTimeToLocalTime(bundle.getString(KEY_DATE), bundle.getString(KEY_HOUR), bundle.getString(KEY_MINUTE));
        // Zero or a negative value is the sign that the three time pieces did not parse; nothing
        // is stored and no alarm is set.
        if (time <= 0) {
            PushLog.e("local notification time is invalid");
            return;
        }
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

        PDPushSQLiteHelper helper = PDPushSQLiteHelper.getInstance(context);
        ContentValues values = new ContentValues();
        values.put(PDPushSQLiteHelper.PUSH_TITLE, title);
        values.put(PDPushSQLiteHelper.PUSH_CONTENT, words);
        values.put(PDPushSQLiteHelper.PUSH_TIME, time);
        helper.insert(values);

        // The new row's id is taken as the largest PUSH_ID in the table, so this relies on the
        // insert producing the highest id. For example, with rows 3 and 7 stored, an insert of 8
        // leaves id 8. Starting at -1 means an empty table after the insert is reported as a
        // failure.
        int id = -1;
        Cursor cursor = helper.query(new String[]{PDPushSQLiteHelper.PUSH_ID}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                id = Math.max(id, cursor.getInt(0));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        if (id < 0) {
            PushLog.e("local notification was not stored");
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP reads time as wall-clock milliseconds and wakes the device. The row id is the
        // request code, so each row gets its own PendingIntent; an id seen again would update the
        // old one's extras through FLAG_UPDATE_CURRENT.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(context, id, title, words));
        // KEY_TIME_TYPE is read only for this log line.
        PushLog.d("local notification " + id + " (" + bundle.getString(KEY_TIME_TYPE) + ") at " + PushHelper.getTimeToString(time));
    }

    /**
     * Cancels the alarm of every stored notification and deletes the rows.
     */
    public void PDPushClearLocalNotifications(Activity activity) {
        Context context = activity.getApplicationContext();
        PDPushSQLiteHelper helper = PDPushSQLiteHelper.getInstance(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Cursor cursor = helper.query(new String[]{PDPushSQLiteHelper.PUSH_ID}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // PendingIntent matching ignores extras, so null title and text still find the
                // alarm set in PDPushAddLocalNotification: the receiver class and request code
                // match.
                PendingIntent pi = alarmIntent(context, cursor.getInt(0), null, null);
                alarmManager.cancel(pi);
                // Cancelling the PendingIntent itself as well as the alarm keeps a later
                // getBroadcast with this id from returning the old one.
                pi.cancel();
            }
        } finally {
            cursor.close();
        }
        // A null where clause deletes every row; this runs after the loop because the ids are
        // needed to find the alarms.
        helper.delete(null, null);
        PushLog.d("local notifications cleared");
    }

    public Object PDPushGetPushToken(Activity activity) {
        return token(activity.getApplicationContext());
    }

    /** This install's push token, made once and kept. */
    private static synchronized String token(Context context) {
        // Looks first in memory, then in preferences, and only then makes a new token;
        // synchronized so two first callers cannot each create and save a different one.
        if (TextUtils.isEmpty(sToken)) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sToken = sp.getString(SP_TOKEN, "");
            if (TextUtils.isEmpty(sToken)) {
                // A random UUID with its dashes removed: 32 hex characters.
                sToken = UUID.randomUUID().toString().replace("-", "");
                // apply() writes in the background; the static field already holds the value, so
                // later calls in this process do not depend on the write finishing.
                sp.edit().putString(SP_TOKEN, sToken).apply();
            }
        }
        return sToken;
    }

    /** The alarm of one stored notification; its row id is the request code. */
    static PendingIntent alarmIntent(Context context, int id, String title, String text) {
        Intent intent = new Intent(context, PushNotificationReceiver.class);
        intent.putExtra(PushNotificationReceiver.EXTRA_ID, id);
        intent.putExtra(PushNotificationReceiver.EXTRA_TITLE, title);
        intent.putExtra(PushNotificationReceiver.EXTRA_TEXT, text);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so the latest title and text win.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
