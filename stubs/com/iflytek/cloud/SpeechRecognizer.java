// Stand-in for the iFlytek cloud speech service (an outside service, not rebuilt). Listening
// records 16 kHz mono PCM from the microphone into asr_audio_path, or reads asr_source_path; it
// reports the begin and end of speech and the volume, and a last result with no words.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private static final int RATE = 16000;
    private final Map<String, String> parameters = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean listening;
    private volatile boolean cancelled;

    /**
     * The InitListener is never called here, whereas iFlytek reports the engine's start-up result
     * through onInit.
     */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    /**
     * Every key is kept and true is returned, but only asr_source_path and asr_audio_path change
     * what this stub does.
     */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public boolean isListening() {
        return listening;
    }

    public int startListening(final RecognizerListener listener) {
        listening = true;
        cancelled = false;
        final String source = parameters.get("asr_source_path");
        final String target = parameters.get("asr_audio_path");
        new Thread(new Runnable() {
            @Override
            public void run() {
                listen(source, target, listener);
            }
        }, "speech").start();
        // Always 0 here, with no check of microphone permission or of a session already running,
        // unlike iFlytek, which returns an error code in such cases.
        return 0;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        cancelled = true;
        listening = false;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private void listen(String source, String target, final RecognizerListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        AudioRecord record = null;
        try (InputStream in = source != null ? new FileInputStream(source) : null;
             OutputStream out = target != null ? new FileOutputStream(target) : null) {
            int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
            if (in == null) {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                record.startRecording();
            }
            byte[] buffer = new byte[size];
            while (listening || in != null) {
                int n = in != null ? in.read(buffer) : record.read(buffer, 0, buffer.length);
                if (n <= 0 || cancelled) {
                    break;
                }
                if (out != null) {
                    out.write(buffer, 0, n);
                }
                final int volume = volumeOf(buffer, n);
                post(new Runnable() {
                    public void run() {
                        listener.onVolumeChanged(volume, null);
                    }
                });
                if (in == null) {
                    Thread.sleep(n * 500L / RATE);
                }
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            listening = false;
            post(new Runnable() {
                public void run() {
                    listener.onError(new SpeechError(20006));
                }
            });
            return;
        } finally {
            if (record != null) {
                record.stop();
                record.release();
            }
        }
        listening = false;
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            public void run() {
                listener.onEndOfSpeech();
                // The result always holds no words; iFlytek would deliver the recognised text,
                // possibly split over several results.
                listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[]}"), true);
            }
        });
    }

    /** 0 to 30, from the loudness of 16-bit little-endian samples. */
    private static int volumeOf(byte[] buffer, int length) {
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += sample * (double) sample;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        return (int) Math.min(30, rms * 30 / 32768 * 4);
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }
}
