package com.belsavio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsavio.game.DefaultActivity;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyReviewManagerTest {

    @After
    public void reviewServiceBack() {
        ReviewManagerFactory.requestFails = false;
    }

    @Test
    public void prefetchedFlowGives68AndAFailedFetchGives69() throws Exception {
        // The singleton outlives an earlier test's activity in this JVM; a new process starts without ReviewInfo.
        Field info = MyReviewManager.class.getDeclaredField("m_reviewInfo");
        info.setAccessible(true);
        info.set(MyReviewManager.getInstance(), null);

        // Game start prefetches the ReviewInfo, even while the service is down afterwards.
        TestGame.start(DefaultActivity.class);
        assertNotNull(info.get(MyReviewManager.getInstance()));
        ReviewManagerFactory.requestFails = true;
        MyReviewManager.getInstance().launchReviewFlow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("GameApp|OnMessage|onSDKEvent;68"), UnityPlayer.messages);

        // No ReviewInfo and the service fails: the pending launch is answered with 69.
        UnityPlayer.messages.clear();
        info.set(MyReviewManager.getInstance(), null);
        MyReviewManager.getInstance().launchReviewFlow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("GameApp|OnMessage|onSDKEvent;69"), UnityPlayer.messages);
    }
}
