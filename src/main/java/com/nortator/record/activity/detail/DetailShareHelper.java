/*
 * Builds the share options for one note on the detail page. The constructor computes the note's
 * link once. build either returns a NoteShareDialog that reports the chosen target back through
 * onPerform, or, for a note whose add channel is not 0, posts a share NoteEvent and returns null.
 * onPerform then gathers the title, a content summary, the link and a picture for that target and
 * hands them to ShareUtils, a ShareSDK platform, the clipboard or the system share sheet. ShareSDK
 * is initialised only in build, so the dialog path must go through build before onPerform reaches
 * a ShareSDK platform branch.
 */
package com.nortator.record.activity.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.foundation.listener.PerformListener;
import com.nortator.record.R;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.database.models.Image;
import com.nortator.record.database.models.Note;
import com.nortator.record.dialog.NoteShareDialog;
import com.nortator.record.event.NoteEvent;
import com.nortator.share.ShareUtils;
import com.nortator.utils.CacheUtils;
import com.nortator.utils.CharUtils;
import com.nortator.utils.EventUtils;
import com.nortator.utils.SoftinputUtils;

import java.io.File;

public class DetailShareHelper implements PerformListener {


    private String mLink;
    private BaseFragment fragment;
    private Note note;

    public DetailShareHelper(BaseFragment main, Note note) {
        this.fragment = main;
        this.note = note;
        // The link depends on the note's gnid and the user ID current at construction time, and
        // every share target in onPerform reuses this same string.
        this.mLink = DetailCompat.onCreateLink(note.getGnid(), MemberManager.getUserID());
    }

    /**
     * Returns null when the share is handed off as an event, so callers must check the result
     * before showing it.
     */
    public NoteShareDialog build() {
        Context mContext = fragment.getActivity().getApplicationContext();
        NoteShareDialog shareDialog = null;

        //笔记不是本机添加时，不弹出分享框，改为发送事件
        if (note.getAddChannel() != 0) {
            NoteEvent event = new NoteEvent(NoteEvent.CODE_SHARE);
            EventUtils.instance().delivery(event);
        } else {
            ShareSDK.initSDK(mContext);
            shareDialog = new NoteShareDialog();
            shareDialog.setPerformListener(this);
        }
        return shareDialog;
    }

