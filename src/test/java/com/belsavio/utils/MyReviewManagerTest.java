package com.belsavio.utils;

import static org.junit.Assert.assertEquals;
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
    public void aFailedFetchGives69AndACompletedFlow68() throws Exception {
        // The singleton outlives an earlier test's activity in this JVM; a new process starts without ReviewInfo.
        Field info = MyReviewManager.class.getDeclaredField("m_reviewInfo");
        info.setAccessible(true);
        info.set(MyReviewManager.getInstance(), null);

        // The service fails: the prefetch at game start and the fetch for the pending launch, which answers 69.
        ReviewManagerFactory.requestFails = true;
        TestGame.start(DefaultActivity.class);
        MyReviewManager.getInstance().launchReviewFlow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("GameApp|OnMessage|onSDKEvent;69"), UnityPlayer.messages);

        // Back again: the launch fetches, runs the flow and answers 68.
        UnityPlayer.messages.clear();
        ReviewManagerFactory.requestFails = false;
        MyReviewManager.getInstance().launchReviewFlow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("GameApp|OnMessage|onSDKEvent;68"), UnityPlayer.messages);
    }
}
