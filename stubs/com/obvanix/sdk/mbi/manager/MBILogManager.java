/* Stand-in for the maker's BI reporting module (event log): each event is logged through
   PlatformLog as one line "MBI <event> <content>" and the last ones are kept in memory. No backend. */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.util.ArrayList;
import java.util.List;

public class MBILogManager {
    private static final int KEEP = 200;
    private static final List<String> sEvents = new ArrayList<>();

    public static void printAdEventLog(Context context, String event, String content) {
        log(event, content);
    }

    public static void printGameEventLog(Context context, String event, String content) {
        log(event, content);
    }

    private static void log(String event, String content) {
        String line = "MBI " + event + " " + content;
        PlatformLog.d(line);
        synchronized (sEvents) {
            sEvents.add(line);
            if (sEvents.size() > KEEP) {
                sEvents.remove(0);
            }
        }
    }

    /** The last events, oldest first, each as its log line. */
    public static List<String> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    public static void clearEvents() {
        synchronized (sEvents) {
            sEvents.clear();
        }
    }
}
