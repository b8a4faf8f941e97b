/*
 * Audio source that ShadowAudioRecord reads from; each new Mic replaces the previous one as the
 * global source. Each read sleeps as long as its samples would last at 8 kHz, fills a square wave
 * and counts down a latch. A test can therefore wait for a set number of buffers and then hold the
 * recorder until release.
 */
package com.belsavio.utils;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Microphone for ShadowAudioRecord at 8 kHz, in real time: a number of buffers of a square wave (or a
 * read error), then it waits until released.
 */
final class Mic implements ShadowAudioRecord.AudioRecordSource {
    private final int amplitude;
    private final CountDownLatch buffers;
    /**
     * volatile because release is called on the test thread while the recorder's thread polls the
     * flag.
     */
    private volatile boolean released;

    Mic(int amplitude, int buffers) {
        this.amplitude = amplitude;
        this.buffers = new CountDownLatch(buffers);
        ShadowAudioRecord.setSource(this);
    }

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        // A negative amplitude makes every read fail with AudioRecord.ERROR.
        if (amplitude < 0) {
            return android.media.AudioRecord.ERROR;
        }
        // Once all buffers are delivered, the read blocks until release and then returns 0
        // samples.
        if (buffers.getCount() == 0) {
            while (!released) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
            }
            return 0;
        }
        try {
            // 8 samples per millisecond at 8 kHz, so a read of 1000 samples sleeps 125 ms.
            Thread.sleep(size / 8);
        } catch (InterruptedException e) {
            return 0;
        }
        for (int i = 0; i < size; i++) {
            // The sign flips every 8 samples, giving a 16-sample period: 500 Hz at 8 kHz.
            data[offset + i] = (short) ((i / 8) % 2 == 0 ? amplitude : -amplitude);
        }
        buffers.countDown();
        return size;
    }

    void awaitDelivered() throws InterruptedException {
        if (!buffers.await(10, TimeUnit.SECONDS)) throw new AssertionError("recorder did not read");
    }

    void release() {
        released = true;
    }
}
