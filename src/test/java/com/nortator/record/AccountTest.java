/*
 * Drives the sign-in screens under Robolectric against the stub server from AppTestCase. Each test
 * builds LaunchActivity, fills in or clicks its views, then waits on the main looper for
 * MemberManager or the started intents to change. Accounts and notes are made directly on the
 * server with call, memberOnServer and serverNote, so the app sees them only through its own
 * requests. Dialog entries are found through inDialog, which searches only the activity's
 * DialogFragments that are showing.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.nortator.record.activity.WebViewActivity;
import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.activity.launch.EnsureActivity;
import com.nortator.record.activity.launch.LaunchActivity;
import com.nortator.record.activity.profile.SetingActivity;
import com.nortator.record.beans.Member;
import com.nortator.record.beans.MemberManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestCase {

    private LaunchActivity openLogin() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /**
     * Fills both fields and presses the confirm button, so every call submits the two strings as
     * given, empty ones included.
     */
    private void type(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.app_input_name)).setText(email);
        ((EditText) screen.findViewById(R.id.app_input_pass)).setText(password);
        screen.findViewById(R.id.app_ensure).performClick();
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        call("/user/register", "account", "ann@notes.test", "password", "secret1", "nickname", "Ann");
        serverNote(memberOnServer("ann@notes.test", "secret1"), "ann1", "Ann's note", 100);
        // Home is built before signing in so that it is already running when the new member
        // arrives, and can show the member's notes.
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        LaunchActivity login = openLogin();
        type(login, "ann@notes.test", "secret1");
        // waitFor keeps idling the main looper, where the server's answer is delivered, for up to
        // 15 seconds.
        waitFor("the member", () -> MemberManager.isMemberAvalid());
        assertEquals("Ann", MemberManager.getNickName());
        assertEquals(HomeNoteActivity.class.getName(), nextStarted(login));
        waitFor("the member's notes on home", () -> texts(home.findViewById(R.id.base_recycler)).contains("Ann's note"));
    }

    @Test
    public void wrongOrMalformedCredentialsAreRefused() throws Exception {
        call("/user/register", "account", "bob@notes.test", "password", "secret1", "nickname", "Bob");
        LaunchActivity login = openLogin();
        // The first three cases are checked straight after the click, without waiting, so these
        // refusals come before any request; only the wrong password needs the server.
        type(login, "", "secret1");
        assertEquals("Please enter your e-mail and password", ShadowToast.getTextOfLatestToast());
        type(login, "bob-at-notes", "secret1");
        assertEquals("Please enter a valid e-mail", ShadowToast.getTextOfLatestToast());
        type(login, "bob@notes.test", "123");
        assertEquals("The password needs at least 6 characters", ShadowToast.getTextOfLatestToast());
        type(login, "bob@notes.test", "wrong-password");
        // A wrong password shows the general busy message rather than a specific one, and leaves
        // no member.
        waitFor("the refusal", () -> "The service is busy, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MemberManager.isMemberAvalid());
    }

    @Test
    public void registerThenConfirmLogsIn() throws Exception {
        LaunchActivity login = openLogin();
        // After clicking app_tip, the same entry leads to EnsureActivity, and the intent it
        // started is replayed to build that screen.
        login.findViewById(R.id.app_tip).performClick();
        type(login, "new@notes.test", "secret2");
        waitFor("the confirmation screen", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Intent confirm = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(EnsureActivity.class.getName(), confirm.getComponent().getClassName());
        EnsureActivity ensure = Robolectric.buildActivity(EnsureActivity.class, confirm).setup().get();
        ensure.findViewById(R.id.base_ensure).performClick();
        waitFor("the new member", () -> MemberManager.isMemberAvalid());
        assertTrue(MemberManager.getNickName().startsWith("user"));
        // The password must not appear in the text of the addresses the stub server reports.
        assertFalse(SERVER.getAddresses().toString().contains("secret2"));
    }

    @Test
    public void thirdPartyLoginMakesAnAccount() throws Exception {
        LaunchActivity login = openLogin();
        // No credentials are typed; the click alone must end with a member named Wechat user.
        login.findViewById(R.id.app_left).performClick();
        waitFor("the WeChat member", () -> MemberManager.isMemberAvalid());
        assertEquals("Wechat user", MemberManager.getNickName());
    }

    @Test
    public void menuOpensPolicyAndForgottenPasswordPages() throws Exception {
        LaunchActivity login = openLogin();
        login.findViewById(R.id.base_tip).performClick();
        // The menu is opened twice, once for its top entry and once for its bottom entry; each
        // choice must start WebViewActivity with its address in extra.Funpin.URL.
        waitFor("the menu", () -> dialogView(login, R.id.base_top) != null);
        dialogView(login, R.id.base_top).performClick();
        waitFor("the policy page", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Intent policy = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("http://notes.example/policy", policy.getStringExtra("extra.Funpin.URL"));
        login.findViewById(R.id.base_tip).performClick();
        waitFor("the menu", () -> dialogView(login, R.id.base_bottom) != null);
        dialogView(login, R.id.base_bottom).performClick();
        waitFor("the password page", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("https://notes.example/user/findpwd",
                Shadows.shadowOf(login).getNextStartedActivity().getStringExtra("extra.Funpin.URL"));
    }

    @Test
    public void cancelAndBackCloseTheLoginScreen() throws Exception {
        LaunchActivity login = openLogin();
        login.findViewById(R.id.base_cancel).performClick();
        // Both ways of closing are checked on fresh screens, because the first screen is already
        // finishing.
        waitFor("closing", login::isFinishing);
        LaunchActivity again = openLogin();
        again.onBackPressed();
        waitFor("closing", again::isFinishing);
    }

    @Test
    public void logOutFromSettingsAndOnARejectedToken() throws Exception {
        signIn();
        HomeNoteActivity home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class, SetingActivity.build(home, SetingActivity.PROFILE_SETTING)).setup().get();
        // Logging out from settings takes effect at once, with no waiting.
        settings.findViewById(R.id.app_bottom).performClick();
        assertFalse(MemberManager.isMemberAvalid());

        Member member = signIn();
        // A token the server does not know; the next request made after opening settings must end
        // in a forced log-out.
        member.setToken("no-such-token");
        MemberManager.onSave(home, member);
        home.findViewById(R.id.base_left).performClick();
        Robolectric.buildActivity(SetingActivity.class, SetingActivity.build(home, SetingActivity.PROFILE_SETTING)).setup();
        waitFor("the forced log-out", () -> !MemberManager.isMemberAvalid());
    }

    static android.view.View dialogView(AppCompatActivity activity, int id) {
        return inDialog(activity, view -> view.getId() == id);
    }

    /** The entry of the shown dialog that carries that word, or null. */
    static android.view.View dialogEntry(AppCompatActivity activity, String word) {
        // The whole text must equal word; a partial match does not count.
        return inDialog(activity, view -> view instanceof android.widget.TextView && word.equals(((android.widget.TextView) view).getText().toString()));
    }

    /**
     * Searches the fragments in the manager's order, skipping any that are not showing dialogs,
     * and returns the first depth-first match in the first dialog that has one.
     */
    private static android.view.View inDialog(AppCompatActivity activity, java.util.function.Predicate<android.view.View> match) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
                android.view.View view = first(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), match);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }
}
