/*
 * Captures speech for recognition in two ways and reports through a SimpleRecognizerListener. With
 * a network, onStarting hands the listener to the cloud SpeechRecognizer, which saves audio to the
 * listener's path. Without one, a RecorderTask writes 16 kHz 16-bit PCM from the microphone to
 * that file on a background thread and posts volume, result and error messages back to this
 * handler. onFinish or a 60-second timeout ends either path, and destroy releases the recognizer.
 */
package com.nortator.foundation.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.nortator.utils.CacheUtils;
import com.nortator.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;

public class RecordHandler extends Handler {
    /**
     * Message codes posted by the recorder task and the timeout; handleMessage turns each one into
     * a listener call on the handler's thread.
     */
    private final static int MESSAGE_START = 0x10;
    private final static int MESSAGE_FINISH = 0x11;
    private final static int MESSAGE_VOLUME = 0x12;

    private final static int MESSAGE_ERROR = 0x20;
    private final static int MESSAGE_RESULT = 0x30;

    private SpeechRecognizer mSpeech;
    private SimpleRecognizerListener listener;
    private RecorderTask mRecorderTask;

    public RecordHandler(Context context, SimpleRecognizerListener listener) {
        this.listener = listener;
        // The recognizer is set up once here, and its 16000 sample rate matches the rate the
        // offline recorder uses.
        this.mSpeech = SpeechRecognizer.createRecognizer(context, null);
        this.mSpeech.setParameter("params", null);
        this.mSpeech.setParameter("engine_type", "cloud");
        this.mSpeech.setParameter("sample_rate", "16000");
        this.mSpeech.setParameter("result_type", "json");
        this.mSpeech.setParameter("language", "zh_cn");
        this.mSpeech.setParameter("accent", "mandarin");
        this.mSpeech.setParameter("vad_bos", "10000");
        this.mSpeech.setParameter("vad_eos", "10000");
        this.mSpeech.setParameter("asr_ptt", "1");
        this.mSpeech.setParameter("audio_format", "pcm");
    }

    @Override
    public void handleMessage(Message msg) {
        if (MESSAGE_START == msg.what) {
            // start recoder
            if (listener != null) {
                listener.onBeginOfSpeech();
            }
        } else if (MESSAGE_FINISH == msg.what) {
            // stop
            onFinish(true);
        } else if (MESSAGE_VOLUME == msg.what) {
            if (listener != null) {
                listener.onVolumeChanged((Integer)msg.obj, null);
            }
        } else if (MESSAGE_ERROR == msg.what) {
            if (listener != null) {
                listener.onError(new SpeechError(0));
            }
        } else if (MESSAGE_RESULT == msg.what) {
            if (listener != null) {
                listener.onResult("");
            }
        }
    }

    /**
     * Ends the current capture: finish true stops and lets a result come through, false cancels.
     * Only one path is touched, the recognizer when it is listening and otherwise the recorder
     * task if one is set.
     */
    public void onFinish(boolean finish) {
        // Drops a pending timeout, so a manual stop is not followed by a second stop.
        removeMessages(MESSAGE_FINISH);

        if (mSpeech.isListening()) {
            if (finish) {
                mSpeech.stopListening();
            } else {
                mSpeech.cancel();
            }
        } else {
            if (mRecorderTask != null) {
                mRecorderTask.onStopRecorder(finish);
            }
        }
    }

    public void onStarting(Context context) {
        // A recognition still listening is cancelled, with no result, before the listener is reset
        // to a new cache file name.
        if (mSpeech.isListening()) {
            mSpeech.cancel();
        }
        listener.reset(CacheUtils.onBuildCacheName("pcm"));
        // The network check picks the path; the cloud recognizer is told where to save audio, so
        // both paths leave their audio at listener.getPath().
        if (NetworkUtils.isNetworkAvalid(context)) {
            mSpeech.setParameter("asr_audio_path", listener.getPath());
            mSpeech.startListening(listener);

        } else {
            File origin = new File(listener.getPath());
            // A task still running stops recording, so it does not record on behind the new one;
            // whether it reports its result is left as its stop decided.
            if (mRecorderTask != null) mRecorderTask.mIsRecording = false;
            mRecorderTask = new RecorderTask(origin);
            mRecorderTask.execute();
        }
        // Caps a recording at 60 seconds, after which MESSAGE_FINISH stops it as a finish. An
        // earlier recording's cap is dropped first.
        removeMessages(MESSAGE_FINISH);
        sendEmptyMessageDelayed(MESSAGE_FINISH, 1000L * 60);
    }

