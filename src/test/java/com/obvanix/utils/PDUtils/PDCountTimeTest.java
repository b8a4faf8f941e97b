/*
 * Checks a countdown that writes the remaining time to a TextView. The tests expect whole seconds
 * with an s suffix and clicks disabled while counting. Once the time is up they expect the end
 * text, clickability and the normal colour back. The looper's fake clock is advanced by hand to
 * reach each tick.
 */
package com.obvanix.utils.PDUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PDCountTimeTest {

    @Test
    public void ticksShowWholeSecondsAndBlockClicksThenTheEndTextAllowsThem() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        tv.setClickable(true);
        PDCountTime timer = new PDCountTime(3000, 1000);
        timer.setPdView(tv);
        timer.setEndText("Resend");
        timer.start();
        ShadowLooper.idleMainLooper();
        assertEquals("3s", tv.getText().toString());
        assertFalse(tv.isClickable());
        // At 1500 ms, one 1000 ms interval has passed, so the display is expected to read 2s.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("2s", tv.getText().toString());
        assertFalse(tv.isClickable());
        // 3000 ms in total reaches the 3000 ms length, so the finish step is expected to have run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("Resend", tv.getText().toString());
        assertTrue(tv.isClickable());
    }

    @Test
    public void opaqueColoursAreAppliedWhileTimingAndAtTheEnd() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        PDCountTime timer = new PDCountTime(2000, 1000);
        timer.setPdView(tv);
        timer.setTimingColor(Color.RED);
        timer.setNormalColor(Color.BLUE);
        timer.start();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.RED, tv.getCurrentTextColor());
        // 3000 ms passes the 2000 ms length, so the end colour is expected to be in place.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(Color.BLUE, tv.getCurrentTextColor());
    }
}
