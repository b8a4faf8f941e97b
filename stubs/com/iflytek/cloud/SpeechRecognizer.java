/* Stand-in for the iFlytek cloud speech service (com.iflytek.cloud.SpeechRecognizer, not served).
 * Plain, NO real recognition: a session records the microphone (AudioRecord, mono 16-bit at
 * "sample_rate"), saves the PCM to "asr_audio_path", and reports a 0-30 volume per buffer from the
 * samples' mean square. When stopped it returns one result piece per started second of audio, each
 * holding a single "word" that is only that second's loudest volume in brackets, e.g. "[12]".
 * Audio that never rose above volume 0 ends in error 10118 (no speech); a recorder or file failure
 * in error 20006. Callbacks run on the main thread. */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
    /** Buffers read per second of audio. */
    private static final int READS_PER_SECOND = 8;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private volatile Session session;

    private SpeechRecognizer() {
    }

    /** Null until SpeechUtility.createUtility has run, as with the service. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            // In this stub the listener always gets onInit(0), posted to the main thread. The real
            // recognizer passes its own set-up code, which is non-zero when its engine fails to
            // start.
            recognizer.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /** "params" with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public boolean isListening() {
        Session s = session;
        return s != null && s.recording;
    }

    public int startListening(RecognizerListener listener) {
        // Only sample_rate and asr_audio_path are read from the parameters. The real recognizer
        // also acts on others, such as language and engine type, which this stub stores but
        // ignores.
        int rate = params.containsKey("sample_rate") ? Integer.parseInt(params.get("sample_rate")) : 16000;
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, rate / 4);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return SpeechError.ERROR_AUDIO_RECORD;
        }
        record.startRecording();
        session = new Session(record, rate, params.get("asr_audio_path"), listener);
        new Thread(session, "SpeechRecognizer stand-in").start();
        return 0;
    }

    public void stopListening() {
        Session s = session;
        if (s != null) s.recording = false;
    }

    /** Ends the session without any further callback. */
    public void cancel() {
        Session s = session;
        if (s != null) {
            s.cancelled = true;
            s.recording = false;
        }
    }

    private class Session implements Runnable {
        final AudioRecord record;
        final int samplesPerRead;
        final String path;
        final RecognizerListener listener;
        volatile boolean recording = true;
        volatile boolean cancelled = false;

        Session(AudioRecord record, int rate, String path, RecognizerListener listener) {
            this.record = record;
            this.samplesPerRead = rate / READS_PER_SECOND;
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void run() {
            List<Integer> secondPeaks = new ArrayList<>();
            boolean speech = false;
            SpeechError error = null;
            short[] samples = new short[samplesPerRead];
            try (OutputStream out = path == null ? null : new FileOutputStream(path)) {
                for (int reads = 0; recording; reads++) {
                    int n = record.read(samples, 0, samples.length);
                    if (n < 0) {
                        throw new IOException("AudioRecord.read " + n);
                    }
                    final byte[] bytes = new byte[n * 2];
                    long square = 0;
                    for (int i = 0; i < n; i++) {
                        bytes[i * 2] = (byte) samples[i];
                        bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
                        square += samples[i] * samples[i];
                    }
                    if (out != null) {
                        out.write(bytes);
                    }
                    final int volume = n == 0 ? 0 : level((double) square / n);
                    if (reads % READS_PER_SECOND == 0) {
                        secondPeaks.add(0);
                    }
                    int last = secondPeaks.size() - 1;
                    secondPeaks.set(last, Math.max(secondPeaks.get(last), volume));
                    if (volume > 0 && !speech) {
                        speech = true;
                        deliver(() -> listener.onBeginOfSpeech());
                    }
                    deliver(() -> listener.onVolumeChanged(volume, bytes));
                }
            } catch (IOException e) {
                error = new SpeechError(SpeechError.ERROR_AUDIO_RECORD, e.toString());
            }
            recording = false;
            record.stop();
            record.release();
            if (error == null && !speech) {
                error = new SpeechError(SpeechError.ERROR_NO_SPEECH, "no speech");
            }
            deliver(() -> listener.onEndOfSpeech());
            if (error != null) {
                final SpeechError e = error;
                deliver(() -> listener.onError(e));
                return;
            }
            for (int i = 0; i < secondPeaks.size(); i++) {
                final boolean isLast = i == secondPeaks.size() - 1;
                final RecognizerResult r = piece(i + 1, isLast, "[" + secondPeaks.get(i) + "]");
                deliver(() -> listener.onResult(r, isLast));
            }
        }

        private void deliver(final Runnable callback) {
            main.post(() -> {
                if (!cancelled) callback.run();
            });
        }
    }

    /** 0-30 from the mean square of the samples: 2 dB a step above 30 dB. */
    private static int level(double meanSquare) {
        double db = 10 * Math.log10(meanSquare);
        return (int) Math.max(0, Math.min(30, (db - 30) / 2));
    }

    private static RecognizerResult piece(int sn, boolean last, String word) {
        try {
            JSONObject cw = new JSONObject().put("sc", 0).put("w", word);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw));
            return new RecognizerResult(new JSONObject().put("sn", sn).put("ls", last)
                    .put("bg", 0).put("ed", 0).put("ws", new JSONArray().put(ws)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
