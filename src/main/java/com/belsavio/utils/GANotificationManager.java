/*
 * Schedules local notifications with AlarmManager and shows them when the alarm fires.
 * addNotification packs the push id, text, icon and launching Activity class into a broadcast
 * Intent aimed at this receiver and registers it as a repeating RTC_WAKEUP alarm. onReceive
 * unpacks those extras and posts a notification that reopens that Activity, unless the game
 * Activity is visible. The push id is both the PendingIntent request code and the shown
 * notification id, so cancelling needs the same id. Extras are not part of PendingIntent matching,
 * which lets the cancel methods use a bare Intent.
 */
package com.belsavio.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class GANotificationManager  extends BroadcastReceiver {
    /**
     * Small-icon resource id copied into each alarm's Intent when it is scheduled; changing it
     * later affects only alarms added afterwards.
     */
    public static int LaunchIcon=0;

    public static void addNotification(Activity activity, int pushID,String title,String content, int delaySecond,int cycletime)
    {
        Intent intent = new Intent(activity, GANotificationManager.class);
        intent.putExtra("PushID", pushID);
        intent.putExtra("Title", title);
        intent.putExtra("Content", content);
        intent.putExtra("Launcher", LaunchIcon);
        intent.putExtra("LaunchClass", activity.getClass().getName());

        // Reusing a pushID gives back the same PendingIntent with its extras replaced, and
        // setRepeating then replaces that alarm rather than adding a second one.
        PendingIntent sender=PendingIntent.getBroadcast(activity, pushID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        // cycletime 1 repeats every 604,800,000 ms and 2 every 86,400,000 ms; both products still
        // fit in an int. Any other value keeps 0.
        long recurInterval = 0;
        if(cycletime == 1){
            recurInterval = 1000 * 60 * 60 * 24 * 7; //weekly
        }
        else if(cycletime == 2){
            recurInterval = 1000 * 60 * 60 * 24; //daily
        }


        Log.d("GameAdventure","addNotification : " + pushID + " ms : " + System.currentTimeMillis() + ", " + " delaySecs : "+ delaySecond+ ", interval : " + recurInterval );
        // delaySecond * 1000 is int arithmetic, so delays must stay under 2,147,483 seconds; for
        // example 3600 fires at now + 3,600,000 ms.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySecond * 1000, recurInterval, sender);
    }

    public static void delNotification(Activity activity,int pushID)
    {
        Intent intent = new Intent(activity, GANotificationManager.class);
        PendingIntent sender=PendingIntent.getBroadcast(activity, pushID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if(sender != null) {
            Log.d("GameAdventure", "delNotification Successful " + pushID);
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        }
        else{
            Log.e("GameAdventure", "delNotification Failed " + pushID);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int pushID = intent.getIntExtra("PushID", 0);
        String title = intent.getStringExtra("Title");
        String content = intent.getStringExtra("Content");
        int launcher = intent.getIntExtra("Launcher", 0);
        String launchClass = intent.getStringExtra("LaunchClass");

        boolean isActivityVisble = Common.getInstance().isActivityVisible();
        Log.d("GameAdventure","GANotificationManager onReceive , pushID : " + pushID + ", title : " + title + ", content : " + content + ", launcher : " + launcher + ", isActivityVisble : " + isActivityVisble);

        // While Common reports the Activity visible nothing is posted for this firing; a repeating
        // alarm still fires again at its next interval.
        if (isActivityVisble == true) return;

        Class<?> cls;
        try {
            cls = Class.forName(launchClass);

            Intent notificationIntent = new Intent(context, cls);
            PendingIntent contentIntent = PendingIntent.getActivity(context, pushID, notificationIntent, 0);

            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(contentIntent)
                    .setNumber(1).build();

            // Auto-cancel removes it on tap; vibration runs off 0, on 100, off 200, on 300 ms, and
            // the LED blinks green 300 ms on, 1000 ms off.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.vibrate = new long[] {0,100,200,300};
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Using pushID as the id makes each later firing of the same alarm replace the shown
            // notification instead of stacking another.
            notificationManager.notify(pushID, notification);
        } catch (Exception e) {
            Log.e(Common.TAG, "Noti onReceive " + e.toString());
            e.printStackTrace();
        }
    }
    public static void CancelPendingNotification(int id)
    {
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, GANotificationManager.class);
        PendingIntent sender=PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Removes every notification this app is showing but leaves the alarms in place, so repeating
     * ones will appear again.
     */
    public static void ClearShowingNotifications()
    {
        Activity activity = UnityPlayer.currentActivity;
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    public static void clearAllNotifications()
    {
    }
}
