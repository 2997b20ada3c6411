/*
 * Receives recognition events; the completion call carries the audio path, the recognized text and
 * the duration in seconds.
 */
package com.nortator.foundation.record;

import com.iflytek.cloud.SpeechError;

public interface RecognizerCallback {
    public void onVolumeChanged(int volume);
    public void onError(SpeechError error);
    public void onFinish();
    public void onRecognizeComplete(String path, String result, float duration);
}
