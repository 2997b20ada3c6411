/*
 * Exercises the storage layer directly against the application context, with no screens: member
 * details kept by MemberManager, and notes and tags kept by the two Realm helpers. Each test
 * writes through one helper method and reads back through another, so the assertions check that a
 * save, edit, tag link, trash, rename or reorder is seen by the queries the app uses.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nortator.record.beans.Member;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.record.database.helper.TagsRealmHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void memberIsSavedReadBackAndCleared() {
        Member member = new Member();
        member.setUid("77");
        member.setNickname("Ann");
        member.setToken("t-77");
        MemberManager.onSave(context, member);
        // onInit reloads the saved member, so the getters below read what onSave stored.
        MemberManager.onInit(context);
        assertEquals("77", MemberManager.getUserID());
        assertEquals("t-77", MemberManager.getToken());
        // After onLeave, a fresh onInit must find no valid member.
        MemberManager.onLeave(context);
        MemberManager.onInit(context);
        assertFalse(MemberManager.isMemberAvalid());
    }

    @Test
    public void noteIsFoundByTagAndSearchEditedTrashedAndRecovered() throws Exception {
        NoteRealmHelper notes = new NoteRealmHelper(context);
        TagsRealmHelper tags = new TagsRealmHelper(context);
        Tag work = tags.onCreateTag("work", 0);
        Note note = notes.onInsert("Plan", "<p>quarterly plan</p>", "quarterly plan");
        // The taglist is a JSON array of gtid and tname objects held as a string; here it links
        // the note to its one tag.
        notes.onModifyTaglist(note, note.getGnid(), "[{\"gtid\":\"" + work.getGtid() + "\",\"tname\":\"work\"}]");
        assertEquals(note, notes.queryNoteByTag(work.getGtid(), Integer.MAX_VALUE, 0).get(0));
        assertEquals(note, notes.searchNote("quarterly").get(0));

        notes.onModifyContent(note, "<p>yearly plan</p>");
        assertTrue(notes.onQueryByGnid(note.getGnid()).getContent().contains("yearly"));
        // Search follows the edited content, so the old word no longer matches even though it was
        // passed to onInsert.
        assertTrue(notes.searchNote("quarterly").isEmpty());

        // A trashed note drops out of search and shows only in the removed query until onRecovery
        // brings it back.
        notes.onRemove(note);
        assertTrue(notes.searchNote("yearly").isEmpty());
        assertEquals(note, notes.queryRemoved(0).get(0));
        notes.onRecovery(note);
        assertTrue(notes.queryRemoved(0).isEmpty());
        assertEquals(note, notes.searchNote("yearly").get(0));

        // The stored content must lose the javascript: link but keep the https, fragment and local
        // image links, as the two assertions below check.
        Note links = notes.onInsert("Links", "<p><a href=\"javascript:alert(1)\">run</a><a href=\"https://notes.example/a\">site</a>"
                + "<a href=\"#\">retry</a><img src=\"/data/pic.jpg\"></p>", "run site");
        String kept = notes.onQueryByGnid(links.getGnid()).getContent();
        assertFalse(kept, kept.contains("javascript:"));
        assertTrue(kept, kept.contains("href=\"https://notes.example/a\"") && kept.contains("href=\"#\"") && kept.contains("src=\"/data/pic.jpg\""));
    }

    @Test
    public void tagIsCreatedRenamedAndReordered() throws Exception {
        TagsRealmHelper tags = new TagsRealmHelper(context);
        Tag first = tags.onCreateTag("first", 0);
        Tag second = tags.onCreateTag("second", 1);
        // A second tag with a name already in use is refused with null, whatever its position.
        assertNull(tags.onCreateTag("first", 2));
        tags.onModifyTag(first, "renamed");
        assertEquals(first.getGtid(), tags.getTagByName("renamed").getGtid());
        // The list order sets the positions: second at 0, first at 1. The test polls for them
        // rather than reading them right after the call.
        tags.onPositionTag(Arrays.asList(second.getGtid(), first.getGtid()));
        waitFor("the new order", () -> tags.getTagByID(second.getGtid()).getPosition() == 0
                && tags.getTagByID(first.getGtid()).getPosition() == 1);
    }
}
