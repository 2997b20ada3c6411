/*
 * Briefly opens the microphone or the camera and then releases it. Each static entry point starts
 * a CountDownTimer that runs for 1000 ms with 500 ms ticks, acquires the device in onTick and
 * frees it in onFinish. Every failure is swallowed, so callers get neither a result nor an error.
 */
package com.nortator.record.common;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.CountDownTimer;

public class CommonAuthorCompat {

    public static void onAuthoringAudio() {
        // CountDownTimer calls onTick right after start and then about every 500 ms, so the device
        // is requested one or more times before onFinish at 1000 ms.
        AuthorAudioTask task = new AuthorAudioTask(1000, 500);
        task.start();
    }

    public static void onAuthoringCamera() {
        AuthorCameraTask task = new AuthorCameraTask(1000, 500);
        task.start();
    }

    public static class AuthorAudioTask extends CountDownTimer {

        private AudioRecord recorder;

        public AuthorAudioTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The microphone is asked for once; a later tick would leave the first recorder held.
            if (recorder != null) return;
            try {
                // Default input channel at 16000 Hz with 16-bit PCM samples; the buffer is the
                // minimum size AudioRecord.getMinBufferSize reports for that format.
                int frequency = 16000;
                int channelConfiguration = AudioFormat.CHANNEL_IN_DEFAULT;
                int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

                int bufferingSize = AudioRecord.getMinBufferSize(
                        frequency, channelConfiguration, audioEncoding);
                // If the constructor throws, recorder stays null and the next tick tries again; if
                // only startRecording throws, recorder stays set and onFinish still releases it.
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                        channelConfiguration, audioEncoding, bufferingSize);

                recorder.startRecording();
            } catch (Exception e) {
            }
        }

        @Override
        public void onFinish() {
            if (recorder != null) {

                // Any exception from stop or release is ignored; a recorder that never started is
                // still released.
                try {
                    recorder.stop();
                } catch (Exception e) {
                }
                try {
                    recorder.release();
                    recorder = null;
                } catch (Exception e) {
                }
            }
        }
    }

    public static class AuthorCameraTask extends CountDownTimer {

        private Camera camera;

        public AuthorCameraTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // A failed open leaves camera as it was, null if no earlier tick succeeded, and
                // onFinish then has nothing to release.
                camera = Camera.open();
            } catch (Exception e) {
            }
        }

        @Override
        public void onFinish() {

            if (camera != null) {
                try {
                    camera.release();
                    camera = null;
                } catch (Exception e) {
                }
            }
        }
    }

}
