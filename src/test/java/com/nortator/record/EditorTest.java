/*
 * Drives the note editor screen end to end under Robolectric. Each test builds an EditorActivity
 * from an intent and feeds its RichEditor through the AppTestCase helpers. It then clicks toolbar
 * and menu views by id and checks the Realm store through NoteRealmHelper, the test SERVER, or the
 * scripts the editor last sent to its WebView. Rich-text actions are verified only as JavaScript
 * text, because Robolectric's WebView shadow records scripts instead of running them. Tests that
 * save ordinary notes call PreferenceUtils.haveFirstInsert before opening an editor.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.record.activity.editor.EditorActivity;
import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.beans.Member;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.record.database.models.Note;
import com.nortator.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

import jp.wasabeef.richeditor.RichEditor;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends AppTestCase {

    /**
     * The application context is shared by the Realm helpers, the clipboard and the editor
     * intents, so all of them see the same app state within one test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through create, start and resume with the given intent, then calls
     * pageLoaded on its RichEditor before returning. Every test opens editors here, so none types
     * before that step.
     */
    private EditorActivity open(Intent intent) {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        pageLoaded(rich(editor));
        return editor;
    }

    private static RichEditor rich(Activity editor) {
        // The RichEditor sits under the id app_input_name; the cast throws ClassCastException if
        // that id ever points at another view type.
        return (RichEditor) editor.findViewById(R.id.app_input_name);
    }

    private static String lastScript(Activity editor) {
        // Joins the last URL loaded into the editor's WebView and the last script evaluated on it
        // with a newline. One contains() check then finds an RE command whichever of the two
        // routes carried it.
        return Shadows.shadowOf(rich(editor)).getLastLoadedUrl() + "\n" + Shadows.shadowOf(rich(editor)).getLastEvaluatedJavascript();
    }

    /** The menu button of the list card with that title. */
    static void openMenu(Activity screen, String title) throws Exception {
        // The click goes to the card's base_image view and not the card itself, because clicking a
        // card opens the note (see SearchTest). The wait ends once the dialog offers a Delete
        // entry. The cast requires screen to be an AppCompatActivity.
        card(screen.findViewById(R.id.base_recycler), title).findViewById(R.id.base_image).performClick();
        waitFor("the note menu", () -> AccountTest.dialogEntry((android.support.v7.app.AppCompatActivity) screen, "Delete") != null);
    }

    @Test
    public void createANoteFromTheHomeScreen() throws Exception {
        // Marks the first insert as done, so the editor does not offer the preset content that
        // firstNoteIsSavedWithItsPresetContent relies on.
        PreferenceUtils.haveFirstInsert(context);
        Member member = signIn();
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        EditorActivity empty = open(EditorActivity.build(home, null));
        // Confirming an editor with neither title nor text still finishes the screen, and it must
        // store nothing; the search with an empty key checks that.
        empty.findViewById(R.id.app_ensure).performClick();
        assertTrue(empty.isFinishing());
        assertTrue(new NoteRealmHelper(context).searchNote("").isEmpty());

        EditorActivity editor = open(EditorActivity.build(home, null));
        ((EditText) editor.findViewById(R.id.base_title)).setText("Shopping");
        typeRich(rich(editor), "<p>milk and bread</p>");
        editor.findViewById(R.id.app_ensure).performClick();
        assertTrue(editor.isFinishing());
        // get(0) throws if no stored note contains the word, so a missing save fails here before
        // the title check.
        Note note = new NoteRealmHelper(context).searchNote("milk").get(0);
        assertEquals("Shopping", note.getTitle());
        // The Realm row is checked right after the click, but the upload and the home list update
        // are only waited for, since both arrive later.
        waitFor("the note on the server and at the top of the list", () -> SERVER.getNote(member.getUid(), note.getGnid()) != null
                && texts(home.findViewById(R.id.base_recycler)).contains("Shopping"));
    }

    @Test
    public void firstNoteIsSavedWithItsPresetContent() throws Exception {
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        EditorActivity editor = open(EditorActivity.build(home, null));
        // Without haveFirstInsert the editor fills itself with the preset first note; the wait
        // covers the time before that HTML is there.
        waitFor("the preset content", () -> rich(editor).getHtml() != null);
        // The preset HTML is passed back through typeRich, the same path the other tests use for
        // typing, before confirming.
        typeRich(rich(editor), rich(editor).getHtml());
        editor.findViewById(R.id.app_ensure).performClick();
        Note note = new NoteRealmHelper(context).searchNote("Tap the button below").get(0);
        assertEquals("My first note", note.getTitle());
        // Saving the preset note sets the first-insert preference.
        assertTrue(PreferenceUtils.isFirstInserted(context));
        waitFor("the first note on the home list", () -> texts(home.findViewById(R.id.base_recycler)).contains("My first note"));
    }

    @Test
    public void editANoteOfTheList() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        Member member = signIn();
        // The last argument orders notes on the list; HomeStartTest shows that higher values are
        // listed first.
        serverNote(member, "edit1", "Draft", 500);
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        waitFor("the note", () -> texts(home.findViewById(R.id.base_recycler)).contains("Draft"));
        openMenu(home, "Draft");
        // The Edit entry starts the editor, and the started intent is reused unchanged, so the
        // editor gets exactly the extras home put in it.
        AccountTest.dialogEntry(home, "Edit").performClick();
        EditorActivity editor = open(Shadows.shadowOf(home).getNextStartedActivity());
        EditText title = (EditText) editor.findViewById(R.id.base_title);
        assertEquals("Draft", title.getText().toString());
        title.setText("Final");
        editor.findViewById(R.id.app_ensure).performClick();
        // The edited note is looked up by its gnid, which keeps the value the server note was
        // seeded with.
        assertEquals("Final", new NoteRealmHelper(context).onQueryByGnid("edit1").getTitle());
        waitFor("the change on the list and the server", () -> texts(home.findViewById(R.id.base_recycler)).contains("Final")
                && "Final".equals(SERVER.getNote(member.getUid(), "edit1").getString("title")));
    }

    @Test
    public void aTitleAloneIsSavedAndTextPastesIntoAFreshNote() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        EditorActivity editor = open(EditorActivity.build(home, null));
        ((EditText) editor.findViewById(R.id.base_title)).setText("Call the plumber Tuesday");
        // A title with no body is enough for a save.
        editor.findViewById(R.id.app_ensure).performClick();
        assertTrue(editor.isFinishing());
        Note note = new NoteRealmHelper(context).searchNote("plumber").get(0);
        assertEquals("Call the plumber Tuesday", note.getTitle());
        // The body is stored as an empty string, not null.
        assertEquals("", note.getContent());
        waitFor("the note on home", () -> texts(home.findViewById(R.id.base_recycler)).contains("Call the plumber Tuesday"));

        // The second editor is built from the application context instead of the home screen.
        EditorActivity fresh = open(EditorActivity.build(context, null));
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "fix the tap"));
        // app_advance opens the editor's extra menu, which holds the paste, camera and gallery
        // entries.
        fresh.findViewById(R.id.app_advance).performClick();
        fresh.findViewById(R.id.editor_menu_paste).performClick();
        // The clipboard text reaches the page quoted inside RE.insertHTML.
        waitFor("the pasted text", () -> lastScript(fresh).contains("RE.insertHTML(\"fix the tap\")"));
    }

    @Test
    public void undoRedoAndThePrivacySwitch() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        EditorActivity editor = open(EditorActivity.build(context, null));
        typeRich(rich(editor), "<p>one</p>");
        // app_left undoes. After an undo, app_right must show the redo icon, checked by the
        // resource id the drawable was created from.
        editor.findViewById(R.id.app_left).performClick();
        waitFor("undo", () -> lastScript(editor).contains("RE.undo();"));
        assertEquals(R.drawable.ic_editor_redo, Shadows.shadowOf(((android.widget.ImageView) editor.findViewById(R.id.app_right)).getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.app_right).performClick();
        waitFor("redo", () -> lastScript(editor).contains("RE.redo();"));
        ((CheckBox) editor.findViewById(R.id.app_tip)).setChecked(false);
        editor.findViewById(R.id.app_ensure).performClick();
        assertEquals(1, new NoteRealmHelper(context).searchNote("one").get(0).getPublyc());
    }

    @Test
    public void picturesFromCameraAndGalleryAndPastedText() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        EditorActivity editor = open(EditorActivity.build(context, null));
        editor.findViewById(R.id.app_advance).performClick();
        // app_advance makes the app_menu panel visible.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.app_menu).getVisibility());

        editor.findViewById(R.id.editor_menu_camera).performClick();
        // Robolectric starts no camera app, so the test plays its part. It writes a picture at the
        // EXTRA_OUTPUT path, then delivers RESULT_OK with a null data intent, and the editor must
        // read the file it asked for.
        Intent take = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        picture(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Shadows.shadowOf(editor).receiveResult(take, Activity.RESULT_OK, null);
        waitFor("the photo in the text", () -> lastScript(editor).contains("RE.insertImage("));

        editor.findViewById(R.id.editor_menu_gallery).performClick();
        Intent pick = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        // A gallery result carries the picture as the data Uri of the result intent.
        File picked = picture(new File(context.getCacheDir(), "picked.png"));
        Shadows.shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor("the picked picture in the text", () -> lastScript(editor).contains("RE.insertImage("));

        // Text is typed first, so the paste lands in a note that already has content.
        typeRich(rich(editor), "<p>pictures</p>");
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "pasted words"));
        editor.findViewById(R.id.editor_menu_paste).performClick();
        waitFor("the pasted text", () -> lastScript(editor).contains("RE.insertHTML(\"pasted words\")"));
    }
}
