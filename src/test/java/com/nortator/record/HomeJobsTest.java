/*
 * Exercises the jobs the home list runs in the background: paging notes from the test server,
 * pushing local notes when a NoteEvent arrives or connectivity returns, and the operate bar's
 * navigation. Each test seeds data, builds HomeNoteActivity, then waits on the list, the toasts or
 * the server.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.nortator.record.activity.home.AdvanceActivity;
import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.activity.editor.EditorActivity;
import com.nortator.record.activity.profile.ProfileActivity;
import com.nortator.record.beans.Member;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.event.NoteEvent;
import com.nortator.utils.EventUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestCase {

    @Test
    public void loadMoreBringsTheNextPageThenSaysNoMore() throws Exception {
        Member member = signIn();
        // Seeds 33 notes while at least 30 are expected on the first page, so a further page must
        // follow. The zero padding gives titles such as "Note 07". The order values 1001 to 1033
        // put Note 33 at the top and Note 01 last.
        for (int i = 1; i <= 33; i++) {
            serverNote(member, "more" + i, String.format("Note %02d", i), 1000 + i);
        }
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.base_recycler);
        waitFor("the first page", () -> list.getAdapter().getItemCount() >= 30);
        waitFor("the last notes", () -> {
            // The scroll sits inside the condition, so it repeats on every check and each time
            // targets the current last item, including items from a newly appended page.
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(list).contains("Note 01");
        });
        waitFor("the end of the list", () -> {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            return "All loaded".equals(ShadowToast.getTextOfLatestToast());
        });
        // Exactly 33 items: pages must not repeat notes.
        assertEquals(33, list.getAdapter().getItemCount());
        waitFor("the back-to-top arrow", () -> home.findViewById(R.id.base_tip).getVisibility() == android.view.View.VISIBLE);
        tap((ViewGroup) home.findViewById(R.id.app_content), home.findViewById(R.id.base_tip));
        // Position 0 or 1 counts as the top.
        waitFor("the top of the list", () -> ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() <= 1);
    }

    @Test
    public void changesFromOtherScreensArePushedAndShown() throws Exception {
        Member member = signIn();
        HomeNoteActivity activity = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.base_recycler);
        NoteRealmHelper notes = new NoteRealmHelper(activity);
        // onInsert stores the note locally, and the NoteEvent with CODE_INSERT posted on the
        // EventUtils bus below leads home to push it.
        Note note = notes.onInsert("Written elsewhere", "<p>body</p>", "body");
        NoteEvent event = new NoteEvent(NoteEvent.CODE_INSERT);
        event.setNote(note);
        EventUtils.instance().delivery(event);
        waitFor("the pushed note", () -> SERVER.getNote(member.getUid(), note.getGnid()) != null
                && note.getAddChannel() == 0 && texts(list).contains("Written elsewhere"));

        // No event is posted for this note; the connectivity broadcast is what brings it to the
        // server.
        Note offline = notes.onInsert("Written offline", "<p>later</p>", "later");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the push when the network returns", () -> SERVER.getNote(member.getUid(), offline.getGnid()) != null);
    }

    @Test
    public void operateBarOpensEditorProfileAndPromotions() throws Exception {
        HomeNoteActivity activity = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        ViewGroup operate = (ViewGroup) activity.findViewById(R.id.app_content);
        // The center, left and right buttons each start one screen, compared by class name.
        tap(operate, activity.findViewById(R.id.base_center));
        assertEquals(EditorActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.base_left).performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.base_right).performClick();
        assertEquals(AdvanceActivity.class.getName(), nextStarted(activity));
        // Back on home finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
