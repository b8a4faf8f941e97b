/*
 * Shows PDLoadingDialogFragment inside a PDSDKMainActivity and checks its message, frame
 * animation, back-key handling, dismissal and built-in timeout. Tests idle the main looper after
 * each step so posted work runs. The timeout tests spend real wall-clock time and count live
 * threads whose names start with Timer-, the names java.util.Timer gives its threads.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.AccountTestSupport;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PDLoadingDialogFragmentTest {
    private PDSDKMainActivity activity;

    @Before
    public void setUp() {
        // ResourcesUtil is inited first so the ids looked up by name in the asserts resolve.
        ResourcesUtil.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(PDSDKMainActivity.class).setup().get();
    }

    /**
     * The message travels in the arguments bundle under the msg key; the listener may be null, as
     * in the first test.
     */
    private PDLoadingDialogFragment show(String msg, PDLoadingDialogFragment.TimeOutListener l) {
        Bundle b = new Bundle();
        b.putString("msg", msg);
        PDLoadingDialogFragment f = PDLoadingDialogFragment.newInstance(b);
        f.setTimeOutListener(l);
        // show commits the fragment asynchronously, so the looper must run before getDialog
        // returns a showing dialog.
        f.show(activity.getSupportFragmentManager(), "loading");
        idle();
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsMessageAndAnimationSwallowsBackAndDismisses() {
        PDLoadingDialogFragment f = show("Loading...", null);
        Dialog d = f.getDialog();
        assertTrue(d.isShowing());
        assertEquals("Loading...", ((TextView) d.findViewById(ResourcesUtil.getId("pd_sdk_dialog_loading_TextView"))).getText().toString());
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) d.findViewById(
                ResourcesUtil.getId("pd_sdk_dialog_loading_ImageView"))).getBackground();
        assertEquals(4, anim.getNumberOfFrames());
        assertTrue(anim.isRunning());

        // True for both down and up means the back key is consumed, which is why the dialog stays
        // up and the host is not finishing.
        assertTrue(d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        idle();
        assertTrue(d.isShowing());
        assertFalse(activity.isFinishing());

        // dismissDialog stops the animation at once, while removing the dialog and fragment needs
        // the looper to run.
        f.dismissDialog();
        assertFalse(anim.isRunning());
        idle();
        assertFalse(d.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    public void closesItselfAfterAboutTwelveSecondsAndCallsTheListenerOnce() {
        final AtomicInteger calls = new AtomicInteger();
        // Time is read before and after show so the bounds cover wherever the timer started: over
        // 11.5 s from before show and under 13.5 s from after it.
        long start = System.currentTimeMillis();
        PDLoadingDialogFragment f = show("Wait", new PDLoadingDialogFragment.TimeOutListener() {
            @Override
            public void dismiss() {
                calls.incrementAndGet();
            }
        });
        long shown = System.currentTimeMillis();
        Dialog d = f.getDialog();
        // Real sleeps drive this loop, not looper time; after 16 s it gives up so a timer that
        // never fires fails the assertion instead of hanging.
        while (calls.get() == 0 && System.currentTimeMillis() - start < 16000) {
            AccountTestSupport.sleep(50);
            idle();
        }
        // the view was made between start and shown
        long end = System.currentTimeMillis();
        assertTrue("closed " + (end - start) + " / " + (end - shown) + " ms in", end - start > 11500 && end - shown < 13500);
        idle();
        assertFalse(d.isShowing());
        // A further 2.1 s wait and idle checks that the listener is not called a second time.
        AccountTestSupport.sleep(2100);
        idle();
        assertEquals(1, calls.get());
    }

    private static long timerThreads() {
        // Counts live timer threads across the whole JVM, not only those of this fragment.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void dismissingStopsTheTimeoutTimer() {
        long before = timerThreads();
        PDLoadingDialogFragment f = show("Wait", () -> { });
        // Showing adds exactly one timer thread; dismissing must end it, with 300 ms allowed for
        // the thread to exit.
        assertEquals(before + 1, timerThreads());
        f.dismissDialog();
        idle();
        AccountTestSupport.sleep(300);
        assertEquals(before, timerThreads());
    }
}