    public void destroy() {
        mSpeech.cancel();
        mSpeech.destroy();
        // The recorder is stopped without a result, so no MESSAGE_RESULT follows a destroy.
        if (mRecorderTask != null) mRecorderTask.onStopRecorder(false);
    }

    /**
     * Records on a background thread until mIsRecording is cleared; mIsFinish, set by the same
     * stop, decides whether a result is reported.
     */
    private class RecorderTask extends AsyncTask<Void, Void, Void> {
        // Recording counts from creation, so a stop that comes before the loop starts holds.
        private volatile boolean mIsRecording = true;
        /**
         * Both flags are volatile because the main thread writes them while the loop in
         * doInBackground reads them.
         */
        private volatile boolean mIsFinish = false;

        private File mSaveFile;

        public RecorderTask(File file) {
            this.mSaveFile = file;
        }

        public void onStopRecorder(boolean finish) {
            this.mIsRecording = false;
            this.mIsFinish = finish;
        }

        @Override
        protected Void doInBackground(Void ... params) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mSaveFile);
                byte[] buffer;
                // The smallest buffer AudioRecord accepts sets both the record's internal buffer
                // and the size of each read.
                int size = AudioRecord.getMinBufferSize(16000,
                        AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

                // record
                AudioRecord record = new AudioRecord(AudioSource.MIC, 16000,
                        AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, size);

                record.startRecording();
                if (listener != null) {
                    // Called on the background thread, this starts the listener's duration clock
                    // when offline recording begins.
                    listener.onBeginOfSpeech();
                }

                buffer = new byte[size];
                long timestamp = 0;
                while (mIsRecording) {
                    int read = record.read(buffer, 0, buffer.length);
                    // A negative read is an error code, so nothing is written or measured and the
                    // loop tries again until stopped.
                    if (read < 0) {
                        continue;
                    }

                    // change volume
                    long current = System.currentTimeMillis();
                    // Volume is computed at most once every 100 ms; timestamp starts at 0, so the
                    // first good read always reports.
                    if (current - timestamp > 100) {
                        timestamp = current;

                        int power = 0;
                        for (int i = 0; i < buffer.length; i++) {
                            power += buffer[i] * buffer[i];
                        }

                        // Example with size 1280: power 5,000,000 gives (5,000,000 − 32768) / 1280
                        // = 3880, then (3880 − 2048) / 64 = 28. Power 1,000,000 gives 755, then
                        // −20, which Math.max raises to 0.
                        int volume = (power - (1 << 15)) / size;
                        volume = (volume - (1 << 11)) / (1 << 6);
                        // Posted rather than called, so the listener gets the volume on the
                        // handler's thread.
                        RecordHandler.this.obtainMessage(MESSAGE_VOLUME, Math.max(volume, 0)).sendToTarget();
                    }

                    try {
                        fos.write(buffer, 0, read);
                    } catch (Exception e) {
                        // a failed write is skipped
                    }
                }

                record.stop();
                record.release();

                // Only a finishing stop reports a result; a cancel leaves the file and reports
                // nothing.
                if (mIsFinish) {
                    RecordHandler.this.sendEmptyMessage(MESSAGE_RESULT);
                }
            } catch (Exception ex) {
                // Any failure in opening the file, setting up or recording ends the task with an
                // error message to the handler.
                RecordHandler.this.obtainMessage(MESSAGE_ERROR).sendToTarget();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex) { }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread and clears the handler's reference, so onFinish no longer
            // reaches a finished task; a newer task's reference is kept.
            if (mRecorderTask == this) mRecorderTask = null;
        }
    }
}
