/*
 * Checks what PDCrashServicePlugin.init logs for each combination of its boolean argument and the
 * flag in the shared settings. With the flag from the settings and true, the crash module is
 * looked up and its absence is logged; with false nothing is logged; with the flag at 0 a second
 * message is logged. The flag is restored in finally so later tests see the original settings.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvanix.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PDCrashServicePluginTest {

    /**
     * Clears the log after reading so each check sees only the messages since the last; the tag
     * includes an escaped no-break space and is matched exactly.
     */
    private static List<String> logs() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("platform\u00a0handle")) {
            out.add(item.msg);
        }
        ShadowLog.clear();
        return out;
    }

    @Test
    public void buglyFlagDecidesBetweenOffAndNotImported() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        // bugly_flag 1 (settings): the crash module is looked up; this build has none
        PDCrashServicePlugin.init(ctx, true);
        assertEquals(asList("PD Crash 模块没有导入"), logs());
        PDCrashServicePlugin.init(ctx, false);
        assertTrue(logs().isEmpty());

        Properties settings = StandIn.settings();
        String old = settings.getProperty("bugly_flag");
        // Only the flag changes; the same call with true now logs a different message.
        settings.setProperty("bugly_flag", "0");
        try {
            PDCrashServicePlugin.init(ctx, true);
            assertEquals(asList("PD Crash 监控服务处于关闭状态"), logs());
        } finally {
            settings.setProperty("bugly_flag", old);
        }
    }
}
