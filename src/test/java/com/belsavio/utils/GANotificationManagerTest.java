/*
 * Robolectric test of GANotificationManager's scheduling. Each notification becomes an RTC_WAKEUP
 * alarm whose PendingIntent request code is the push ID, set to fire after the given number of
 * seconds and to repeat weekly, daily or not at all. Firing an alarm posts the notification only
 * while the game activity is paused, and the delete, cancel and clear calls remove alarms and
 * posted notifications by ID.
 */
package com.belsavio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.belsavio.game.DefaultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GANotificationManagerTest {

    @Test
    public void alarmsPostTheNotificationOnlyWhileTheGameIsHidden() throws Exception {
        ActivityController<DefaultActivity> game = TestGame.start(DefaultActivity.class);
        DefaultActivity activity = game.get();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowNotificationManager shown = shadowOf(activity.getSystemService(NotificationManager.class));

        long before = System.currentTimeMillis();
        // The fifth argument is a delay in seconds, so 60 gives 60000 ms from now; the sixth picks
        // the repeat: 1 is weekly, 2 daily and 0 none, as the intervals below check.
        GANotificationManager.addNotification(activity, 1, "Weekly", "w", 60, 1);
        GANotificationManager.addNotification(activity, 2, "Daily", "d", 60, 2);
        GANotificationManager.addNotification(activity, 3, "Once", "o", 60, 0);
        long after = System.currentTimeMillis();
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byId = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // The clock is sampled before and after scheduling, so each trigger time must fall in
            // that window shifted by the delay.
            assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= after + 60000);
            byId.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        assertEquals(7 * AlarmManager.INTERVAL_DAY, byId.get(1).getIntervalMs());
        assertEquals(AlarmManager.INTERVAL_DAY, byId.get(2).getIntervalMs());
        assertEquals(0, byId.get(3).getIntervalMs());

        // On screen: the alarm fires but nothing is posted.
        fire(alarms, 2);
        assertEquals(0, shown.size());

        // Pausing makes the activity count as hidden, so the same alarm now posts notification 2.
        game.pause();
        fire(alarms, 2);
        Notification posted = shown.getNotification(2);
        assertEquals("Daily", shadowOf(posted).getContentTitle().toString());
        assertEquals("d", shadowOf(posted).getContentText().toString());
        assertEquals(activity.getResources().getIdentifier("ic_notification", "drawable", activity.getPackageName()),
                posted.getSmallIcon().getResId());

        GANotificationManager.delNotification(activity, 1);
        // Either call removes a pending alarm by push ID, leaving only alarm 2.
        GANotificationManager.CancelPendingNotification(3);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());

        GANotificationManager.ClearShowingNotifications();
        assertNull(shown.getNotification(2));
    }

    /** Fires the alarm of pushID as it is scheduled now (a repeating alarm is scheduled anew after it fires). */
    private static void fire(ShadowAlarmManager alarms, int pushID) {
        // Firing a repeating alarm reschedules it, which changes the shadow's list, so a copy is
        // iterated.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if (shadowOf(alarm.operation).getRequestCode() == pushID) {
                alarms.fireAlarm(alarm);
            }
        }
        // The alarm's broadcast is handled on the main looper, so it is idled before anything that
        // was posted is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
