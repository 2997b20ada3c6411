/*
 * Builds share content from a tag, the app's share-title string and a subject, and sends it
 * through the system share chooser, as ShareSDK parameters, as plain text or as a WeChat webpage
 * message. Every method appends the localized share title to the tag, so the visible title is the
 * tag followed by that string. The WeChat overload that takes a drawable id decodes it and
 * delegates to the Bitmap overload, which does the actual send.
 */
package com.nortator.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.R;
import cn.sharesdk.framework.Platform;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareUtils {

    /**
     * 微信好友
     */
    public static final int SHARE_WECHAT = 17;
    /**
     * 微信朋友圈
     */
    public static final int SHARE_MOMENT = 16;
    /**
     * 腾讯微博
     */
    public static final int SHARE_TENCENT = 18;
    /**
     * 新浪微博
     */
    public static final int SHARE_SINAWEIBO = 19;

    /**
     * image is a URI string. When it is empty, the share is text/plain. Otherwise it is image/jpg,
     * with the parsed URI attached as EXTRA_STREAM. title is only the chooser's heading, while the
     * subject becomes the message text.
     */
    public static void onSending(Context context, String title, String tag, String subject,
                                 String image) {
        String copywriting = context.getString(R.string.share_title_funpin);
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (TextUtils.isEmpty(image)) {
            intent.setType(ShareParam.TYPE_TEXT);
        } else {
            intent.setType(ShareParam.TYPE_IMAGE);
            Uri uri = Uri.parse(image);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, tag + copywriting);
        intent.putExtra(Intent.EXTRA_TEXT, subject);
        // NEW_TASK lets this start from a non-Activity context such as a service or the
        // application; the chooser is what is started, so it carries the flag too.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Same title and text as the overload below, plus url as the title link.
     */
    public static Platform.ShareParams onGetParam(Context context, String tag, String subject, String url) {
        String copywriting = context.getString(R.string.share_title_funpin);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(tag + copywriting);
        params.setText(subject);
        params.setTitleUrl(url);
        return params;
    }

    public static Platform.ShareParams onGetParam(Context context, String tag, String subject) {
        String copywriting = context.getString(R.string.share_title_funpin);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(tag + copywriting);
        params.setText(subject);
        return params;
    }

    /**
     * For a tag T, share-title string S and subject B, this returns "TS\nB".
     */
    public static String onGetText(Context context, String tag, String subject) {
        String copywriting = context.getString(R.string.share_title_funpin);
        return (tag + copywriting + "\n" + subject);
    }


    /**
     * launcher is a drawable resource id, decoded here into the thumbnail bitmap.
     */
    public static void onWechat(Context context, String tag, String subject, String url,
                                int launcher) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), launcher);
        onWechat(context, tag, subject, url, bitmap);
    }

    public static void onWechat(Context context, String tag, String subject, String url,
                                Bitmap bitmap) {
        String copywriting = context.getString(R.string.share_title_funpin);
        IWXAPI api = WXAPIFactory.createWXAPI(context, ShareParam.WX_APPKEY);
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        localWXWebpageObject.webpageUrl = url;
        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
        localWXMediaMessage.title = tag + copywriting;
        localWXMediaMessage.description = subject;
        // Thumbnail bytes are produced by ShareCompat from the bitmap.
        localWXMediaMessage.thumbData = new ShareCompat().depressBitmap(bitmap, true);
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        // The current time in milliseconds makes each request's transaction id distinct.
        localReq.transaction = (ShareParam.WX_WEB + System.currentTimeMillis());
        localReq.message = localWXMediaMessage;
        // Session scene sends to a chat, never to moments.
        localReq.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(localReq);
    }
}
