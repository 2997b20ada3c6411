/*
 * Writes a generated PCM recording, encodes it with LameUtils, and checks that the output starts
 * with an MP3 frame header and is long enough for the whole recording.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortator.sound.LameUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LameEncodingTest extends AppTestCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pcmRecordingBecomesAWholeMp3() throws Exception {
        File pcm = folder.newFile("voice.pcm");
        File mp3 = new File(folder.getRoot(), "voice.mp3");
        // Two seconds at 16000 samples per second and two bytes per sample: 2 * 16000 * 2 = 64000
        // bytes, that is, 32000 samples.
        byte[] samples = new byte[2 * 16000 * 2];
        for (int i = 0; i < samples.length / 2; i++) {
            // A 440 Hz sine at amplitude 8000, well inside the 16-bit range. Each sample is stored
            // low byte first.
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            samples[2 * i] = (byte) value;
            samples[2 * i + 1] = (byte) (value >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(samples);
        }
        // The output file is waited for instead of being read right after execute.
        new LameUtils(pcm.getPath(), mp3.getPath()).execute();
        waitFor("the mp3", () -> mp3.length() > 0);
        // The size floor from the comment below works out to 2 * 96000 / 8 = 24000 bytes.
        byte[] encoded = Files.readAllBytes(mp3.toPath());
        // An MPEG audio frame header starts with 11 set bits: all of the first byte (0xFF) and the
        // top three bits of the second (0xE0).
        assertEquals(0xFF, encoded[0] & 0xFF);
        assertEquals(0xE0, encoded[1] & 0xE0);
        // two seconds at 96 kbit/s, the last frames included
        assertTrue(String.valueOf(encoded.length), encoded.length >= 2 * 96000 / 8);
    }
}
