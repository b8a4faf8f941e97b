/*
 * Tests local notifications of the push plug-in as PDPushServicePlugin exposes them, on a
 * Robolectric activity. A notification Bundle becomes a row in PDPushSQLiteHelper's table and an
 * alarm in AlarmManager. Firing the alarm's PendingIntent posts the notification and drops the
 * row, and clearing removes every row and alarm. Another test turns the module off through the
 * push_flag setting, and a third checks that an adaptive launcher icon still yields a bitmap.
 * setUp resets the helper's static singleton so each test's database belongs to its own activity.
 */
package com.obvanix.sdk.third.push.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDPushServicePlugin;
import com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PushAccessImplTest {
    private Activity activity;
    /**
     * Robolectric's view of the activity's AlarmManager, used both to read what was scheduled and
     * to fire it.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // the helper keeps the context of its first use: start from this test's application
        Field instance = PDPushSQLiteHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A helper left by an earlier test is closed first, releasing its database before the
        // reference is dropped.
        if (instance.get(null) != null) {
            ((PDPushSQLiteHelper) instance.get(null)).close();
        }
        // With the field null, the next getInstance builds a helper on this test's activity.
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** What SDKManager command 80 hands on: the time "seconds from now" as date, hour and minute. */
    private static Bundle notification(String words, int secondsFromNow) {
        // The multiplication is done in long (1000L); e.g. 3600 seconds gives 3,600,000 ms added
        // to now.
        Date date = new Date(System.currentTimeMillis() + secondsFromNow * 1000L);
        Bundle bundle = new Bundle();
        // Every bundle built here uses timeType "1" together with the date, hour and minute keys
        // below.
        bundle.putString("timeType", "1");
        bundle.putString("words", words);
        // Date, hour and minute are formatted separately in the default time zone, and seconds are
        // not passed on at all.
        bundle.putString("yyyyMMdd", new SimpleDateFormat("yyyyMMdd").format(date));
        bundle.putString("HH", new SimpleDateFormat("HH").format(date));
        bundle.putString("mm", new SimpleDateFormat("mm").format(date));
        return bundle;
    }

    /**
     * Counts every row in the notification table and closes the cursor, so repeated calls leave no
     * cursor open.
     */
    private int rows() {
        Cursor c = PDPushSQLiteHelper.getInstance(activity).query(null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void localNotificationIsStoredScheduledPostedAndCleared() throws Exception {
        // Initializes the plug-in on this activity before any other push call; after it the token
        // must not be empty.
        PDPushServicePlugin.onPushInit(activity, 0);
        String token = PDPushServicePlugin.onPushgetPushToken(activity);
        assertFalse(token.isEmpty());

        Bundle bundle = notification("Your energy is full", 3600);
        PDPushServicePlugin.onPushaddLocalNotification(activity, bundle);
        // The expected trigger time comes from the same three strings the plug-in received, so the
        // check does not depend on how the time zone or seconds are handled.
        long time = PushHelper.StringTimeToLocalTime(bundle.getString("yyyyMMdd"), bundle.getString("HH"), bundle.getString("mm"));
        Cursor c = PDPushSQLiteHelper.getInstance(activity).query(new String[]{"title", "content", "time"}, null, null, null);
        assertTrue(c.moveToFirst());
        // The title "Game Adventure" does not come from the bundle, which carries only words.
        // Title, content and time are joined into one string so a mismatch shows all three.
        assertEquals("Game Adventure|Your energy is full|" + time, c.getString(0) + "|" + c.getString(1) + "|" + c.getLong(2));
        c.close();
        // The next scheduled alarm must trigger exactly at the stored time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(time, alarm.triggerAtTime);

        // the alarm fires: the notification is posted and its row dropped
        alarm.operation.send();
        // Sending the alarm's PendingIntent plays the alarm going off, and idling the looper lets
        // the work it posts run.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) is the only notification posted so far in this test.
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Game Adventure|Your energy is full", shadowOf(posted).getContentTitle() + "|" + shadowOf(posted).getContentText());
        // The small icon is the application icon id that PushHelper reports.
        assertEquals(PushHelper.getApplicationIconId(activity), posted.getSmallIcon().getResId());
        // Posting removes the stored row, so the table is empty again.
        assertEquals(0, rows());

        // clear: rows and alarms gone
        PDPushServicePlugin.onPushaddLocalNotification(activity, notification("a", 600));
        // Two notifications at different times give two rows and two alarms, so clearing can be
        // seen to remove both.
        PDPushServicePlugin.onPushaddLocalNotification(activity, notification("b", 7200));
        assertEquals(2, rows());
        assertEquals(2, alarms.getScheduledAlarms().size());
        PDPushServicePlugin.onPushclearLocalNotifications(activity);
        assertEquals(0, rows());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void pushFlagZeroTurnsTheModuleOff() throws Exception {
        // StandIn.settings() returns the static Properties that PropertiesUtil reads, so a change
        // here reaches the plug-in. It is put back in finally because that object outlives this
        // test.
        Properties settings = StandIn.settings();
        String old = settings.getProperty("push_flag");
        settings.setProperty("push_flag", "0");
        try {
            // With push_flag "0", adding a notification stores no row and schedules no alarm, and
            // the token is empty.
            PDPushServicePlugin.onPushaddLocalNotification(activity, notification("off", 600));
            assertEquals("", PDPushServicePlugin.onPushgetPushToken(activity));
            assertEquals(0, rows());
            assertEquals(0, alarms.getScheduledAlarms().size());
        } finally {
            settings.setProperty("push_flag", old);
        }
    }

    @Test
    public void anAdaptiveLauncherIconGivesABitmap() {
        // A GradientDrawable has no intrinsic size until setSize, so the layer is sized to give
        // the icon a width to compare.
        GradientDrawable layer = new GradientDrawable();
        layer.setSize(108, 108);
        // The same drawable serves as both background and foreground layer.
        AdaptiveIconDrawable icon = new AdaptiveIconDrawable(layer, layer);
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), icon);
        // The bitmap PushHelper builds must be exactly as wide as the icon's intrinsic width.
        assertEquals(icon.getIntrinsicWidth(), PushHelper.getApplicationIcon(activity).getWidth());
    }
}
