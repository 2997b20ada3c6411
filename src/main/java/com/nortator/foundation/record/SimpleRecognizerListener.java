/*
 * Adapts the cloud recognizer's callbacks to a RecognizerCallback, gathering partial JSON results
 * into one text and timing the speech. reset must run before each session, to set the audio path
 * and clear earlier results. onBeginOfSpeech starts the clock that getDuration reads, and
 * onResult(String) is where a finished text is delivered along with the path and the duration.
 */
package com.nortator.foundation.record;

import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SimpleRecognizerListener implements RecognizerListener {
    /**
     * Insertion-ordered, so texts join in the order their sn first arrived; a repeated sn replaces
     * its text in place.
     */
    private HashMap<String, String> mResults = new LinkedHashMap<>();
    private RecognizerCallback callback;

    private String mPath;
    private long mTime;

    public SimpleRecognizerListener(RecognizerCallback callback) {
        if (callback == null) throw new IllegalArgumentException("callback must not be null");
        this.callback = callback;
    }

    public void reset(String path) {
        this.mPath = path;
        this.mResults.clear();
    }

    public void onResult(String result) {
        this.callback.onRecognizeComplete(mPath, result, getDuration());
    }

    /**
     * Seconds since onBeginOfSpeech; for example, 7500 ms minus 5000 ms gives 2.5.
     */
    public float getDuration() {
        return (System.currentTimeMillis() - mTime) / (float)1000.0;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public void onVolumeChanged(int volume, byte[] bytes) {
        this.callback.onVolumeChanged(volume);
    }

    @Override
    public void onBeginOfSpeech() {
        mTime = System.currentTimeMillis();
    }

    @Override
    public void onEndOfSpeech() {
        callback.onFinish();
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        String text = onParseText(results.getResultString());

        // A result whose JSON fails to parse is not stored, even though onParseText already
        // returned what it could.
        try {
            JSONObject obj = new JSONObject(results.getResultString());
            String sn = obj.optString("sn");
            mResults.put(sn, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: sn 1 maps to hello and sn 2 to world, so the last result delivers helloworld
        // with the path and the duration.
        if (isLast) {
            StringBuilder builder = new StringBuilder();
            for (String key : mResults.keySet()) {
                builder.append(mResults.get(key));
            }
            onResult(builder.toString());
        }
    }

    @Override
    public void onError(SpeechError speechError) {
        callback.onError(speechError);
    }

    @Override
    public void onEvent(int type, int arg1, int arg2, Bundle bundle) {
        // do nothing
    }

    /**
     * Joins the first candidate word of each ws entry; a parse error stops early and returns the
     * words found so far, possibly none.
     */
    private String onParseText(String json) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject obj = new JSONObject(tokener);

            JSONArray array = obj.getJSONArray("ws");
            for (int i = 0; i < array.length(); i++) {
                JSONObject subject = array.getJSONObject(i);
                JSONArray items = subject.getJSONArray("cw");
                JSONObject item = items.getJSONObject(0);
                builder.append(item.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
