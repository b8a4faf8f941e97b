/*
 * When an alarm set by PushAccessImpl fires, onReceive reads the id, title and text from the
 * intent, posts a notification under that id, and makes a tap open the app's launch activity when
 * the package has one. It then deletes the row with that id, so a later clear of local
 * notifications no longer finds it.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

/**
 * Posts a stored local notification when its alarm fires, then drops its row.
 */
public class PushNotificationReceiver extends BroadcastReceiver {
    static final String EXTRA_ID = "pd_push_id";
    static final String EXTRA_TITLE = "pd_push_title";
    static final String EXTRA_TEXT = "pd_push_text";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 is the default when the extra is absent; PushAccessImpl always puts it.
        int id = intent.getIntExtra(EXTRA_ID, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String text = intent.getStringExtra(EXTRA_TEXT);
        PushLog.d("local notification " + id + " fired");

        // DEFAULT_ALL turns on the default sound, vibration and lights; setAutoCancel removes the
        // notification when it is tapped.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(PushHelper.getApplicationIconId(context))
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Launch intents of the same app compare equal, so the row id as request code keeps
            // one notification's PendingIntent from being updated by another's.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already on screen replaces that notification.
        manager.notify(id, builder.build());

        // Only the row whose id fired is removed; rows of other alarms stay.
        PDPushSQLiteHelper.getInstance(context).delete(PDPushSQLiteHelper.PUSH_ID + "=?", new String[]{String.valueOf(id)});
    }
}
