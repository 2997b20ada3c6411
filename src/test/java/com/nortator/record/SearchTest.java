/*
 * Tests the search screen opened from home: local matches as the key changes, the online search
 * through the test server, and actions on results that change the stored notes. openFromHome
 * clicks home's search button and builds SearchActivity from the intent that click started;
 * results reads the card texts of its list.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nortator.record.activity.detail.DetailActivity;
import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.activity.search.SearchActivity;
import com.nortator.record.beans.Member;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    private SearchActivity openFromHome(HomeNoteActivity home) throws Exception {
        home.findViewById(R.id.share_ensure).performClick();
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity then takes it
        // for the build.
        waitFor("the search screen", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SearchActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static List<String> results(SearchActivity search) {
        return texts(search.findViewById(R.id.base_recycler));
    }

    @Test
    public void typingListsLocalMatchesHighlighted() throws Exception {
        // As in the editor tests, the first insert is marked done before the notes are added.
        PreferenceUtils.haveFirstInsert(context);
        new NoteRealmHelper(context).onInsert("Apple pie", "<p>bake it</p>", "bake it");
        new NoteRealmHelper(context).onInsert("Pear", "<p>slice</p>", "slice");
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        SearchActivity search = openFromHome(home);
        // Setting the text alone drives the search; no submit is clicked.
        EditText key = (EditText) search.findViewById(R.id.app_input_name);
        key.setText("Apple");
        waitFor("the match", () -> results(search).contains("Apple pie") && !results(search).contains("Pear"));
        CharSequence title = ((TextView) card(search.findViewById(R.id.base_recycler), "Apple pie").findViewById(R.id.base_title)).getText();
        // Exactly one highlight span marks the match inside the title.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), BackgroundColorSpan.class).length);
        key.setText("Banana");
        // With no match, the app_summary empty state appears and the earlier results are gone.
        waitFor("no match", () -> search.findViewById(R.id.app_summary).getVisibility() == View.VISIBLE && !results(search).contains("Apple pie"));
        // app_cancel clears the key; base_cancel then closes the screen.
        search.findViewById(R.id.app_cancel).performClick();
        assertEquals("", key.getText().toString());
        search.findViewById(R.id.base_cancel).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchOnlineFromTheEmptyStateAndTheMoreFooter() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        Member member = signIn();
        // The server notes belong to the member, and the key typed below matches neither them nor
        // any local note.
        serverNote(member, "s1", "Kiwi old", 100);
        serverNote(member, "s2", "Kiwi older", 50);
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        waitFor("home", () -> home.findViewById(R.id.share_ensure) != null);
        SearchActivity search = openFromHome(home);
        ((EditText) search.findViewById(R.id.app_input_name)).setText("Mango");
        // app_tip starts the online search; with no server match it answers with a toast.
        search.findViewById(R.id.app_tip).performClick();
        waitFor("the refusal of an empty online search", () -> "No more results".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The note added now must be found by the second online search.
        serverNote(member, "s3", "Mango from the web", 80);
        search.findViewById(R.id.app_tip).performClick();
        waitFor("the server's match", () -> results(search).contains("Mango from the web"));
    }

    @Test
    public void resultOpensTheDetailAndItsMenuChangesTheNote() throws Exception {
        PreferenceUtils.haveFirstInsert(context);
        new NoteRealmHelper(context).onInsert("Lemon", "<p>squeeze</p>", "squeeze");
        // Both titles contain "Lemon", so the later checks must tell the two notes apart.
        new NoteRealmHelper(context).onInsert("Lemonade", "<p>sugar</p>", "sugar");
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        SearchActivity search = openFromHome(home);
        ((EditText) search.findViewById(R.id.app_input_name)).setText("Lemon");
        waitFor("the matches", () -> results(search).contains("Lemonade"));

        // Clicking a card starts DetailActivity, and that intent is built into a real detail
        // screen.
        card(search.findViewById(R.id.base_recycler), "Lemon").performClick();
        android.content.Intent open = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        // base_left opens the detail's menu.
        detail.findViewById(R.id.base_left).performClick();
        waitFor("the detail menu", () -> AccountTest.dialogEntry(detail, "Delete") != null);
        AccountTest.dialogEntry(detail, "Delete").performClick();
        // Deleting from the detail removes the note from Realm and from the search list that is
        // still open.
        waitFor("the deleted note off the search list", () -> !results(search).contains("Lemon")
                && new NoteRealmHelper(context).searchNote("squeeze").isEmpty());

        // The card's base_image opens the note menu, as on home.
        card(search.findViewById(R.id.base_recycler), "Lemonade").findViewById(R.id.base_image).performClick();
        waitFor("the menu", () -> AccountTest.dialogEntry(search, "Private") != null);
        AccountTest.dialogEntry(search, "Private").performClick();
        // Private stores publyc as 1, the same value that unchecking the editor's switch gives.
        waitFor("the public note", () -> new NoteRealmHelper(context).searchNote("sugar").get(0).getPublyc() == 1);
    }
}
