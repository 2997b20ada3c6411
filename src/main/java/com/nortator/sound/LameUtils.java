/*
 * Converts a raw PCM file into an MP3 file on a background thread. Executing the task runs
 * translate, which reads the whole source into memory, passes the bytes to onTranslating and
 * writes the encoded bytes to the target path. onTranslating is protected, so a subclass can
 * replace the encoding step. Failures are printed and not reported to the caller.
 */
package com.nortator.sound;

import android.os.AsyncTask;

import javax.sound.sampled.AudioFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * An AsyncTask executes only once, so each conversion needs a new instance.
 */
public class LameUtils extends AsyncTask<Void, Void, Void> {

    private String mSource;
    private String mTarget;

    public LameUtils(String source, String target) {
        mSource = source;
        mTarget = target;
    }

    @Override
    protected Void doInBackground(Void... params) {
        translate(mSource, mTarget);
        return null;
    }

    private void translate(String source, String target) {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        File mFilePath = new File(source);
        try {
            fis = new FileInputStream(mFilePath);
            byte[] pcm = new byte[fis.available()];
            // An empty source reads 0 bytes, so no target file is created.
            if (fis.read(pcm) > 0) {
                byte[] encode = onTranslating(pcm);
                fos = new FileOutputStream(target);
                fos.write(encode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }

    }

    protected byte[] onTranslating(byte[] pcm) throws Exception {
        // Input is read as 16000 Hz, 16-bit, one channel, signed, little-endian samples.
        AudioFormat audioFormat = new AudioFormat(16000.0f, 16, 1, true, false);
        // Arguments are 96 kbps, channel mode, quality 5, and false for constant bitrate.
        LameEncoder encoder = new LameEncoder(audioFormat, 96, LameEncoder.CHANNEL_MODE_STEREO, 5, false);
        ByteArrayOutputStream mp3AudioOutputStream = new ByteArrayOutputStream();
        // This buffer is both the largest input chunk and the output buffer for each chunk.
        byte[] buffer = new byte[encoder.getPCMBufferSize() * 2];
        // With 10000 PCM bytes and a 4096-byte buffer, the chunks are 4096, 4096 and then 1808, as
        // recomputed at the end of each pass.
        int bytesToTransfer = Math.min(buffer.length, pcm.length);
        int bytesWritten;
        int currentPcmPosition = 0;
        // Feeds the PCM in chunks no larger than buffer until all of it is fed; a chunk may yield
        // no MP3 bytes yet, and an error stops it.
        while (currentPcmPosition < pcm.length
                && 0 <= (bytesWritten = encoder.encodeBuffer(pcm, currentPcmPosition, bytesToTransfer, buffer))) {
            currentPcmPosition += bytesToTransfer;
            bytesToTransfer = Math.min(buffer.length, pcm.length - currentPcmPosition);
            mp3AudioOutputStream.write(buffer, 0, bytesWritten);
        }
        // The encoder still holds the last frames; they are flushed so the end is not lost.
        mp3AudioOutputStream.write(buffer, 0, encoder.encodeFinish(buffer));
        encoder.close();
        return mp3AudioOutputStream.toByteArray();
    }

}
