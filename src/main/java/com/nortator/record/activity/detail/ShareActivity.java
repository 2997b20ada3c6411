/*
 * Receives text or an image shared from another app and saves it as a new note. ShareWrapper turns
 * the incoming intent into an HTML body and a title. The activity finishes at once when there is
 * no body. Otherwise it shows its view, lets onExecute resolve the title, then 3000 ms later
 * inserts the note with the privacy chosen in the checkbox and closes. The title can still change
 * during that delay, because onExecute may load a web page whose title replaces it when the page
 * finishes.
 */
package com.nortator.record.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
import com.nortator.foundation.activity.BaseActivity;
import com.nortator.record.R;
import com.nortator.record.beans.Member;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.utils.CharUtils;
import com.nortator.utils.LoggerUtils;
import com.nortator.utils.MediaUtils;
import com.nortator.utils.PreferenceUtils;

public class ShareActivity extends BaseActivity {

    private ShareWrapper wrapper;
    private CheckBox mBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrapper = new ShareWrapper(this, getIntent());
        if (LoggerUtils.isDebug()) {
            LoggerUtils.debug(JSON.toJSONString(wrapper));
        }
        if (wrapper.isTextInvalid()) {
            finish();
        } else {
            setContentView(R.layout.activity_share_view);
            mBox = (CheckBox) findViewById(R.id.app_tip);
            wrapper.onExecute(this);
            // The 3000 ms delay is the only window for toggling the checkbox and for the WebView
            // to set a title; a title that arrives later is not saved.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // A checked box stores the note as private, an unchecked one as public.
                            int publyc = mBox.isChecked() ? FunpinColumn.PUBLYC_PRIVACY : FunpinColumn.PUBLYC_PUBLIC;
                            Context mContext = getApplicationContext();
                            Member member = MemberManager.getMember(mContext);
                            NoteRealmHelper helper = new NoteRealmHelper(mContext, member.getUid());
                            // The image list is stored as the empty JSON array "[]" even when the
                            // body holds an img tag.
                            helper.onInsert(wrapper.getTitle(), wrapper.getText(), member.getNickname(), "[]",publyc);
                            PreferenceUtils.onTextShared(ShareActivity.this);
                            ShareActivity.this.finish();
                        }
                    }, 3000);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
    }

    /**
     * mText stays null when the type is missing or unsupported, or when the image path cannot be
     * resolved, and isTextInvalid reports exactly that case.
     */
    public static class ShareWrapper {

        public ShareWrapper(Context context, Intent intent) {
            if (LoggerUtils.isDebug()) {
                LoggerUtils.debug(intent.toString());
            }
            String type = intent.getType();
            if (!TextUtils.isEmpty(type)) {
                MediaUtils media = MediaUtils.instance();
                if (type.startsWith("image/")) {
                    //分享的图像
                    Uri value = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    // The path is first resolved straight from the stream URI. When that yields
                    // nothing, the second call asks the content resolver, passing a "jpg"
                    // extension.
                    String imgPath = media.getFilePath(context, value);
                    if (TextUtils.isEmpty(imgPath)) {
                        //文件没有被复制，从 Provider 获取一遍
                        imgPath = media.getFilePath(context.getContentResolver(), value, "jpg");
                    }
                    if (!TextUtils.isEmpty(imgPath)) {
                        // The path is HTML-escaped so that quotes or ampersands in it cannot break
                        // the img attribute.
                        mText = "<img src=\"" + TextUtils.htmlEncode(imgPath) + "\"/>";
                        mTitle = context.getString(R.string.home_collect_picture);
                    }
                } else if (intent.getType().startsWith("text/")) {//分享的文字
                    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                    // The body is HTML-escaped inside a 16px span, while the title keeps the raw
                    // text for onExecute to process.
                    mText = String.format("<span style=\"font-size: 16px\">%s</span>", TextUtils.htmlEncode(String.valueOf(text)));
                    mTitle = text;
                }
            }
        }

        private String mText;
        private String mTitle;

        public String getText() {
            return mText;
        }

        public String getTitle() {
            // Never returns null; a missing title becomes an empty string.
            return TextUtils.isEmpty(mTitle) ? "" : mTitle;
        }


        public boolean isTextInvalid() {
            return TextUtils.isEmpty(mText);
        }

        /**
         * A title that starts with a URL is cleared at once and then filled in asynchronously from
         * the loaded page. Any other non-empty title is replaced synchronously by
         * CharUtils.getTitle, and an empty title is left as it is.
         */
        public void onExecute(Context context) {
            if (!TextUtils.isEmpty(mTitle)) {
                //如果是以 URL 开头
                if (CharUtils.isUrlfirst(mTitle)) {
                    String url = CharUtils.getFirstURL(mTitle);
                    mTitle = "";
                    WebView mView = new WebView(context);
                    mView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            mTitle = CharUtils.getTitle(view);
                        }
                    });
                    mView.loadUrl(url);
                } else {
                    mTitle = CharUtils.getTitle(mTitle);
                }
            }
        }
    }
}
