/*
 * Static helpers for the push code. They convert between date strings and epoch milliseconds,
 * fetch or scale the app icon for notifications, and check whether the app's process is in the
 * background. The methods share no state. The two icon methods synchronize on the class, so they
 * never run at the same time as each other.
 */
package com.obvanix.sdk.third.push.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushHelper {
    /**
     * 字符串时间换成long *
     */
    public static Long StringTimeToLocalTime(String yearMonthDay, String hour, String min) {
        // The eight date digits must be exact because those fields are adjacent. Hour and minute
        // may be one or two digits because ':' separates them. The result is read in the default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm");
        String day = yearMonthDay + " ";
        day += hour + ":";
        day += min;
        try {
            Date date = sdf.parse(day);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails, so 0 doubles as the error value for callers.
        return 0L;
    }

    /**
     * Synchronized on the class. An icon that is not a BitmapDrawable, such as an adaptive or
     * vector icon, is drawn into a new bitmap of its intrinsic size.
     */
    public static synchronized Bitmap getApplicationIcon(Context context) {
        ApplicationInfo info = null;
        PackageManager pm = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        Drawable icon = pm.getApplicationIcon(info);
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    public static synchronized int getApplicationIconId(Context context) {
        // Looks up a drawable named pd_push_icon in the host app's package. getIdentifier gives 0
        // when there is none, and then the app's own icon resource id is returned instead.
        int id = context.getResources().getIdentifier("pd_push_icon", "drawable", context.getPackageName());
        if (id == 0) {
            PlatformLog.d("can't find  pd_push_icon.png!use default icon");
            id = context.getApplicationInfo().icon;
        } else {
            PlatformLog.d("find  pd_push_icon.png!use it");
        }

        return id;
    }

    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = w;
        int newHeight = h;

        // Each axis gets its own factor, so the aspect ratio is not kept: a 200x100 bitmap resized
        // to 50x50 is scaled by 0.25 and 0.5. The final true in createBitmap turns on filtering.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    // 判断当前程序是否处于后台
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // Only the first process whose name equals the package name decides the result. It counts
        // as background only at exactly IMPORTANCE_BACKGROUND, so foreground or visible importance
        // returns false, and so does finding no match.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 时间转化成string *
     */
    public static String getTimeToString(Long times) {
        // Formats epoch milliseconds in the default time zone with a 24-hour clock. times is
        // unboxed here, so a null argument throws.
        Date date = new Date(times);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 将时间转化成这种格式
        return sdf.format(date);

    }
}
