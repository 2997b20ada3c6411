/*
 * Uploads the images a note references, rewrites the note's content to point at the uploaded
 * copies, and pushes the note once no sources remain pending. onHandleIntent resets replaces,
 * mRealmHelper and compare. It then sends each entry to onPostingUrl when CharUtils.isUrlfirst
 * accepts it, and to onPostingPath otherwise; both reuse cached results or upload through
 * onPostingImage, adding source-to-target pairs. onReplacingImage applies the pairs to the stored
 * content, and onReplacingFinish sends the sync request.
 */
package com.nortator.record.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.record.activity.editor.EditorCompat;
import com.nortator.record.beans.BaseBean;
import com.nortator.record.database.helper.BaseNoteHelper;
import com.nortator.record.database.helper.CacheRealmHelper;
import com.nortator.record.database.models.Caches;
import com.nortator.record.database.models.Image;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.values.ValueNote;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.utils.CacheUtils;
import com.nortator.utils.CharUtils;
import com.nortator.utils.LoggerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadImageService extends IntentService
{
    /**
     * These keys equal UploadAudioService's; the intent's target class keeps the two services
     * apart.
     */
    private static final String EXTRA_LIST = "com.funpin.Extra.POST_LIST";
    private static final String EXTRA_GNID = "com.funpin.Extra.POST_GNID";

    //post suceess url list about to note content replace.
    private List<UploadingCompat.ReplaceWrapper> replaces;

    //database helper
    private CacheRealmHelper mRealmHelper;

    //pushing note comparation.
    private EditorCompat.PushingCompare compare;

    public UploadImageService(String name)
    {
        super(name);
    }

    public UploadImageService()
    {
        super(UploadImageService.class.getSimpleName());
    }

    /**
     * 发起图片列表
     * @param context
     * @param list
     * @param gnid
     */
    public static void onUploadingNote(Context context, List<String> list, String gnid)
    {
        Intent uploadImageMsg = new Intent(context, UploadImageService.class);
        uploadImageMsg.putExtra(EXTRA_LIST, JSON.toJSONString(list));
        uploadImageMsg.putExtra(EXTRA_GNID, gnid);
        context.startService(uploadImageMsg);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String json = intent.getStringExtra(EXTRA_LIST);
        String gnid = intent.getStringExtra(EXTRA_GNID);

        if(LoggerUtils.isDebug())
            LoggerUtils.debug("gnid : " + gnid + " list : " + json);

        BaseNoteHelper helper = new BaseNoteHelper(getApplicationContext());
        Note theNote = helper.getNoteRealm().onQueryByGnid(gnid);
        if(theNote != null)
        {
            // The fields are set only for an existing note, and the helper methods below rely on
            // them being set.
            compare = new EditorCompat.PushingCompare(gnid, theNote.getSortby());
            mRealmHelper = new CacheRealmHelper(getApplicationContext());
            replaces = new ArrayList<>();
            // Entries are handled in order, one upload at a time, before any content is rewritten.
            List<String> list = JSON.parseArray(json, String.class);
            for(String str : list)
            {
                if(CharUtils.isUrlfirst(str))
                    onPostingUrl(str);
                else
                    onPostingPath(str);
            }

            onReplacingImage(gnid);
        }

    }

    /**
     * 下载url图片
     * @param url url
     */
    private void onPostingUrl(String url)
    {
        // A cached URL reuses its stored pair without downloading or uploading again.
        Caches cache = mRealmHelper.getCache(url);
        if(cache != null)
        {
            replaces.add(new UploadingCompat.ReplaceWrapper(cache.getSource(), cache.getTarget()));
            return;
        }
        File urlCache = new File(CacheUtils.onBuildingCacheName(url));
        // If the local copy is empty or missing, nothing is uploaded now: the download is
        // requested instead and no pair is added, so this URL stays unchanged in the content for
        // this pass.
        if(urlCache.exists() && urlCache.length() > 0)
        {
            EditorCompat.SourceBuilder builder = new EditorCompat.SourceBuilder(url, urlCache);
            onPostingImage(builder, urlCache);
        }
        else
            CacheUtils.onDownloadingCache(url, urlCache);
    }

    /**
     * 发起本地图片上传
     * @param path
     */
    private void onPostingPath(String path)
    {
        if(TextUtils.isEmpty(path)) return;
        Caches cache = mRealmHelper.getCache(path);
        if(cache != null)
        {
            replaces.add(new UploadingCompat.ReplaceWrapper(cache.getSource(), cache.getTarget()));
            return;
        }
        File src = new File(path);
        String filepath = CacheUtils.onBuildingCacheName(path);
        // A missing source file, or no cache name for it, maps the path to an empty string, so the
        // reference text is removed from the content; for example, a note mentioning /a.jpg loses
        // that text.
        if(TextUtils.isEmpty(filepath) || !src.exists())
        {
            replaces.add(new UploadingCompat.ReplaceWrapper(path, ""));
            return;
        }
        // buildUploadImage writes the file to upload at the cache name; a null or missing result
        // skips the upload and adds no pair.
        File file = CacheUtils.buildUploadImage(new File(path), new File(filepath));
        if(file != null && file.exists())
        {
            EditorCompat.SourceBuilder builder = new EditorCompat.SourceBuilder(src, file);
            onPostingImage(builder, file);
        }
    }

    /**
     * 上传图片文件
     * @param builder
     * @param file
     */
    private void onPostingImage(EditorCompat.SourceBuilder builder, File file)
    {
        // Without a usable token, nothing is uploaded and no pair is added, so the reference stays
        // in the content.
        UploadToken create = UploadingCompat.onRequestingAccess(getApplicationContext());
        if (create != null && !create.isInvalid())
        {
            try
            {
                // The cache entry and the pair are written only if onStartUploading returns
                // without throwing; an exception is printed and the image is left unreplaced.
                UploadingCompat.onStartUploading(getApplicationContext(), create, file.getAbsolutePath(), builder.getUploadName());
                mRealmHelper.onCache(builder.getUrl(), builder.getReplaceData());
                replaces.add(new UploadingCompat.ReplaceWrapper(builder.getUrl(), builder.getReplaceData()));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * 替换图片内容
     * @param gnid
     */
    private void onReplacingImage(String gnid)
    {
        BaseNoteHelper helper = new BaseNoteHelper(getApplicationContext());
        Note theNote = helper.getNoteRealm().onQueryByGnid(gnid);
        if(theNote != null)
        {
            String content = theNote.getContent();
            for(UploadingCompat.ReplaceWrapper wrapper : replaces)
            {
                //convert url query symbol
                content = content.replaceAll("&amp;", "&");

                if(LoggerUtils.isDebug())
                    LoggerUtils.debug("onReplacingImage : " + wrapper.getKey() + " to " + wrapper.getValue());
                //do not use regex,we don not known what chars are behide this sympol.
                content = content.replace(wrapper.getKey(), wrapper.getValue());
            }

            // The content is saved even when no pair applied, and the sync is sent only when both
            // image and audio sources report empty.
            helper.getNoteRealm().onModifyImage(theNote, content);
            List<Image> images = JSON.parseArray(theNote.getImagelist(), Image.class);
            if(EditorCompat.isSourceEmpty(images) && EditorCompat.isSourceAudioEmpty(images))
            {
                // Queried again so the sync carries the content that onModifyImage just stored.
                theNote = helper.getNoteRealm().onQueryByGnid(gnid);
                onReplacingFinish(helper, theNote);
            }
        }
    }

    /**
     * 如果图片已上传完毕,发起一次同步
     * @param helper
     * @param theNote
     */
    private void onReplacingFinish(BaseNoteHelper helper, Note theNote)
    {
        List<ValueNote> list = new ArrayList<>();
        // The request body is a one-element JSON array holding this note's sync value.
        list.add(theNote.getSyncValue());
        String data = JSON.toJSONString(list);
        if(LoggerUtils.isDebug())
            LoggerUtils.debug(data);

        // Marks the gnid as syncing; onFinish in the callback clears it for the same gnid.
        UploadingCompat.onNoteSyncing(compare.gnid);
        // The answer may come after the next intent has set compare, so it keeps this note's.
        final EditorCompat.PushingCompare pushed = compare;
        FunpinRequestCallback req = new FunpinRequestCallback("upload image service")
        {
            @Override
            protected void onSuccess(JSONObject json)
            {
                super.onSuccess(json);
                BaseBean base = JSON.parseObject(json.toJSONString(), BaseBean.class);
                // Only a success status updates the local note with the captured compare; any
                // other status leaves the note as it is, after super.onSuccess has handled the
                // forbidden case.
                if(ConstantParam.STATUS_SUCCESS == base.getStatus())
                {
                    BaseNoteHelper helper = new BaseNoteHelper(getApplicationContext());
                    helper.getNoteRealm().onUpdateToNetById(pushed);
                }
            }

            @Override
            public void onFinish()
            {
                UploadingCompat.onNoteFinished(pushed.gnid);
            }
        };

        // Add channel 1 posts to the insert endpoint; any other value posts to update.
        if(theNote.getAddChannel() == 1)
            helper.onPushingRequest(null, ConstantNet.NOTE_INSERT, data, req);
        else
            helper.onPushingRequest(null, ConstantNet.NOTE_UPDATE, data, req);
    }
}
