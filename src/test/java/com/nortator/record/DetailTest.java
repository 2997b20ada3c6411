/*
 * Opens a note on the detail screen from a card on the home list and exercises what the screen
 * does with it: loading it into the WebView, answering page handler calls, the menu actions,
 * closing, sharing, and turning text, links and pictures shared by other apps into notes. The note
 * d1 is put on the test server before home is built, so home pulls it in and openDetail can tap
 * its card; later server updates and SERVER.getNote checks show what the app sent back. The page
 * is simulated by calling the bridge's Java send method directly and reading the last loaded
 * javascript: url.
 */
package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.nortator.record.activity.detail.DetailActivity;
import com.nortator.record.activity.detail.ShareActivity;
import com.nortator.record.activity.editor.EditorActivity;
import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.activity.tags.CreateTagsActivity;
import com.nortator.record.beans.Member;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.utils.CacheUtils;
import com.nortator.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openDetail; kept for checks on the home list and for building further detail screens
     * from it.
     */
    private HomeNoteActivity home;
    /**
     * The signed-in account; its token and uid address the server calls and checks.
     */
    private Member member;

    /** Home with one pulled note; the card is tapped and the detail screen opens on it. */
    private ActivityController<DetailActivity> openDetail() throws Exception {
        // The preference and the sign-in come first, and the note is put on the server before home
        // is built, so home's pull brings in d1.
        PreferenceUtils.haveFirstInsert(context);
        member = signIn();
        serverNote(member, "d1", "Trip", 700);
        home = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        // Pulling is asynchronous, so the list is polled until a card shows the title; only then
        // is that card clicked.
        waitFor("the card", () -> texts(home.findViewById(R.id.base_recycler)).contains("Trip"));
        card(home.findViewById(R.id.base_recycler), "Trip").performClick();
        // Robolectric records the started intent without launching it, so the detail screen is
        // built from it and pageLoaded waits for its page before the test goes on.
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        pageLoaded(web(detail.get()));
        return detail;
    }

    private static BridgeWebView web(DetailActivity detail) {
        return (BridgeWebView) detail.findViewById(R.id.base_content);
    }

    /** The page calls a Java handler through the bridge. */
    private static void page(DetailActivity detail, String handler, String data) throws Exception {
        // The bridge object is looked up on the WebView shadow under the name JavaBridge, and its
        // send(handler, data, callback id) is invoked reflectively with an empty callback id.
        Object bridge = Shadows.shadowOf(web(detail)).getJavascriptInterface("JavaBridge");
        bridge.getClass().getMethod("send", String.class, String.class, String.class).invoke(bridge, handler, data, "");
    }

    @Test
    public void viewANoteRefreshedFromTheServer() throws Exception {
        ActivityController<DetailActivity> detail = openDetail();
        // The first load is a javascript:show(...) call carrying the note, so its title appears in
        // the url.
        String loaded = Shadows.shadowOf(web(detail.get())).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("javascript:show(") && loaded.contains("Trip"));
        // The server copy is renamed and the screen is opened again with the same intent; the
        // local record turning into Trip 2 shows that opening the detail screen refreshes the note
        // from the server.
        call("/note/update", "token", member.getToken(), "notelist", "[{\"gnid\":\"d1\",\"title\":\"Trip 2\",\"sortby\":900}]");
        Robolectric.buildActivity(DetailActivity.class, detail.getIntent()).setup();
        waitFor("the server's version", () -> "Trip 2".equals(new NoteRealmHelper(context).onQueryByGnid("d1").getTitle()));
    }

    @Test
    public void pageHandlersSaveContentAndToggleFullScreen() throws Exception {
        ActivityController<DetailActivity> detail = openDetail();
        // saveContent writes the page's content into the local note; imgMaximized must hide
        // base_right, and imgMinimized must bring base_left back.
        page(detail.get(), "saveContent", "{\"content\":\"<p>edited on the page</p>\"}");
        waitFor("the saved content", () -> new NoteRealmHelper(context).onQueryByGnid("d1").getContent().contains("edited on the page"));
        page(detail.get(), "imgMaximized", "{}");
        waitFor("full screen", () -> detail.get().findViewById(R.id.base_right).getVisibility() == View.GONE);
        page(detail.get(), "imgMinimized", "{}");
        waitFor("buttons back", () -> detail.get().findViewById(R.id.base_left).getVisibility() == View.VISIBLE);
        // The WebView is taken before the activity is destroyed so its shadow can still be read
        // afterwards; destroying must load a leaveDetail call into the page.
        BridgeWebView web = web(detail.get());
        detail.pause().stop().destroy();
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("leaveDetail"));
    }

    @Test
    public void longPressOnAPictureSavesIt() throws Exception {
        ActivityController<DetailActivity> detail = openDetail();
        call("/note/update", "token", member.getToken(), "notelist", "[]");
        java.io.File png = picture(new java.io.File(context.getCacheDir(), "shown.png"));
        page(detail.get(), "longPress", "{\"type\":\"img\",\"info\":{\"url\":\"file://" + png.getPath() + "\"}}");
        waitFor("the save dialog", () -> AccountTest.dialogView(detail.get(), R.id.app_top) != null);
        AccountTest.dialogView(detail.get(), R.id.app_top).performClick();
        waitFor("the saved picture", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Picture saved to"));
    }

    @Test
    public void menuReachesTheHomeList() throws Exception {
        ActivityController<DetailActivity> detail = openDetail();
        // base_left opens the note menu; it is opened again before each entry below, and each wait
        // polls for the dialog entry by its text.
        detail.get().findViewById(R.id.base_left).performClick();
        waitFor("the menu", () -> AccountTest.dialogEntry(detail.get(), "Private") != null);
        AccountTest.dialogEntry(detail.get(), "Private").performClick();
        // Choosing Private here makes the note public (publyc 1), and the change must reach both
        // the local record and the server copy.
        waitFor("public on the list and the server", () -> new NoteRealmHelper(context).onQueryByGnid("d1").getPublyc() == 1
                && SERVER.getNote(member.getUid(), "d1").getIntValue("publyc") == 1);

        detail.get().findViewById(R.id.base_left).performClick();
        waitFor("the menu", () -> AccountTest.dialogEntry(detail.get(), "Tags") != null);
        AccountTest.dialogEntry(detail.get(), "Tags").performClick();
        waitFor("the tags screen", () -> Shadows.shadowOf(detail.get()).peekNextStartedActivity() != null);
        // Tags and Edit only start other screens, checked by the class name of the next started
        // intent.
        assertEquals(CreateTagsActivity.class.getName(), nextStarted(detail.get()));

        detail.get().findViewById(R.id.base_left).performClick();
        waitFor("the menu", () -> AccountTest.dialogEntry(detail.get(), "Edit") != null);
        AccountTest.dialogEntry(detail.get(), "Edit").performClick();
        waitFor("the editor", () -> Shadows.shadowOf(detail.get()).peekNextStartedActivity() != null);
        assertEquals(EditorActivity.class.getName(), nextStarted(detail.get()));

        detail.get().findViewById(R.id.base_left).performClick();
        waitFor("the menu", () -> AccountTest.dialogEntry(detail.get(), "Delete") != null);
        AccountTest.dialogEntry(detail.get(), "Delete").performClick();
        // Delete moves the note to the trash: removed is set locally and on the server, and its
        // card leaves the home list.
        waitFor("the note in the trash and off the list", () -> new NoteRealmHelper(context).onQueryByGnid("d1").getRemoved() == 1
                && !texts(home.findViewById(R.id.base_recycler)).contains("Trip")
                && SERVER.getNote(member.getUid(), "d1").getIntValue("removed") == 1);
    }

    @Test
    public void closeByButtonBackAndSwipe() throws Exception {
        ActivityController<DetailActivity> detail = openDetail();
        // Three ways to close, each on its own instance built from the same intent: base_right,
        // the back key and an edge swipe.
        detail.get().findViewById(R.id.base_right).performClick();
        assertTrue(detail.get().isFinishing());
        DetailActivity back = Robolectric.buildActivity(DetailActivity.class, detail.getIntent()).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        // visible() lays out the window so the decor view has a width; without it the swipe's end
        // x, 80% of the width, would be 0.
        DetailActivity swiped = Robolectric.buildActivity(DetailActivity.class, detail.getIntent()).setup().visible().get();
        ViewGroup decor = (ViewGroup) swiped.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        int width = decor.getWidth();
        // The swipe starts 2 pixels from the left edge at y 300 and ends at 80% of the width
        // within 40 ms; on a 1080-pixel-wide decor that end is x 864.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, width * 0.8f, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, width * 0.8f, 300, 0));
        assertTrue(swiped.isFinishing());
    }

    @Test
    public void shareANote() throws Exception {
        ActivityController<DetailActivity> detail = openDetail();
        // Each of the six share targets is reached by opening the menu and the share dialog again.
        for (int target : new int[]{R.id.share_wechat, R.id.share_moment, R.id.share_tencent, R.id.share_weibo, R.id.share_link, R.id.share_more}) {
            detail.get().findViewById(R.id.base_left).performClick();
            waitFor("the menu", () -> AccountTest.dialogEntry(detail.get(), "Share") != null);
            AccountTest.dialogEntry(detail.get(), "Share").performClick();
            waitFor("the share dialog", () -> AccountTest.dialogView(detail.get(), target) != null);
            AccountTest.dialogView(detail.get(), target).performClick();
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link target puts the paper url with the signed-in member's uid on the clipboard, and
        // share_more starts a system chooser.
        assertEquals("http://notes.example/paper/d1?u=" + member.getUid(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = Shadows.shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A note made only locally has no server copy yet: Share shows the syncing toast instead,
        // and it must trigger a push that the server then receives.
        com.nortator.record.database.models.Note unpushed = new NoteRealmHelper(context).onInsert("Unpushed", "<p>x</p>", "x");
        DetailActivity local = Robolectric.buildActivity(DetailActivity.class,
                DetailActivity.build(home, 1, unpushed.getGnid(), null)).setup().get();
        local.findViewById(R.id.base_left).performClick();
        waitFor("the menu", () -> AccountTest.dialogEntry(local, "Share") != null);
        AccountTest.dialogEntry(local, "Share").performClick();
        assertEquals("The note is being synced, please share it again later", ShadowToast.getTextOfLatestToast());
        waitFor("the push the share asked for", () -> SERVER.getNote(member.getUid(), unpushed.getGnid()) != null);

        // A picture in the note: the page caches it and a WeChat friend gets it as the thumbnail
        // (WeChat on the device is known by the certificate its SDK checks).
        HttpURLConnection put = (HttpURLConnection) new URL(SERVER.getStorage() + "/okay-pic/red.png").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // picture() writes the PNG, and its bytes are uploaded to the storage server, which must
        // answer 200.
        put.getOutputStream().write(java.nio.file.Files.readAllBytes(picture(new java.io.File(context.getCacheDir(), "red.png")).toPath()));
        assertEquals(200, put.getResponseCode());
        String url = SERVER.getStorage() + "/red.png";
        // The content is saved with an img pointing at the storage url, and a new detail screen is
        // built so its page loads that content and caches the picture under the name CacheUtils
        // derives from the url.
        page(detail.get(), "saveContent", "{\"content\":\"<p><img src=\\\"" + url + "\\\"></p>\"}");
        DetailActivity pictured = Robolectric.buildActivity(DetailActivity.class, detail.getIntent()).setup().get();
        waitFor("the picture cached by the page", () -> new java.io.File(CacheUtils.onBuildingCacheName(url)).exists());
        // The fake package carries the signature constant read reflectively from the SDK class, so
        // the SDK's own certificate check accepts it as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        java.lang.reflect.Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        Shadows.shadowOf(context.getPackageManager()).installPackage(wechat);
        pictured.findViewById(R.id.base_left).performClick();
        waitFor("the menu", () -> AccountTest.dialogEntry(pictured, "Share") != null);
        AccountTest.dialogEntry(pictured, "Share").performClick();
        waitFor("the share dialog", () -> AccountTest.dialogView(pictured, R.id.share_wechat) != null);
        AccountTest.dialogView(pictured, R.id.share_wechat).performClick();
        // The send intent is read from the application's shadow, where its start was recorded; its
        // thumbnail bytes must decode to a 40-pixel-wide bitmap.
        Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // The centre pixel must be strongly red and weakly green; its hex value is printed on
        // failure.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(40, bitmap.getWidth());
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    /**
     * RedirectingWebView records the url a WebView opens, read below through its opened field.
     */
    @Test
    @Config(shadows = RedirectingWebView.class)
    public void sharedTextFromAnotherAppBecomesANote() throws Exception {
        // A plain-text share is saved as a note titled with the text; four seconds of looper time
        // let the screen finish on its own.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "a shared line");
        send.setClassName(context, ShareActivity.class.getName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertTrue(share.isFinishing());
        assertEquals("a shared line", new NoteRealmHelper(context).searchNote("a shared line").get(0).getTitle());
        Intent link = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://notes.test/page<br>later");
        link.setClassName(context, ShareActivity.class.getName());
        Robolectric.buildActivity(ShareActivity.class, link).setup();
        assertEquals("https://notes.test/page", RedirectingWebView.opened);

        // A shared PNG becomes a note titled Shared picture whose content holds the file's path,
        // so searching by that path finds it.
        java.io.File png = picture(new java.io.File(context.getCacheDir(), "shared.png"));
        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(png));
        image.setClassName(context, ShareActivity.class.getName());
        Robolectric.buildActivity(ShareActivity.class, image).setup();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals("Shared picture", new NoteRealmHelper(context).searchNote(png.getPath()).get(0).getTitle());
    }
}
