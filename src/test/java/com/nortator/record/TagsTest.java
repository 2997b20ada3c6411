/*
 * Drives the tag and trash features through the real screens under Robolectric. Synthetic touch
 * drags open the home drawer and push it on into manage mode, clicks on drawer cards choose which
 * notes the home list shows, and CreateTagsActivity is built from the intents that home records.
 * Data is seeded either locally through the Realm helpers or on the stub server through call and
 * serverNote. Results are checked in the home list's texts and in what the server returns. Drawer
 * state is a number whose meaning the waits' labels give: 1 open, 2 manage mode, 3 closed.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.activity.tags.CreateTagsActivity;
import com.nortator.record.beans.Member;
import com.nortator.record.common.SlideDrawerLayout;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.record.database.helper.TagsRealmHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;
import com.nortator.record.event.NoteEvent;
import com.nortator.utils.EventUtils;
import com.nortator.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagsTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Drags the home drawer open from the left edge by that many pixels. */
    private static void drag(HomeNoteActivity home, float from, float by) {
        // The drawer is looked up again on each call, and the events go straight to it.
        SlideDrawerLayout drawer = find(home.getWindow().getDecorView(), SlideDrawerLayout.class);
        long now = SystemClock.uptimeMillis();
        // Every event shares this down time and a y of 500 px, so the drawer sees them as one
        // gesture.
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 500, 0));
        for (int i = 1; i <= 10; i++) {
            // There are ten moves, 10 ms apart, each covering a tenth of the distance; for
            // drag(home, 5, 400) x goes 45, 85 and so on up to 405.
            drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, from + by * i / 10, 500, 0));
        }
        // The up lands on the final x, 120 ms after the down.
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, from + by, 500, 0));
    }

    /** Opens the drawer with a drag from the left edge, then drags it on into manage mode. */
    private static void openManageMode(HomeNoteActivity home, SlideDrawerLayout drawer) throws Exception {
        drag(home, 5, 400);
        waitFor("the open drawer", () -> drawer.getState() == 1);
        // The second drag starts just past 30% of the drawer's width and covers 60% of it; with a
        // 300 px drawer it runs from x 92 to 272.
        drag(home, drawer.getWidth() * 0.3f + 2, drawer.getWidth() * 0.6f);
        waitFor("manage mode", () -> drawer.getState() == 2);
    }

    /** Taps the cells of the tag grid with those names, each turning its tag on or off. */
    private static void toggle(CreateTagsActivity screen, String... names) {
        ViewGroup grid = (ViewGroup) screen.findViewById(R.id.base_recycler);
        // Only views that are children of the grid at this moment are checked, and names with no
        // matching cell are skipped. Each matching cell is clicked once, so a tag that was on goes
        // off.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View title = grid.getChildAt(i).findViewById(R.id.slide_title);
            if (title != null && java.util.Arrays.asList(names).contains(((android.widget.TextView) title).getText().toString())) {
                title.performClick();
            }
        }
    }

    private static List<String> notes(HomeNoteActivity home) {
        // The home list's texts, searched by the waits for note titles.
        return texts(home.findViewById(R.id.base_recycler));
    }

    @Test
    public void drawerPicksAllUntaggedTrashOrATag() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        NoteRealmHelper notes = new NoteRealmHelper(context);
        Tag work = new TagsRealmHelper(context).onCreateTag("work", 0);
        // Three notes, one for each view: one tagged with work, one untagged, and one trashed.
        Note tagged = notes.onInsert("Tagged", "<p>a</p>", "a");
        notes.onModifyTaglist(tagged, tagged.getGnid(), "[{\"gtid\":\"" + work.getGtid() + "\",\"tname\":\"work\"}]");
        notes.onInsert("Loose", "<p>b</p>", "b");
        notes.onRemove(notes.onInsert("Thrown", "<p>c</p>", "c"));
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        drag(home, 5, 400);
        waitFor("the open drawer", () -> find(home.getWindow().getDecorView(), SlideDrawerLayout.class).getState() == 1);
        // Back while the drawer is open must close it (state 3) and leave the activity running.
        home.onBackPressed();
        waitFor("back closing the drawer", () -> find(home.getWindow().getDecorView(), SlideDrawerLayout.class).getState() == 3);
        assertFalse(home.isFinishing());
        drag(home, 5, 400);
        waitFor("the open drawer", () -> find(home.getWindow().getDecorView(), SlideDrawerLayout.class).getState() == 1);
        // Each drawer card is found by its label and clicked on its app_line row; the wait then
        // expects only the matching notes in the list.
        card(home.findViewById(R.id.slide_content), "#work").findViewById(R.id.app_line).performClick();
        waitFor("the tag's notes", () -> notes(home).contains("Tagged") && !notes(home).contains("Loose"));
        card(home.findViewById(R.id.slide_content), "#Untagged").findViewById(R.id.app_line).performClick();
        waitFor("untagged notes", () -> notes(home).contains("Loose") && !notes(home).contains("Tagged"));
        card(home.findViewById(R.id.slide_content), "Recycle bin").findViewById(R.id.app_line).performClick();
        waitFor("the trash", () -> notes(home).contains("Thrown") && !notes(home).contains("Loose"));
        // The Recycle bin card's texts include the trash count, 1 for the single trashed note.
        assertTrue(texts(card(home.findViewById(R.id.slide_content), "Recycle bin")).contains("1"));
        card(home.findViewById(R.id.slide_content), "#All notes").findViewById(R.id.app_line).performClick();
        // All notes shows the tagged and the untagged note but not the trashed one.
        waitFor("all notes", () -> notes(home).contains("Loose") && notes(home).contains("Tagged") && !notes(home).contains("Thrown"));
    }

    @Test
    public void manageModeCreatesRenamesAndDeletesTags() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        // The member's token and uid address all the server checks below.
        Member member = signIn();
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        SlideDrawerLayout drawer = find(home.getWindow().getDecorView(), SlideDrawerLayout.class);
        openManageMode(home, drawer);

        // In manage mode, the Manage tags card's app_image starts CreateTagsActivity. Robolectric
        // only records that start, so the intent is taken from the shadow and the activity is
        // built from it by hand.
        card(home.findViewById(R.id.slide_content), "Manage tags").findViewById(R.id.app_image).performClick();
        Intent create = Shadows.shadowOf(home).getNextStartedActivity();
        CreateTagsActivity creator = Robolectric.buildActivity(CreateTagsActivity.class, create).setup().get();
        ((EditText) creator.findViewById(R.id.app_input_name)).setText("ideas");
        creator.findViewById(R.id.app_summit).performClick();
        // The tag is read back by name to get its gtid, which serverTag uses to find it in the
        // server's pull.
        Tag ideas = new TagsRealmHelper(context).getTagByName("ideas");
        // Until the tag reaches the server, serverTag returns an empty object, getString gives
        // null, and the check stays false.
        waitFor("the new tag on the server", () -> "ideas".equals(serverTag(member, ideas.getGtid()).getString("tname")));

        Note note = new NoteRealmHelper(context).onInsert("Idea", "<p>x</p>", "x");
        new NoteRealmHelper(context).onModifyTaglist(note, note.getGnid(), "[{\"gtid\":\"" + ideas.getGtid() + "\",\"tname\":\"ideas\"}]");
        // onDisplayContent closes the drawer, so manage mode can be entered again with the two
        // drags.
        drawer.onDisplayContent();
        waitFor("the closed drawer", () -> drawer.getState() == 3);
        openManageMode(home, drawer);
        // app_left on a tag card opens the same screen for renaming; the gtid is unchanged, so the
        // server check finds the renamed tag by the old id.
        card(home.findViewById(R.id.slide_content), "#ideas").findViewById(R.id.app_left).performClick();
        CreateTagsActivity renamer = Robolectric.buildActivity(CreateTagsActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) renamer.findViewById(R.id.app_input_name)).setText("plans");
        renamer.findViewById(R.id.app_summit).performClick();
        waitFor("the rename on the server", () -> "plans".equals(serverTag(member, ideas.getGtid()).getString("tname")));

        drawer.onDisplayContent();
        waitFor("the closed drawer", () -> drawer.getState() == 3);
        openManageMode(home, drawer);
        // app_center asks for a delete confirmation, and base_top in that dialog confirms it.
        card(home.findViewById(R.id.slide_content), "#plans").findViewById(R.id.app_center).performClick();
        waitFor("the delete dialog", () -> AccountTest.dialogView(home, R.id.base_top) != null);
        AccountTest.dialogView(home, R.id.base_top).performClick();
        // The condition needs all of these: the gtid gone from the local note's taglist, the note
        // present on the server without the gtid in its taglist, a non-null reply to an empty
        // /tag/update call, and the server's tag flagged removed 1. The && chain short-circuits,
        // so each later part runs only once the earlier ones hold.
        waitFor("the tag gone from the note and the server", () -> !new NoteRealmHelper(context).onQueryByGnid(note.getGnid()).getTaglist().contains(ideas.getGtid())
                && SERVER.getNote(member.getUid(), note.getGnid()) != null
                && !SERVER.getNote(member.getUid(), note.getGnid()).getString("taglist").contains(ideas.getGtid())
                && call("/tag/update", "token", member.getToken(), "taglist", "[]") != null
                && serverTag(member, ideas.getGtid()).getIntValue("removed") == 1);
    }
    /** The member's tag with that gtid as the server holds it, or an empty object. */
    private static com.alibaba.fastjson.JSONObject serverTag(Member member, String gtid) throws Exception {
        // Pulls everything with deadline 0 and version 0 and scans data.taglist for the gtid. When
        // the tag is absent, the empty object gives null from getString and 0 from getIntValue, so
        // the waits that use it keep polling instead of throwing.
        for (Object tag : call("/note/pull", "token", member.getToken(), "deadline", "0", "version", "0")
                .getJSONObject("data").getJSONArray("taglist")) {
            if (gtid.equals(((com.alibaba.fastjson.JSONObject) tag).getString("gtid"))) {
                return (com.alibaba.fastjson.JSONObject) tag;
            }
        }
        return new com.alibaba.fastjson.JSONObject();
    }

    @Test
    public void recycleBinRecoversExpungesAndEmpties() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        Member member = signIn();
        for (String title : new String[]{"Back", "Gone", "Also gone"}) {
            // Each gnid is the title with its spaces removed, so Also gone is stored as Alsogone,
            // the id checked at the end. Each note is then flagged removed on the server, so all
            // three start in the trash.
            serverNote(member, title.replace(" ", ""), title, 300);
            call("/note/update", "token", member.getToken(), "notelist", "[{\"gnid\":\"" + title.replace(" ", "") + "\",\"removed\":1}]");
        }
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        drag(home, 5, 400);
        SlideDrawerLayout drawer = find(home.getWindow().getDecorView(), SlideDrawerLayout.class);
        waitFor("the open drawer", () -> drawer.getState() == 1);
        card(home.findViewById(R.id.slide_content), "Recycle bin").findViewById(R.id.app_line).performClick();
        // The bin is chosen while the drawer is open, then onDisplayContent closes it. The wait
        // needs the server's trashed notes in the list and the drawer in state 3.
        drawer.onDisplayContent();
        waitFor("the trash from the server", () -> notes(home).contains("Back") && notes(home).contains("Gone") && drawer.getState() == 3);

        // base_image on a trashed note's row opens its dialog. The server check below shows that
        // app_top recovers the note and app_bottom expunges it.
        card(home.findViewById(R.id.base_recycler), "Back").findViewById(R.id.base_image).performClick();
        waitFor("the recovery dialog", () -> AccountTest.dialogView(home, R.id.app_top) != null);
        AccountTest.dialogView(home, R.id.app_top).performClick();
        card(home.findViewById(R.id.base_recycler), "Gone").findViewById(R.id.base_image).performClick();
        waitFor("the recovery dialog", () -> AccountTest.dialogView(home, R.id.app_bottom) != null);
        AccountTest.dialogView(home, R.id.app_bottom).performClick();
        // A CODE_SYNC event is delivered before the wait, which needs Back with removed 0 and Gone
        // with expunged 1 on the server.
        NoteEvent sync = new NoteEvent(NoteEvent.CODE_SYNC);
        EventUtils.instance().delivery(sync);
        waitFor("both changes on the server", () -> SERVER.getNote(member.getUid(), "Back").getIntValue("removed") == 0
                && SERVER.getNote(member.getUid(), "Gone").getIntValue("expunged") == 1);

        openManageMode(home, drawer);
        // In manage mode, the bin card's app_poster asks to empty the bin and base_top confirms
        // it. Then Alsogone, the last trashed note, must be expunged on the server and the local
        // removed query must be empty.
        card(home.findViewById(R.id.slide_content), "Recycle bin").findViewById(R.id.app_poster).performClick();
        waitFor("the empty-bin dialog", () -> AccountTest.dialogView(home, R.id.base_top) != null);
        AccountTest.dialogView(home, R.id.base_top).performClick();
        waitFor("an empty bin", () -> SERVER.getNote(member.getUid(), "Alsogone").getIntValue("expunged") == 1
                && new NoteRealmHelper(context).queryRemoved(0).isEmpty());
    }

    @Test
    public void tagGridExpandsAndCollapses() throws Exception {
        TagsRealmHelper tags = new TagsRealmHelper(context);
        // Eight tags, t0 to t7 at positions 0 to 7, fill the grid.
        for (int i = 0; i < 8; i++) {
            tags.onCreateTag("t" + i, i);
        }
        Note note = new NoteRealmHelper(context).onInsert("Many", "<p>m</p>", "m");
        // The note goes in as JSON along with its gnid, the two extras this screen is started
        // with.
        Intent intent = new Intent(context, CreateTagsActivity.class)
                .putExtra("com.nortator.Funpin.NOTE", JSON.toJSONString(note))
                .putExtra("com.nortator.Funpin.GNID", note.getGnid());
        // visible() attaches the window, so the views get laid out and have real heights.
        CreateTagsActivity screen = Robolectric.buildActivity(CreateTagsActivity.class, intent).setup().visible().get();
        View grid = screen.findViewById(R.id.base_recycler);
        View arrow = screen.findViewById(R.id.app_poster);
        // The arrow must be visible and the grid laid out before the collapsed height is read.
        waitFor("the arrow", () -> arrow.getVisibility() == View.VISIBLE && grid.getHeight() > 0);
        // The collapsed height comes from the layout params, the value both later checks compare
        // against.
        int collapsed = grid.getLayoutParams().height;
        ViewGroup frame = (ViewGroup) screen.findViewById(R.id.app_content);
        tap(frame, arrow);
        // Expanded means a larger params height that the laid-out height has caught up with, and
        // the arrow's drawable switched to ic_tags_glide_down.
        waitFor("the grid expanded", () -> grid.getLayoutParams().height > collapsed && grid.getHeight() == grid.getLayoutParams().height
                && Shadows.shadowOf(((android.widget.ImageView) arrow).getDrawable()).getCreatedFromResId() == R.drawable.ic_tags_glide_down);
        tap(frame, arrow);
        // A second tap must bring the params back to exactly the collapsed height.
        waitFor("the grid collapsed", () -> grid.getLayoutParams().height == collapsed);
    }

    @Test
    public void tagsOfANote() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        TagsRealmHelper tags = new TagsRealmHelper(context);
        Tag home = tags.onCreateTag("home", 0);
        Note note = new NoteRealmHelper(context).onInsert("Chores", "<p>sweep</p>", "sweep");
        Intent intent = new Intent(context, CreateTagsActivity.class)
                .putExtra("com.nortator.Funpin.NOTE", JSON.toJSONString(note))
                .putExtra("com.nortator.Funpin.GNID", note.getGnid());
        CreateTagsActivity screen = Robolectric.buildActivity(CreateTagsActivity.class, intent).setup().visible().get();
        waitFor("the tags", () -> texts(screen.findViewById(R.id.base_recycler)).contains("home"));
        // app_title opens the name field, and app_summit creates the tag, which then appears in
        // the grid.
        screen.findViewById(R.id.app_title).performClick();
        ((EditText) screen.findViewById(R.id.app_input_name)).setText("garden");
        screen.findViewById(R.id.app_summit).performClick();
        Tag garden = tags.getTagByName("garden");
        waitFor("the new tag in the grid", () -> texts(screen.findViewById(R.id.base_recycler)).contains("garden"));
        // Only home is tapped, yet the assertion after saving also expects garden in the note's
        // taglist, so a tag made on this screen ends up on the note.
        toggle(screen, "home");
        // app_ensure saves the selection to the note; the wait reads it back through the helper.
        screen.findViewById(R.id.app_ensure).performClick();
        waitFor("the note's tags saved", () -> new NoteRealmHelper(context).onQueryByGnid(note.getGnid()).getTaglist().contains(home.getGtid()));
        assertTrue(new NoteRealmHelper(context).onQueryByGnid(note.getGnid()).getTaglist().contains(garden.getGtid()));
    }
    @Test
    public void aNoteGivenATagShowsUnderThatTagOnHome() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        Member member = signIn();
        // Three server tags with the fixed gtids jazz1, blues1 and rock1, at positions 0 to 2.
        call("/tag/update", "token", member.getToken(), "taglist", "[{\"gtid\":\"jazz1\",\"tname\":\"jazz\",\"position\":0},"
                + "{\"gtid\":\"blues1\",\"tname\":\"blues\",\"position\":1},{\"gtid\":\"rock1\",\"tname\":\"rock\",\"position\":2}]");
        serverNote(member, "album", "Album list", 800);
        serverNote(member, "concert", "Concert dates", 700);
        // A note's taglist travels as a JSON string inside the JSON notelist, hence the doubly
        // escaped quotes; this tags the album note with blues.
        call("/note/update", "token", member.getToken(), "notelist", "[{\"gnid\":\"album\",\"taglist\":\"[{\\\"gtid\\\":\\\"blues1\\\"}]\"}]");
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        waitFor("the notes", () -> notes(home).contains("Album list") && notes(home).contains("Concert dates"));
        EditorTest.openMenu(home, "Album list");
        AccountTest.dialogEntry(home, "Tags").performClick();
        CreateTagsActivity screen = Robolectric.buildActivity(CreateTagsActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().visible().get();
        waitFor("the tags", () -> texts(screen.findViewById(R.id.base_recycler)).contains("jazz"));
        // Each tap flips a tag: jazz turns on, and blues, which was on, turns off.
        toggle(screen, "jazz", "blues");
        // A new tag, swing, is also created before saving.
        screen.findViewById(R.id.app_title).performClick();
        ((EditText) screen.findViewById(R.id.app_input_name)).setText("swing");
        screen.findViewById(R.id.app_summit).performClick();
        screen.findViewById(R.id.app_ensure).performClick();
        // The drawer on home is opened only once saving has finished the tags screen.
        waitFor("the tags screen closed", () -> screen.isFinishing());
        drag(home, 5, 400);
        SlideDrawerLayout drawer = find(home.getWindow().getDecorView(), SlideDrawerLayout.class);
        waitFor("the open drawer", () -> drawer.getState() == 1);
        card(home.findViewById(R.id.slide_content), "#jazz").findViewById(R.id.app_line).performClick();
        // Under jazz, only the album note shows.
        waitFor("the note under its new tag", () -> notes(home).contains("Album list") && !notes(home).contains("Concert dates"));
        card(home.findViewById(R.id.slide_content), "#blues").findViewById(R.id.app_line).performClick();
        // After the change, the album note no longer shows under blues.
        waitFor("nothing under the tag it lost", () -> !notes(home).contains("Album list"));
    }
}
