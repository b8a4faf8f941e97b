/*
 * Robolectric tests of MyVoiceManager. They record from a Mic into an AMR file with the system
 * backend or with the backend that GetXunfeiFunction turns on, and check the volume and result
 * events sent to Unity. They also cover the permission request when RECORD_AUDIO is missing and
 * playback through MediaPlayer at a set volume. Each test starts the game with TestGame.start,
 * which clears the message list, uses the shared MyVoiceManager singleton, and waits for the final
 * event with TestGame.idleUntil.
 */
package com.belsavio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.belsavio.game.DefaultActivity;
import com.belsavio.utils.permission.PermissionActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MyVoiceManagerTest {

    /** The game with the iFlytek backend switched on. */
    public static class XunfeiGame extends DefaultActivity {
        /**
         * The only change from DefaultActivity: returning true here selects the second recording
         * backend.
         */
        @Override
        public boolean GetXunfeiFunction() {
            return true;
        }
    }

    @Test
    public void systemRecordingIsGainedAndEncodedToAmr() throws Exception {
        DefaultActivity game = TestGame.start(DefaultActivity.class, Manifest.permission.RECORD_AUDIO).get();
        String amr = game.getDataPath() + "voice1.amr";
        // Twelve buffers of the square wave at amplitude 3000; the gain of 1.5 set below applies
        // to this take.
        Mic mic = new Mic(3000, 12);
        MyVoiceManager voice = MyVoiceManager.getInstance();
        voice.setVoiceGain(1.5f);
        // A data path that had no reset (e.g. a new external one) has no voice folder yet.
        new File(game.getDataPath(), "tempdata/voice").delete();

        voice.startVoice(amr);
        shadowOf(Looper.getMainLooper()).idle();
        mic.awaitDelivered();
        // Advances the main looper's clock by one second, so timed work posted during the take
        // runs.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Finishing waits for the recorder's last read: the mic stops holding it back.
        mic.release();
        voice.finishVoice();
        shadowOf(Looper.getMainLooper()).idle();
        TestGame.idleUntil(() -> TestGame.sent("onVoiceEvent;0;" + amr + ";systemvoice"));

        // A square wave of 3000 is 69.5 dB; the meter's top is 80, so it reads 69/80 of 30.
        assertTrue(TestGame.sent("onVoiceVolume;25"));
        // The file starts with the AMR magic and then holds whole 32-byte frames, the first with
        // header byte 0x3C.
        byte[] file = Files.readAllBytes(Paths.get(amr));
        assertArrayEquals("#!AMR\n".getBytes("US-ASCII"), Arrays.copyOf(file, 6));
        assertTrue(file.length > 6 && (file.length - 6) % 32 == 0);
        assertEquals(0x3C, file[6]);
    }

    @Test
    public void shortTakeAndMissingPermission() throws Exception {
        DefaultActivity game = TestGame.start(DefaultActivity.class).get();
        MyVoiceManager voice = MyVoiceManager.getInstance();
        String amr = game.getDataPath() + "voice2.amr";

        // Without RECORD_AUDIO the start fails with event 2 and asks PermissionActivity for that
        // one permission.
        voice.startVoice(amr);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestGame.sent("onVoiceEvent;2;;"));
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, ask.getStringArrayExtra(PermissionActivity.KEY_PERMISSIONS));

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // One buffer, with the mic released at once, makes a take that ends as event 3, too short.
        Mic mic = new Mic(3000, 1);
        voice.startVoice(amr);
        shadowOf(Looper.getMainLooper()).idle();
        mic.release();
        voice.finishVoice();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestGame.sent("onVoiceEvent;3;;"));
    }

    @Test
    public void playbackUsesTheSetVolume() throws Exception {
        DefaultActivity game = TestGame.start(DefaultActivity.class).get();
        String clip = game.getDataPath() + "clip.amr";
        // A 2000 ms clip with no preparation delay, so the shadow can start it right away.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Captures the shadow of the MediaPlayer that playVoice creates.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(shadow));
        MyVoiceManager voice = MyVoiceManager.getInstance();

        // The volume is set before playback and is applied to the new player.
        voice.setPlayVoiceVolume(0.5f);
        voice.playVoice(clip);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
        assertEquals(DataSource.toDataSource(clip), player.get().getDataSource());
        assertEquals(0.5f, player.get().getLeftVolume(), 0f);

        voice.stopPlayVoice();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping returns the player to IDLE.
        assertEquals(ShadowMediaPlayer.State.IDLE, player.get().getState());
    }

    @Test
    public void xunfeiBackendReportsVolumeTextAndErrors() throws Exception {
        XunfeiGame game = TestGame.start(XunfeiGame.class, Manifest.permission.RECORD_AUDIO).get();
        String amr = game.getDataPath() + "voice3.amr";
        MyVoiceManager voice = MyVoiceManager.getInstance();

        // 12 buffers of 1/8 s: the stand-in's plain "words" are the loudest level of each second.
        Mic mic = new Mic(3000, 12);
        // The same 1.5 s take as in the first test gives volume 19 through this backend and still
        // writes an AMR file.
        voice.startVoice(amr);
        shadowOf(Looper.getMainLooper()).idle();
        mic.awaitDelivered();
        // Here finishVoice comes before release, and the result is awaited afterwards.
        voice.finishVoice();
        shadowOf(Looper.getMainLooper()).idle();
        mic.release();
        TestGame.idleUntil(() -> TestGame.sent("onVoiceEvent;0;" + amr + ";[19][19]"));
        assertTrue(TestGame.sent("onVoiceVolume;19"));
        // ISO-8859-1 maps each byte to one char, so the binary file can be compared as a string.
        assertTrue(new String(Files.readAllBytes(Paths.get(amr)), "ISO-8859-1").startsWith("#!AMR\n"));

        // Silence: no speech (10118) is "too short".
        mic = new Mic(0, 4);
        voice.startVoice(amr);
        shadowOf(Looper.getMainLooper()).idle();
        mic.awaitDelivered();
        voice.finishVoice();
        shadowOf(Looper.getMainLooper()).idle();
        mic.release();
        TestGame.idleUntil(() -> TestGame.sent("onVoiceEvent;3;;"));

        // A recorder failure (20006) is an error.
        new Mic(-1, 0);
        // Messages are cleared so that the event 2 below comes from this take alone.
        UnityPlayer.messages.clear();
        voice.startVoice(amr);
        TestGame.idleUntil(() -> TestGame.sent("onVoiceEvent;2;;"));
    }
}
