/*
 * Covers the member screens: the profile, the SetingActivity variants chosen by an action
 * constant, the promotions pager and the in-app web page. Tests click views by id, then check
 * toasts, started intents, the clipboard, the WebView shadow or what the test SERVER recorded.
 * Events collects the NoteEvents posted on the EventUtils bus.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nortator.record.activity.WebViewActivity;
import com.nortator.record.activity.home.AdvanceActivity;
import com.nortator.record.activity.launch.LaunchActivity;
import com.nortator.record.activity.profile.ProfileActivity;
import com.nortator.record.activity.profile.SetingActivity;
import com.nortator.record.beans.Member;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.event.NoteEvent;
import com.squareup.otto.Subscribe;
import com.nortator.utils.EventUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a SetingActivity for one action constant, using the intent from SetingActivity.build.
     */
    private SetingActivity settings(int action) {
        return Robolectric.buildActivity(SetingActivity.class, SetingActivity.build(context, action)).setup().get();
    }

    private static String text(android.app.Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Otto calls onNote for each NoteEvent posted while this object is registered; codes keeps the
     * codes in arrival order.
     */
    public static class Events {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onNote(NoteEvent event) {
            codes.add(event.code);
        }
    }

    @Test
    public void profileShowsTheMemberAndItsActions() throws Exception {
        ProfileActivity guest = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Without a signed-in member, app_tip leads to LaunchActivity.
        guest.findViewById(R.id.app_tip).performClick();
        assertEquals(LaunchActivity.class.getName(), nextStarted(guest));

        signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor("the server's profile", () -> "Tester".equals(text(profile, R.id.base_title)));
        Events events = new Events();
        // Registered only after the profile has loaded, so codes.get(0) is the event posted by the
        // app_title click.
        EventUtils.instance().regist(events);
        profile.findViewById(R.id.app_title).performClick();
        assertEquals(Integer.valueOf(32), events.codes.get(0));
        // The same click shows the syncing toast.
        assertEquals("Syncing…", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.app_bottom).performClick();
        Intent market = Shadows.shadowOf(profile).getNextStartedActivity();
        // app_bottom opens the app's store page through a market URI.
        assertEquals("market://details?id=com.nortator.record", market.getDataString());
    }

    @Test
    public void nicknameAndSignatureAreSaved() throws Exception {
        Member member = signIn();
        // the screen is turned before typing
        SetingActivity nick = Robolectric.buildActivity(SetingActivity.class,
                SetingActivity.build(context, SetingActivity.SETTING_NICKNAME)).setup().recreate().get();
        // After the recreation, base_container must still hold exactly one child, not one per
        // creation.
        assertEquals(1, ((ViewGroup) nick.findViewById(R.id.base_container)).getChildCount());
        ((EditText) nick.findViewById(R.id.app_title)).setText("Nina");
        ((EditText) nick.findViewById(R.id.app_tip)).setText("writes a lot");
        nick.findViewById(R.id.app_ensure).performClick();
        waitFor("the saved nickname", () -> nick.isFinishing());
        // Both the local member and the server's user info carry the new values. The profile
        // opened afterwards shows the nickname without a wait.
        assertEquals("Nina", MemberManager.getNickName());
        com.alibaba.fastjson.JSONObject info = call("/user/info", "token", member.getToken()).getJSONObject("data");
        assertEquals("Nina", info.getString("nickname"));
        assertEquals("writes a lot", info.getString("signature"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Nina", text(profile, R.id.base_title));
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        signIn();
        // The three fields hold the old password, the new password and its confirmation.
        SetingActivity pass = settings(SetingActivity.SETTING_PASSWORD);
        ((EditText) pass.findViewById(R.id.app_input_name)).setText("not-it");
        ((EditText) pass.findViewById(R.id.app_input_pass)).setText("newsecret");
        ((EditText) pass.findViewById(R.id.app_input_nick)).setText("otherone");
        // The mismatched confirmation is refused before the click returns, so its toast is checked
        // without a wait.
        pass.findViewById(R.id.app_ensure).performClick();
        assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
        ((EditText) pass.findViewById(R.id.app_input_nick)).setText("newsecret");
        pass.findViewById(R.id.app_ensure).performClick();
        // Once the new passwords match, the server checks the old one and refuses the wrong value.
        waitFor("the server's refusal", () -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) pass.findViewById(R.id.app_input_name)).setText("secret1");
        // The second old-password value is the one the server accepts for the signed-in member.
        pass.findViewById(R.id.app_ensure).performClick();
        waitFor("the change", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // None of the addresses the test server recorded may contain the new password text.
        assertFalse(SERVER.getAddresses().toString().contains("newsecret"));
    }

    @Test
    public void mailBindingPageGetsTheMembersToken() throws Exception {
        Member member = signIn();
        SetingActivity mail = settings(SetingActivity.SETTING_EMAIL);
        // The email action shows a binding page in the base_content WebView.
        String page = Shadows.shadowOf((WebView) mail.findViewById(R.id.base_content)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://api.service.example/website.php?c=binding&a=email"));
        // The member's token reaches that page as a cookie set for its URL.
        assertTrue(CookieManager.getInstance().getCookie(page).contains("token=" + member.getToken()));
    }

    @Test
    public void feedbackIsSentAlsoByAGuest() throws Exception {
        // There is no signIn here, because feedback must also work for a guest.
        SetingActivity feedback = settings(SetingActivity.PROFILE_FEEDBACK);
        ((EditText) feedback.findViewById(R.id.app_title)).setText("guest@notes.test");
        feedback.findViewById(R.id.app_ensure).performClick();
        // Empty feedback text is refused with a toast even when a contact is filled in.
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.app_text)).setText("Lovely app");
        feedback.findViewById(R.id.app_ensure).performClick();
        // The newest stored entry is the last one in the server's list.
        waitFor("the stored feedback", () -> !SERVER.getFeedback().isEmpty()
                && "Lovely app".equals(SERVER.getFeedback().get(SERVER.getFeedback().size() - 1).getString("content")));
        // The client field must name the platform.
        assertTrue(SERVER.getFeedback().get(SERVER.getFeedback().size() - 1).getString("client").contains("Android"));
    }

    @Test
    public void settingsShowAndClearTheCacheAndOpenTheirPages() throws Exception {
        signIn();
        SetingActivity screen = settings(SetingActivity.PROFILE_SETTING);
        // The cache size text ends in "B", as in "0B". After app_top it is read without a wait and
        // must already be zero.
        waitFor("the cache size", () -> text(screen, R.id.lib_summary).endsWith("B"));
        screen.findViewById(R.id.app_top).performClick();
        assertEquals("0B", text(screen, R.id.lib_summary));
        screen.findViewById(R.id.app_left).performClick();
        // app_left opens a web page.
        assertEquals(WebViewActivity.class.getName(), nextStarted(screen));
        screen.findViewById(R.id.app_center).performClick();
        // The intent started by app_center is built into a second SetingActivity, the about
        // screen.
        Intent about = Shadows.shadowOf(screen).getNextStartedActivity();
        SetingActivity aboutScreen = Robolectric.buildActivity(SetingActivity.class, about).setup().get();
        assertEquals("Version 1.0", text(aboutScreen, R.id.app_tip));
        // app_text copies the support address to the clipboard.
        aboutScreen.findViewById(R.id.app_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@notes.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void promotionsPagesSwipeUpdateAndClose() throws Exception {
        AdvanceActivity advance = Robolectric.buildActivity(AdvanceActivity.class).setup().get();
        // The ViewPager is found by class in the decor view, and its adapter is set some time
        // after start.
        waitFor("the pages", () -> find(advance.getWindow().getDecorView(), ViewPager.class) != null
                && find(advance.getWindow().getDecorView(), ViewPager.class).getAdapter() != null);
        ViewPager pager = find(advance.getWindow().getDecorView(), ViewPager.class);
        // Page 1 shows an update button that opens another app's market page.
        pager.setCurrentItem(1);
        waitFor("the update button", () -> advance.findViewById(R.id.app_text).getVisibility() == android.view.View.VISIBLE);
        advance.findViewById(R.id.app_text).performClick();
        assertEquals("market://details?id=com.nortator.funpin", Shadows.shadowOf(advance).getNextStartedActivity().getDataString());
        // app_cancel closes the promotions screen.
        advance.findViewById(R.id.app_cancel).performClick();
        waitFor("closing", advance::isFinishing);
    }

    @Test
    public void webPageGoesBackInItsHistoryAndKeepsAppLinks() throws Exception {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.build(context, "http://notes.example/policy", null)).setup().get();
        WebView view = (WebView) web.findViewById(R.id.base_content);
        assertEquals("http://notes.example/policy", Shadows.shadowOf(view).getLastLoadedUrl());
        // A link with the app's custom scheme is handled by the WebViewClient:
        // shouldOverrideUrlLoading returns true, so the WebView does not load it.
        assertTrue(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "funpin://note/1"));
        view.loadUrl("http://notes.example/second");
        // setCanGoBack only sets the shadow's answer. Back must step through the history while it
        // says true, and finish the screen once it says false.
        Shadows.shadowOf(view).setCanGoBack(true);
        web.onBackPressed();
        assertTrue(!web.isFinishing());
        Shadows.shadowOf(view).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
