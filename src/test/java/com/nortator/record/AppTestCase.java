package com.nortator.record;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.record.beans.Member;
import com.nortator.record.beans.MemberManager;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import org.robolectric.Shadows;

import stub.server.ApiServer;

/**
 * One stub server per test JVM; the app is pointed at it before its first request.
 */
public abstract class AppTestCase {

    protected static final ApiServer SERVER = startServer();

    private static ApiServer startServer() {
        try {
            ApiServer server = new ApiServer(0);
            server.start();
            System.setProperty("funpin.server", server.getApiBase());
            System.setProperty("funpin.oss", server.getStorage());
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Screens of the last test stop hearing the app's events. */
    @org.junit.After
    public void dropListeners() {
        com.nortator.utils.EventUtils.destroy();
        com.nortator.foundation.component.NetworkStatusReceiver.destroy();
    }

    /** Calls the stub server directly, as another device of the member would. */
    protected static JSONObject call(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.getApiBase() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return JSON.parseObject(body.toString("UTF-8"));
    }

    /** Registers a new account on the server and signs the app in as it. */
    protected static Member signIn() throws Exception {
        String account = UUID.randomUUID().toString().substring(0, 8) + "@notes.test";
        call("/user/register", "account", account, "password", "secret1", "nickname", "Tester");
        Member member = memberOnServer(account, "secret1");
        MemberManager.onSave(RuntimeEnvironment.getApplication(), member);
        return member;
    }

    /** The member with a token of its own, as the server's login gives it. */
    protected static Member memberOnServer(String account, String password) throws Exception {
        JSONObject temp = call("/auth/owner", "account", account, "password", password).getJSONObject("data");
        JSONObject data = call("/auth/token", "access", temp.getString("access"), "temptoken", temp.getString("temptoken")).getJSONObject("data");
        Member member = data.getObject("user", Member.class);
        member.setToken(data.getString("token"));
        return member;
    }

    /** Stores a note on the server for the member, as if written on another device. */
    protected static void serverNote(Member member, String gnid, String title, int sortby) throws Exception {
        JSONObject note = new JSONObject();
        note.put("gnid", gnid);
        note.put("title", title);
        note.put("content", "<p>" + title + " text</p>");
        note.put("summary", title + " text");
        note.put("sortby", sortby);
        note.put("taglist", "[]");
        note.put("author", "Tester");
        call("/note/insert", "token", member.getToken(), "notelist", "[" + note.toJSONString() + "]");
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> found = new java.util.ArrayList<>();
        collect(view, found);
        return found;
    }

    private static void collect(android.view.View view, java.util.List<String> found) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            found.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    /** The row of a list (a note card, a drawer row) that shows that text. */
    protected static android.view.View card(android.view.View list, String text) {
        android.view.ViewGroup rows = (android.view.ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The first view of that type in the tree, or null. */
    protected static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        return type.cast(first(view, type::isInstance));
    }

    /** The first view in the tree that matches, or null. */
    protected static android.view.View first(android.view.View view, java.util.function.Predicate<android.view.View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = first(((android.view.ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger put down on the view and lifted at once, dispatched through root. */
    protected static void tap(android.view.ViewGroup root, android.view.View target) {
        int[] at = new int[2];
        int[] base = new int[2];
        target.getLocationInWindow(at);
        root.getLocationInWindow(base);
        float x = at[0] - base[0] + target.getWidth() / 2f;
        float y = at[1] - base[1] + target.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The component of the next activity the screen started, or null. */
    protected static String nextStarted(android.app.Activity activity) {
        android.content.Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** A link's page that redirects once: the web view reports it finished twice. Keeps the address. */
    @org.robolectric.annotation.Implements(android.webkit.WebView.class)
    public static class RedirectingWebView extends org.robolectric.shadows.ShadowWebView {
        static String opened;

        @org.robolectric.annotation.RealObject
        private android.webkit.WebView page;

        @org.robolectric.annotation.Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            opened = url;
            getWebViewClient().onPageFinished(page, url);
            getWebViewClient().onPageFinished(page, url);
        }
    }

    /** The page of a web view finished loading, as the WebView would report it. */
    protected static void pageLoaded(android.webkit.WebView view) {
        Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, Shadows.shadowOf(view).getLastLoadedUrl());
    }

    /** The rich editor's page reports its content, as it does after each keystroke. */
    protected static void typeRich(jp.wasabeef.richeditor.RichEditor editor, String html) throws Exception {
        Shadows.shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor,
                "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20"));
    }

    /** A small PNG picture in a file. */
    protected static java.io.File picture(java.io.File file) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds (answers from the server come on it). */
    protected static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (condition.met()) {
                return;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Assert.fail("timed out waiting for " + what + (System.getProperty("test.debug") != null ? " " + condition : ""));
    }
}
