/*
 * Drives the home screen's create button through Robolectric to check the capture paths: holding
 * it records a voice note, releasing over the cancel target discards one, and sliding onto the
 * camera or QR code targets opens those screens. The camera is replaced by PictureCamera, which
 * returns a generated JPEG on takePicture and keeps the one-shot preview callback in a static
 * field, so a test can feed it a hand-built frame. Microphone input comes from ShadowAudioRecord
 * sources set per test, and results are checked by polling the note database with waitFor. The
 * last test sends a voice file's url through the detail page's JavaScript bridge and waits for the
 * text result.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nortator.record.activity.collect.QrcodeActivity;
import com.nortator.record.activity.collect.TakingActivity;
import com.nortator.record.activity.detail.DetailActivity;
import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.beans.Member;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.record.database.models.Note;
import com.nortator.utils.CharUtils;
import com.nortator.utils.ConfigUtils;
import com.nortator.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The shadow config applies to every test in the class, and the fixed 360×640 dp qualifiers fix
 * the screen the view positions are measured on; native graphics mode makes Bitmap compress,
 * decode and read pixels for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureTest.PictureCamera.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest extends AppTestCase {

    /** The camera device: a picture is a real JPEG, and preview frames are handed over when asked. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Set when the app asks for a single preview frame; the QR test waits for it to become
         * non-null and then calls it directly, since nothing else here delivers frames.
         */
        static Camera.PreviewCallback frames;
        static Camera camera;

        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            // Only the callback is kept; no frame is produced until a test invokes it.
            frames = callback;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A 60×40 bitmap filled with one solid colour and compressed at JPEG quality 90, so
            // the app receives bytes a real decoder accepts; only the JPEG callback is called,
            // with a null camera, and the shutter and raw callbacks are ignored.
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff336699);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /**
     * The application under Robolectric; every database helper and preference in this class is
     * opened on it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private HomeNoteActivity home() {
        // Registers camera 0 with a default CameraInfo so the app finds a camera device when it
        // opens one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Both preferences are written before the activity is built, so its setup already sees
        // them.
        PreferenceUtils.haveFirstInsert(context);
        PreferenceUtils.setTouchedTimes(context, 3);
        // visible() attaches and lays out the window, which the touch helpers need because they
        // locate views by their on-screen position.
        return Robolectric.buildActivity(HomeNoteActivity.class).setup().visible().get();
    }

    /** Holds the create button, moves to the target (null: stay) and lets go. */
    private static void hold(HomeNoteActivity home, View target, Duration held) {
        // Touches are dispatched to the content container at screen coordinates, so the whole
        // gesture, including a move onto another view, goes through normal touch dispatch.
        ViewGroup operate = (ViewGroup) home.findViewById(R.id.app_content);
        int[] at = new int[2];
        View center = home.findViewById(R.id.base_center);
        center.getLocationOnScreen(at);
        // The press lands on the centre of base_center, its screen position plus half its size; a
        // 100×100 view at (130, 500) gives (180, 550).
        float x = at[0] + center.getWidth() / 2f;
        float y = at[1] + center.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        operate.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // 600 ms of looper time pass before any move, so delayed callbacks the press posted run
        // first, as if the finger stayed down.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        if (target != null) {
            target.getLocationOnScreen(at);
            x = at[0] + target.getWidth() / 2f;
            y = at[1] + target.getHeight() / 2f;
            // Event times are fixed offsets from the press, 700 ms for the move and 800 ms for the
            // release, and do not grow with held; only the looper time and the real sleep do.
            operate.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Both clocks advance by held: the idle runs posted main-thread work, and the sleep gives
        // the recording thread real time to read audio.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(held);
        try {
            // the microphone records in real time meanwhile
            Thread.sleep(held.toMillis());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Released at the last position, so with a target the finger lifts over that target and
        // without one over the button.
        operate.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void surfaceReady(Activity camera) {
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.base_content);
        // The callbacks are copied to an array first, so a callback that adds or removes callbacks
        // in surfaceCreated does not change the collection being iterated; the fake surface holder
        // does not call them on its own, so this stands in for the system reporting that the
        // preview surface exists.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    @Test
    public void holdingRecordsAVoiceNote() throws Exception {
        // Each read fills the whole request and sets every second byte, the high byte of a
        // little-endian 16-bit sample, to 40 for 16 samples and to -40 for the next 16 (i from 0
        // to 30 gives +40, 32 to 62 gives -40), giving a square wave rather than silence.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    audioData[offsetInBytes + i + 1] = (byte) (i % 64 < 32 ? 40 : -40);
                }
                return sizeInBytes;
            }
        });
        HomeNoteActivity home = home();
        hold(home, null, Duration.ofSeconds(1));
        // The note is saved asynchronously, so it is polled for by the audio/mp3 marker in its
        // content.
        waitFor("the voice note", () -> !new NoteRealmHelper(context).searchNote("data-type=\"audio/mp3\"").isEmpty());
        Note note = new NoteRealmHelper(context).searchNote("data-type=\"audio/mp3\"").get(0);
        assertTrue(note.getTitle().startsWith("Voice note"));
        // The regex keeps only the data-media attribute of the content; for content such as <a
        // data-media="/x/a.mp3">, mp3 becomes /x/a.mp3. The file is polled because it can be
        // written after the note exists.
        String mp3 = note.getContent().replaceAll("(?s).*data-media=\"([^\"]+)\".*", "$1");
        waitFor("the mp3", () -> new File(mp3).length() > 0);

        // Second gesture: counting before and after shows that releasing over the cancel target
        // adds no voice note, and the two seconds of idle give a save time to appear if one were
        // made.
        int before = new NoteRealmHelper(context).searchNote("data-type=\"audio/mp3\"").size();
        hold(home, home.findViewById(R.id.operate_cancel), Duration.ofMillis(500));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, new NoteRealmHelper(context).searchNote("data-type=\"audio/mp3\"").size());
    }

    @Test
    public void quickVoiceNoteRecordedOfflineIsSaved() throws Exception {
        // This source writes nothing and only sleeps: at 32 bytes per millisecond a 3200-byte read
        // takes 100 ms, and Math.max keeps reads under 32 bytes from sleeping 0 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(Math.max(1, sizeInBytes / 32)); // 16 kHz, 16-bit, in real time
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        HomeNoteActivity home = home();
        // A null active network makes the device look offline while the note is recorded and
        // saved.
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the earlier note's MP3 conversion still holds the background worker, so the press ends
        // before the recorder runs
        CountDownLatch converting = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one after another on a single serial executor, so this task
        // holds up every later one until the latch is released.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    converting.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return null;
            }
        }.execute();
        // A press of zero length, down, 600 ms of looper time, then up, made while the worker is
        // still blocked.
        hold(home, null, Duration.ZERO);
        // The latch is released only after the press has ended, so the queued recording work
        // starts late; the test passes only if that late start still yields a saved note.
        converting.countDown();
        waitFor("the voice note", () -> !new NoteRealmHelper(context).searchNote("data-type=\"audio/mp3\"").isEmpty());
    }

    @Test
    public void recordingStopsByItselfAfterAMinute() throws Exception {
        // hold is not used because it always releases; this test presses and never lets go.
        HomeNoteActivity home = home();
        ViewGroup operate = (ViewGroup) home.findViewById(R.id.app_content);
        View center = home.findViewById(R.id.base_center);
        int[] at = new int[2];
        center.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // The press is 5 pixels inside the top-left corner of base_center rather than at its
        // centre.
        operate.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // 61 seconds of looper time, just over a minute, pass with the finger down; the note must
        // appear without any ACTION_UP, so the time limit alone has to end the recording.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("the capped voice note", () -> !new NoteRealmHelper(context).searchNote("data-type=\"audio/mp3\"").isEmpty());
    }

    @Test
    public void slidingToTheCameraTakesAPhotoNote() throws Exception {
        HomeNoteActivity home = home();
        // Sliding onto the camera target starts the camera screen; Robolectric only records
        // started intents, so the screen is built by hand from the captured one.
        hold(home, home.findViewById(R.id.operate_camera), Duration.ofMillis(100));
        waitFor("the camera screen", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(TakingActivity.class.getName(), intent.getComponent().getClassName());
        TakingActivity taking = Robolectric.buildActivity(TakingActivity.class, intent).setup().get();
        surfaceReady(taking);
        // The click on base_image must switch the flash icon; no shutter press follows, and the
        // test waits for the screen to finish with an img note saved.
        taking.findViewById(R.id.base_image).performClick();
        assertEquals(R.drawable.ic_camera_flash_on, Shadows.shadowOf(((android.widget.ImageView) taking.findViewById(R.id.base_image)).getDrawable()).getCreatedFromResId());
        waitFor("the photo note", () -> taking.isFinishing() && !new NoteRealmHelper(context).searchNote("<img").isEmpty());
        assertEquals("Photo note", new NoteRealmHelper(context).searchNote("<img").get(0).getTitle());

        // A second run in MODE_TAKE with an output path: after base_ensure is clicked the picture
        // must be written to that file and RESULT_OK set for the caller, instead of a note being
        // made.
        File out = new File(context.getCacheDir(), "avatar.png");
        Intent take = new Intent(context, TakingActivity.class).putExtra(TakingActivity.TAKE_MODE, TakingActivity.MODE_TAKE)
                .putExtra(MediaStore.EXTRA_OUTPUT, out.getPath());
        TakingActivity taker = Robolectric.buildActivity(TakingActivity.class, take).setup().get();
        surfaceReady(taker);
        taker.findViewById(R.id.base_ensure).performClick();
        waitFor("the picture for the caller", () -> taker.isFinishing() && out.length() > 0);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(taker).getResultCode());
    }

    /**
     * Encodes text as a QR matrix at the requested 200×200 size; get(x, y) is true for a dark
     * module.
     */
    private static BitMatrix code(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    /**
     * RedirectingWebView is added for this test on top of the class-level shadow.
     */
    @Test
    @Config(shadows = RedirectingWebView.class)
    public void qrCodeFromThePreviewOrAPictureBecomesANote() throws Exception {
        HomeNoteActivity home = home();
        hold(home, home.findViewById(R.id.operate_qrcode), Duration.ofMillis(100));
        waitFor("the scanner", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(QrcodeActivity.class.getName(), intent.getComponent().getClassName());
        QrcodeActivity scanner = Robolectric.buildActivity(QrcodeActivity.class, intent).setup().get();
        surfaceReady(scanner);
        waitFor("a frame request", () -> PictureCamera.frames != null);
        // The preview size comes from the shadow camera's parameters, so the frame has the
        // dimensions the scanner decodes with.
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        BitMatrix matrix = code("milk, eggs, flour");
        // Width × height × 3 / 2 is the size of a default NV21 preview frame, a full luminance
        // plane followed by half as many chroma bytes; every byte starts at 0xff, so the frame is
        // white, and the loop writes dark modules as 0 only into the luminance plane.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);
        // The code is centred: for a 640×480 preview, left = (640 − 200) / 2 = 220 and top = (480
        // − 200) / 2 = 140, and byte (top + y) × width + left + x is pixel (left + x, top + y) in
        // row-major order.
        int left = (size.width - matrix.getWidth()) / 2;
        int top = (size.height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                frame[(top + y) * size.width + left + x] = matrix.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        // Delivers the frame as the camera would; the camera argument is null, as in takePicture.
        PictureCamera.frames.onPreviewFrame(frame, null);
        waitFor("the scanned note", () -> !new NoteRealmHelper(context).searchNote("milk, eggs").isEmpty());
        assertTrue(scanner.isFinishing());

        // A fresh scanner built from the same intent tests the picture path: base_image starts a
        // picker for a result, and its answers are then simulated.
        QrcodeActivity picker = Robolectric.buildActivity(QrcodeActivity.class, intent).setup().get();
        picker.findViewById(R.id.base_image).performClick();
        Intent pick = Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
        // A text file is answered first; the screen must stay open after a file that does not
        // decode as an image.
        File notPicture = new File(context.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notPicture)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        Shadows.shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notPicture)));
        assertFalse(picker.isFinishing());
        // The link code is drawn pixel by pixel as opaque black on white and saved as PNG, so
        // decoding the picked file gives back the same matrix.
        BitMatrix link = code("http://example.invalid/page");
        Bitmap bitmap = Bitmap.createBitmap(link.getWidth(), link.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < link.getHeight(); y++) {
            for (int x = 0; x < link.getWidth(); x++) {
                bitmap.setPixel(x, y, link.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File png = new File(context.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Three seconds of looper time let the decode and save run; exactly one matching note must
        // exist after both picker results.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the link note", () -> !new NoteRealmHelper(context).searchNote("http://example.invalid/page").isEmpty());
        assertEquals(1, new NoteRealmHelper(context).searchNote("http://example.invalid/page").size());
    }

    @Test
    public void voiceOfANoteIsTurnedIntoText() throws Exception {
        // Signing in and building home come first, and the test waits until ConfigUtils.HOST_FILE
        // names the test server's host before building any url on it.
        Member member = signIn();
        HomeNoteActivity home = home();
        waitFor("config", () -> ConfigUtils.HOST_FILE.contains(SERVER.getHost()));
        String key = CharUtils.md5("voice") + ".mp3";
        String url = "http://" + SERVER.getHost() + "/" + key;
        // 3200 zero bytes are stored on the server under the mp3 key with .pcm appended, and the
        // upload must answer 200 before the request is made.
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(url + ".pcm").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(new byte[3200]);
        assertEquals(200, put.getResponseCode());
        // The note's content links to the mp3 url through data-media, and the detail screen is
        // opened on it by its gnid.
        Note note = new NoteRealmHelper(context).onInsert("Voice", "<a data-media=\"" + url + "\">1\"</a>", "");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                DetailActivity.build(home, 1, note.getGnid(), null)).setup().get();
        com.github.lzyzsd.jsbridge.BridgeWebView web = (com.github.lzyzsd.jsbridge.BridgeWebView) detail.findViewById(R.id.base_content);
        // The page is played by invoking the bridge object's send method reflectively with handler
        // translateVoice and the url as JSON; the reply comes back as a javascript: url loaded
        // into the WebView, so the last loaded url is polled for voiceTranslated and success.
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("JavaBridge");
        bridge.getClass().getMethod("send", String.class, String.class, String.class).invoke(bridge, "translateVoice", "{\"url\":\"" + url + "\"}", "");
        waitFor("the text sent back to the page", () -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).contains("voiceTranslated")
                && String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).contains("success"));
    }
}
