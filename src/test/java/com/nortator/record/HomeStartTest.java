/*
 * Checks what home does on start: it fetches the remote configuration and shows its operate bar
 * and slide menu. For a signed-in member it also pulls that member's notes from the test server
 * into the list, newest first.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.beans.Member;
import com.nortator.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest extends AppTestCase {

    @Test
    public void startShowsHomeAndFetchesConfig() throws Exception {
        HomeNoteActivity activity = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        // The config fetch sets ConfigUtils.HOST_FILE to the test server's address.
        waitFor("config", () -> ConfigUtils.HOST_FILE.equals("http://" + SERVER.getHost() + "/"));
        View operate = activity.findViewById(R.id.app_content);
        assertNotNull(operate);
        assertEquals(View.VISIBLE, operate.getVisibility());
        assertNotNull(activity.findViewById(R.id.slide_content));
    }

    @Test
    public void refreshPullsTheMembersNotesNewestFirst() throws Exception {
        Member member = signIn();
        // The order values are 100, 200 and 300, and the list must show them reversed, so the
        // larger value comes first.
        serverNote(member, "n1", "Oldest", 100);
        serverNote(member, "n2", "Middle", 200);
        serverNote(member, "n3", "Newest", 300);
        HomeNoteActivity activity = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.base_recycler);
        // The oldest note sorts last, so its arrival marks the pull as shown.
        waitFor("the pulled notes", () -> texts(list).contains("Oldest"));
        List<String> shown = texts(list);
        // The shown texts go into the failure message, so a wrong order can be seen.
        assertTrue(shown.toString(), shown.indexOf("Newest") < shown.indexOf("Middle"));
        assertTrue(shown.toString(), shown.indexOf("Middle") < shown.indexOf("Oldest"));
    }
}
