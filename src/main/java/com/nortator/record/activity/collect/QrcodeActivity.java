/*
 * Turns a decoded QR code into a saved note. Empty results show an error and close. Text that
 * CharUtils.isUrlfirst accepts is loaded in an offscreen WebView so the page title can name the
 * note, while any other text is saved at once under a title made from the collect prefix plus the
 * text. A delayed MSG_SAVE acts as a two-second fallback for URLs whose page does not finish, and
 * the mNeedSave flag, cleared by onSavingNote, keeps the note from being saved more than once.
 */
package com.nortator.record.activity.collect;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.google.zxing.Result;
import com.nortator.foundation.activity.capture.CaptureActivity;
import com.nortator.foundation.listener.WeakHandler;
import com.nortator.record.R;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.helper.BaseNoteHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.values.ValueTag;
import com.nortator.record.event.NoteEvent;
import com.nortator.utils.CharUtils;
import com.nortator.utils.EventUtils;

import java.util.ArrayList;
import java.util.List;

public final class QrcodeActivity extends CaptureActivity implements WeakHandler.WeakMessageListener {

    static private final int MSG_SAVE = 0x10;
    private WeakHandler handler;
    /**
     * Stays true until the first save; both the page callback and the fallback message check it.
     */
    private boolean mNeedSave = true;
    private String text;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending fallback and destroying the WebView keep a save or page callback
        // from running after the activity is gone.
        handler.removeMessages(MSG_SAVE);
        if (mWebView != null) mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onHandleDecode(Result result) {
        super.onHandleDecode(result);
        text = (result != null) ? result.getText() : "";
        if (TextUtils.isEmpty(text)) {
            onToastShort(R.string.home_note_qrcode_error);
            finish();
        } else if (CharUtils.isUrlfirst(text)) {
            onDecodingTarget(text);
        } else {
            String content = getString(R.string.home_collect_qrcode) + text;
            String title = CharUtils.getTitle(content);
            onSavingNote(title, text);
        }
    }

    private void onDecodingTarget(final String target) {
        // If the page has not finished within 2000 ms, onHandleMessage saves the note with the raw
        // URL text as its title source.
        handler.sendEmptyMessageDelayed(MSG_SAVE, 2000);
        WebView wv = mWebView = new WebView(this);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page that finishes again, or after the fallback saved, is not saved twice.
                if (!mNeedSave) return;
                String title = getString(R.string.home_collect_qrcode) + CharUtils.getTitle(view);
                onSavingNote(CharUtils.getTitle(title), target);
            }
        });
        wv.loadUrl(target);
    }

    private void onSavingNote(String title, String text) {
        mNeedSave = false;
        // Cancels the fallback so that a save from onPageFinished is not followed by a second one.
        handler.removeMessages(MSG_SAVE);

        String tagStr = getIntent().getStringExtra("com.nortator.Funpin.TAG");
        List<ValueTag> tags = new ArrayList<>();
        // The optional tag extra holds one ValueTag as JSON; without it the note is stored with an
        // empty tag list.
        if (!TextUtils.isEmpty(tagStr)) {
            ValueTag tag = JSON.parseObject(tagStr, ValueTag.class);
            tags.add(tag);
        }

        BaseNoteHelper helper = new BaseNoteHelper(getApplicationContext());
        Note note = helper.getNoteRealm().onInsert(title, text, MemberManager.getNickName(), JSON.toJSONString(tags), FunpinColumn.PUBLYC_PRIVACY);

        NoteEvent event = new NoteEvent(NoteEvent.CODE_INSERT);
        event.setNote(note);
        EventUtils.instance().delivery(event);
        finish();
    }

    @Override
    public void onHandleMessage(Message msg) {
        if (mNeedSave && msg.what == MSG_SAVE) {
            String content = getString(R.string.home_collect_qrcode) + text;
            String title = CharUtils.getTitle(content);
            onSavingNote(title, text);
        }
    }

}
