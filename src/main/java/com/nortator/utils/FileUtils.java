/*
 * Small device helpers with no shared state: a per-user database file name, a JPEG saver, a
 * manufacturer check and a one-shot speech recognizer run over an audio file.
 */
package com.nortator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Realm工具类
 */

public class FileUtils {

    private final static String REALM_SUFFIX = ".realm";

    /**
     * The file name is the user id followed by ".realm".
     */
    public static String generateRealmFileName(String userId) {
        return userId + REALM_SUFFIX;
    }

    /**
     * Writes the bitmap at JPEG quality 100 to a timestamped file under a folder in external
     * storage, creating the folder first. It returns that path, or null when compress reports
     * failure or any step throws.
     */
    public static String onDownloadingImage(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String filePath = path + "/Funpin/";
        File parentFile = new File(filePath);
        if (!parentFile.exists()) parentFile.mkdirs();
        filePath = filePath + System.currentTimeMillis() + ".jpg";

        try {
            FileOutputStream os = new FileOutputStream(new File(filePath));
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) filePath = null;
            os.close();
        } catch (Exception exception) {
            filePath = null;
        }
        return filePath;
    }

    /**
     * 判断设备是否旋转
     */
    public static boolean isDeviceRotated() {
        // True only for one manufacturer name, compared ignoring case.
        return Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    /**
     * 开启语音解析
     *
     */
    public static void onParsingAudio(Context mContext, String scrPath, RecognizerListener _listener) {
        // A new recognizer is made on each call and not kept. It reads 16000 Hz PCM from scrPath
        // as Mandarin Chinese, and results reach the listener as JSON.
        SpeechRecognizer mSpeech = SpeechRecognizer.createRecognizer(mContext, null);
        mSpeech.setParameter("sample_rate", "16000");
        mSpeech.setParameter("result_type", "json");
        mSpeech.setParameter("language", "zh_cn");
        mSpeech.setParameter("accent", "mandarin");
        mSpeech.setParameter("audio_format", "pcm");
        mSpeech.setParameter("audio_source", "-2");
        mSpeech.setParameter("asr_source_path", scrPath);
        mSpeech.startListening(_listener);
    }

}