    @Override
    public void onPerform(int type) {
        if (ShareUtils.SHARE_WECHAT == type) {
            //分享给微信朋友
            Context mContext = fragment.getActivity().getApplicationContext();
            String summary = CharUtils.summary(note.getContent());
            Image image = note.getImages();
            // Picture choice for WeChat friends: an audio note gets the audio logo, an image with
            // a URL gets its cached bitmap or the launcher icon, and a note with no image or an
            // empty URL falls through to the launcher icon below.
            if (image != null) {
                if ("audio".equals(image.getType())) {
                    ShareUtils.onWechat(mContext, note.getTitle(), summary, mLink, R.drawable.logo_share_audio);
                    return;
                }
                String source = image.getUrl();
                if (!TextUtils.isEmpty(source)) {
                    // Only an image the detail page already cached is used; nothing is
                    // downloaded here. If it is not cached, the launcher icon is sent instead.
                    File cacheFile = new File(CacheUtils.onBuildingCacheName(source));
                    if (cacheFile.exists()) {
                        Bitmap target = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                        ShareUtils.onWechat(mContext, note.getTitle(), summary, mLink, target);
                        return;
                    }
                    ShareUtils.onWechat(mContext, note.getTitle(), summary, mLink, R.mipmap.ic_launcher);
                    return;
                }
            }
            ShareUtils.onWechat(mContext, note.getTitle(), summary, mLink, R.mipmap.ic_launcher);
        } else if (ShareUtils.SHARE_MOMENT == type) {
            //分享到朋友圈
            String summary = CharUtils.summary(note.getContent());
            Platform.ShareParams params = ShareUtils.onGetParam(fragment.getActivity(), note.getTitle(), summary);
            params.setShareType(Platform.SHARE_WEBPAGE);
            params.setUrl(mLink);

            Image image = note.getImages();
            // Unlike the WeChat friends branch, the audio logo is used here only when the entry
            // also has a non-empty URL, so an entry with an empty URL gets the launcher icon.
            if (image != null && !TextUtils.isEmpty(image.getUrl())) {
                if ("audio".equals(image.getType())) {
                    Bitmap img = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.logo_share_audio);
                    params.setImageData(img);
                } else {
                    String imgUrl = image.getUrl();
                    // A value that starts with a URL is passed as a remote image URL, and anything
                    // else is taken as a local file path.
                    if (CharUtils.isUrlfirst(imgUrl)) {
                        params.setImageUrl(imgUrl);
                    } else {
                        params.setImagePath(imgUrl);
                    }
                }
            } else {
                Bitmap img = BitmapFactory.decodeResource(fragment.getResources(), R.mipmap.ic_launcher);
                params.setImageData(img);
            }
            Platform mMoments = ShareSDK.getPlatform(WechatMoments.NAME);
            mMoments.share(params);
        } else if (ShareUtils.SHARE_TENCENT == type) {
            //分享到 QQ
            String summary = CharUtils.summary(note.getContent());
            Platform.ShareParams params = ShareUtils.onGetParam(fragment.getActivity(), note.getTitle(), summary, mLink);
            Image image = note.getImages();
            // For QQ the link goes into onGetParam, and a note without an image is shared with no
            // picture at all rather than the launcher icon.
            if (image != null) {
                if ("audio".equals(image.getType())) {
                    Bitmap img = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.logo_share_audio);
                    params.setImageData(img);
                } else {
                    String imgUrl = image.getUrl();
                    if (CharUtils.isUrlfirst(imgUrl)) {
                        params.setImageUrl(imgUrl);
                    } else {
                        params.setImagePath(imgUrl);
                    }
                }
            }
            Platform mQQ = ShareSDK.getPlatform(QQ.NAME);
            mQQ.share(params);
        } else if (ShareUtils.SHARE_SINAWEIBO == type) {
            // 分享到微博
            String summary = CharUtils.summary(note.getContent());
            String text = ShareUtils.onGetText(fragment.getActivity(), note.getTitle(), summary);
            // Six characters are reserved before the limit check. For example, a 150 character
            // text gives 156 > 140, so it is cut to its first 134 characters, and then the link is
            // appended unchanged.
            if ((text.length() + 6) > 140) {//微博限制只能输入 140 个文字
                text = text.substring(0, 134);
            }
            Platform.ShareParams params = new Platform.ShareParams();
            // The link is joined directly to the text with no separator.
            params.setText(text + mLink);
            Image image = note.getImages();
            if (image != null) {
                if ("audio".equals(image.getType())) {
                    Bitmap img = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.logo_share_audio);
                    params.setImageData(img);
                } else {
                    String imgUrl = image.getUrl();
                    if (CharUtils.isUrlfirst(imgUrl)) {
                        params.setImageUrl(imgUrl);
                    } else {
                        params.setImagePath(imgUrl);
                    }
                }
            }
            Platform mSinaWeiBo = ShareSDK.getPlatform(SinaWeibo.NAME);
            mSinaWeiBo.share(params);
        } else if (type == NoteShareDialog.ACTION_LINK) {
            //复制链接
            Context mContext = fragment.getActivity().getApplicationContext();
            // Only the link is copied; the title and summary are not included.
            SoftinputUtils.onSendClipboard(mContext, mLink);
            fragment.onToastShort(R.string.detail_share_clipboard);
        } else if (type == NoteShareDialog.ACTION_MORE) {
            //系统分享
            String title = fragment.getString(R.string.detail_share_target);
            // The system share gets the raw image URL, or null when the note has no image. The
            // image type is not checked, so an audio entry's URL is passed as well.
            String image = note.getImages() != null ? note.getImages().getUrl() : null;
            String summary = CharUtils.summary(note.getContent());
            ShareUtils.onSending(fragment.getActivity(), title, note.getTitle(), summary, image);
        }
    }
}
