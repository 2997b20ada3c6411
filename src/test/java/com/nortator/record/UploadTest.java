/*
 * Checks that media in notes and the profile picture reach the stub server's object store. Each
 * test signs in, opens home and waits for the app's host config to name the stub, then starts the
 * work with an insert event for a note or the profile's pick and crop flow. Robolectric only
 * records the services the app starts, so the tests take those intents and run the services
 * themselves. They then poll the server for rewritten note content and stored objects.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.activity.profile.ProfileActivity;
import com.nortator.record.beans.Member;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.event.NoteEvent;
import com.nortator.record.service.UploadAudioService;
import com.nortator.record.service.UploadImageService;
import com.nortator.record.service.UploadingCompat;
import com.nortator.utils.ConfigUtils;
import com.nortator.utils.EventUtils;
import com.nortator.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the service the app asked the system to start, as the system would. */
    private void runStartedService(Class<? extends Service> type) throws Exception {
        // Peeks without removing until the next queued start names this service class, then takes
        // it off the queue and runs it.
        waitFor("the " + type.getSimpleName(), () -> {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create comes first, then startCommand with flags 0 and start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private HomeNoteActivity memberHome() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        // Returns only once ConfigUtils.HOST_FILE names the stub server's host.
        waitFor("config", () -> ConfigUtils.HOST_FILE.contains(SERVER.getHost()));
        return home;
    }

    private static void inserted(Note note) {
        // The insert event carries the note; delivering it is what leads to the upload service
        // starts that the tests pick up.
        NoteEvent event = new NoteEvent(NoteEvent.CODE_INSERT);
        event.setNote(note);
        EventUtils.instance().delivery(event);
    }

    @Test
    public void noteImagesAreUploadedBeforeTheNoteIsPushed() throws Exception {
        Member member = signIn();
        HomeNoteActivity home = memberHome();
        // Both notes point at the same local PNG.
        File png = picture(new File(context.getFilesDir(), "photo.png"));
        Note note = new NoteRealmHelper(context).onInsert("Photo", "<div><img src=\"" + png.getPath() + "\"/></div>", "");
        Note second = new NoteRealmHelper(context).onInsert("Photo 2", "<div><img src=\"" + png.getPath() + "\"/></div>", "");
        inserted(note);
        inserted(second);
        List<Intent> uploads = new ArrayList<>();
        waitFor("both uploads", () -> {
            // Each poll removes at most one started intent and skips nulls, so the wait ends once
            // two starts have been collected.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null) uploads.add(next);
            return uploads.size() == 2;
        });
        // the running service gets both before the server's first answer comes back
        ServiceController<UploadImageService> service = Robolectric.buildService(UploadImageService.class, uploads.get(0)).create();
        service.startCommand(0, 1);
        // The second intent goes straight to the live instance with start id 2, so one service
        // handles both.
        service.get().onStartCommand(uploads.get(1), 0, 2);
        // This loop makes up to 750 sleeps of 20 ms, about 15 seconds, while the second note has
        // not reached the server. If it never arrives, the loop simply ends and the waits below
        // decide.
        for (int i = 0; i < 750 && SERVER.getNote(member.getUid(), second.getGnid()) == null; i++) {
            Thread.sleep(20);
        }
        // An add channel other than 1 on both notes, with no sync running, is what the test takes
        // as pushed.
        waitFor("both notes marked as pushed", () -> new NoteRealmHelper(context).onQueryByGnid(note.getGnid()).getAddChannel() != 1
                && new NoteRealmHelper(context).onQueryByGnid(second.getGnid()).getAddChannel() != 1
                && !UploadingCompat.isNoteSyncing(note.getGnid()));
        waitFor("the note on the server with its uploaded picture", () -> {
            JSONObject stored = SERVER.getNote(member.getUid(), note.getGnid());
            return stored != null && stored.getString("content").contains("http://" + SERVER.getHost() + "/");
        });
        String content = SERVER.getNote(member.getUid(), note.getGnid()).getString("content");
        String key = content.replaceAll("(?s).*src=\"http://" + SERVER.getHost().replace(".", "\\.") + "/([^\"]+)\".*", "$1");
        assertNotNull(SERVER.getObject(key));
        assertTrue(SERVER.getObject(key).length > 0);
    }

    @Test
    public void noteRecordingsAreUploadedWithTheirPcm() throws Exception {
        Member member = signIn();
        HomeNoteActivity home = memberHome();
        File pcm = new File(context.getFilesDir(), "voice.pcm");
        File mp3 = new File(context.getFilesDir(), "voice.mp3");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            // The PCM holds 3200 zero bytes and the MP3 holds five bytes; these lengths are what
            // the stored objects are checked against.
            out.write(new byte[3200]);
        }
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xf3, 1, 2, 3});
        }
        // Only the MP3 path appears in the note, in its data-media attribute.
        Note note = new NoteRealmHelper(context).onInsert("Voice", "<div class=\"media\"><a href=\"#\" data-media=\""
                + mp3.getPath() + "\" data-type=\"audio/mp3\" data-duration=\"1.00 \"\"><span>1</span></a></div>", "");
        inserted(note);
        runStartedService(UploadAudioService.class);
        waitFor("the note on the server with its uploaded recording", () -> {
            JSONObject stored = SERVER.getNote(member.getUid(), note.getGnid());
            return stored != null && stored.getString("content").contains("http://" + SERVER.getHost() + "/");
        });
        String content = SERVER.getNote(member.getUid(), note.getGnid()).getString("content");
        String key = content.replaceAll("(?s).*data-media=\"http://" + SERVER.getHost().replace(".", "\\.") + "/([^\"]+)\".*", "$1");
        assertEquals(5, SERVER.getObject(key).length);
        // The PCM is stored under the MP3's key with .pcm appended.
        assertEquals(3200, SERVER.getObject(key + ".pcm").length);
    }

    @Test
    public void avatarIsUploadedAndRecorded() throws Exception {
        Member member = signIn();
        memberHome();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile image opens a picture dialog, and its app_center entry starts a pick for
        // result.
        profile.findViewById(R.id.base_image).performClick();
        waitFor("the picture dialog", () -> AccountTest.dialogView(profile, R.id.app_center) != null);
        AccountTest.dialogView(profile, R.id.app_center).performClick();
        Intent pick = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        File png = picture(new File(context.getFilesDir(), "face.png"));
        // The pick returns a file Uri to a real PNG; the profile then starts a crop, which is
        // checked by its action.
        Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A picture is written at the crop's EXTRA_OUTPUT path, so the OK result finds a file
        // there.
        picture(new File(((Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
        Shadows.shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Done when the object store holds avatar/ plus the uid and the avatar field of the user
        // info names that key.
        waitFor("the avatar in storage and on the profile", () -> SERVER.getObject("avatar/" + member.getUid()) != null
                && call("/user/info", "token", member.getToken()).getJSONObject("data").getString("avatar").contains("avatar/" + member.getUid()));
    }
}
