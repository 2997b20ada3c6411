/*
 * Uploads a note's recorded audio to OSS and rewrites the note's content so that local audio
 * references point at the uploaded copies. onUploadingNote packs the path list as JSON into an
 * intent, and onHandleIntent unpacks it. For each path it reuses a cached result or uploads the
 * MP3 with its PCM sibling, collecting source-to-target pairs in replaces. onReplacingAudio
 * applies those pairs to the stored content and, once nothing remains to upload, onReplacingFinish
 * pushes the note to the server.
 */
package com.nortator.record.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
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
import com.nortator.utils.LoggerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadAudioService extends IntentService
{
    private static final String EXTRA_LIST = "com.funpin.Extra.POST_LIST";
    private static final String EXTRA_GNID = "com.funpin.Extra.POST_GNID";
    private static final String OSS_END_POINT = System.getProperty("funpin.oss", "https://oss-cn-hangzhou.aliyuncs.com");

    //post suceess url list about to note content replace.
    private List<UploadingCompat.ReplaceWrapper> replaces;

    //database helper.
    private CacheRealmHelper mRealmHelper;

    //pushing note comparation.
    private EditorCompat.PushingCompare compare;

    public UploadAudioService(String name)
    {
        super(name);
    }

    /**
     * The platform instantiates the service through the no-argument constructor; the name only
     * labels the worker thread.
     */
    public UploadAudioService()
    {
        super(UploadAudioService.class.getSimpleName());
    }

    /**
     * 发起语音列表
     * @param context
     * @param list
     * @param gnid
     */
    public static void onUploadingNote(Context context, List<String> list, String gnid)
    {
        Intent uploadAudioMsg = new Intent(context, UploadAudioService.class);
        // The list travels as a JSON string extra and is parsed back with JSON.parseArray in
        // onHandleIntent.
        uploadAudioMsg.putExtra(EXTRA_LIST, JSON.toJSONString(list));
        uploadAudioMsg.putExtra(EXTRA_GNID, gnid);
        context.startService(uploadAudioMsg);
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
        // If the note no longer exists, the intent ends without touching the fields, so they may
        // still hold the previous intent's values.
        if(theNote != null)
        {
            replaces = new ArrayList<>();
            // Records gnid and the note's current sortby at the start, before any upload, for
            // onUpdateToNetById after a successful push.
            compare = new EditorCompat.PushingCompare(gnid, theNote.getSortby());
            mRealmHelper = new CacheRealmHelper(getApplicationContext());

            List<String> list = JSON.parseArray(json, String.class);
            for(String str : list)
            {
                onPostingPath(str);
            }
            onReplacingAudio(gnid);
        }

    }

    /**
     * 发起语音上传
     * @param path
     */
    private void onPostingPath(String path)
    {
        // A cached entry means the file was uploaded before, so its stored source and target pair
        // is reused without another upload.
        Caches cache = mRealmHelper.getCache(path);
        if(cache != null)
        {
            replaces.add(new UploadingCompat.ReplaceWrapper(cache.getSource(), cache.getTarget()));
            return;
        }
        File fileSrc = new File(path);
        // A missing file is skipped silently: no pair is added, so its reference stays unchanged
        // in the content.
        if(fileSrc.exists())
        {
            // The PCM file is expected beside the MP3 under the same name, so a path ending in
            // clip.mp3 gives clip.pcm; replace swaps every .mp3 in the path, not only the
            // extension.
            String pcmPath = path.replace(".mp3", ".pcm");
            EditorCompat.AudioBuilder audio = new EditorCompat.AudioBuilder(fileSrc);
            onPostingAudio(audio, fileSrc, new File(pcmPath));
        }
    }

    /**
     * 上传语音文件
     * @param audio
     * @param mp3
     * @param pcm
     */
    private void onPostingAudio(EditorCompat.AudioBuilder audio, File mp3, File pcm)
    {
        // If the token is null or missing any of its four fields, both uploads are skipped and no
        // pair is added for this path.
        UploadToken create = UploadingCompat.onRequestingAccess(getApplicationContext());
        if (create != null && !create.isInvalid())
        {
            OSS oss = new OSSClient(getApplicationContext(), OSS_END_POINT, create);
            // The PCM copy is stored under the upload name plus .pcm. If that upload fails, the
            // error is printed and the MP3 upload still goes ahead.
            PutObjectRequest putPcm = new PutObjectRequest("okay-pic", audio.getUploadName() + ".pcm", pcm.getAbsolutePath());
            try
            {
                oss.putObject(putPcm);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            PutObjectRequest putAmr = new PutObjectRequest("okay-pic", audio.getUploadName(), mp3.getAbsolutePath());
            try
            {
                // The cache entry and the replacement pair are recorded only after the MP3 upload
                // returns without throwing, so a failed upload leaves no cache entry for a later
                // intent to reuse.
                oss.putObject(putAmr);
                mRealmHelper.onCache(audio.getUrl(), audio.getReplaceData());
                replaces.add(new UploadingCompat.ReplaceWrapper(audio.getUrl(), audio.getReplaceData()));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * 替换语音内容
     * @param gnid
     */
    private void onReplacingAudio(String gnid)
    {
        // Reading the note again means the replacements start from the content stored now, after
        // the uploads.
        BaseNoteHelper helper = new BaseNoteHelper(getApplicationContext());
        Note theNote = helper.getNoteRealm().onQueryByGnid(gnid);
        if(theNote != null)
        {
            String content = theNote.getContent();
            // Pairs are applied in the order they were added; with no pairs, the content is saved
            // unchanged.
            for(UploadingCompat.ReplaceWrapper wrapper : replaces)
            {
                //do not use regex,we don not known what chars are behide this sympol.
                content = content.replace(wrapper.getKey(), wrapper.getValue());
                if(LoggerUtils.isDebug())
                    LoggerUtils.debug("onReplacingAudio : " + wrapper.getKey() + " to " + wrapper.getValue() + "\n" + content);
            }

            helper.getNoteRealm().onModifyImage(theNote, content);
            List<Image> images = JSON.parseArray(theNote.getImagelist(), Image.class);
            // Both checks must report no pending sources in the note's image list; otherwise this
            // intent sends no sync.
            if(EditorCompat.isSourceEmpty(images) && EditorCompat.isSourceAudioEmpty(images))
            {
                theNote = helper.getNoteRealm().onQueryByGnid(gnid);
                onReplacingFinish(helper, theNote);
            }
        }
    }

    /**
     * 如果语音已上传完毕,发起一次同步
     * @param helper
     * @param theNote
     */
    private void onReplacingFinish(BaseNoteHelper helper, Note theNote)
    {
        List<ValueNote> list = new ArrayList<>();
        list.add(theNote.getSyncValue());
        String data = JSON.toJSONString(list);
        if(LoggerUtils.isDebug())
            LoggerUtils.debug(data);

        // Marks the note as syncing before the request; onFinish clears it with onNoteFinished for
        // the same gnid.
        UploadingCompat.onNoteSyncing(compare.gnid);
        // The answer may come after the next intent has set compare, so it keeps this note's.
        final EditorCompat.PushingCompare pushed = compare;
        FunpinRequestCallback req = new FunpinRequestCallback("upload audio service")
        {
            @Override
            protected void onSuccess(JSONObject json)
            {
                super.onSuccess(json);
                BaseBean base = JSON.parseObject(json.toJSONString(), BaseBean.class);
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

        // An add channel of 1 sends the note as an insert; any other value sends an update, both
        // with the same callback.
        if(theNote.getAddChannel() == 1)
            helper.onPushingRequest(null, ConstantNet.NOTE_INSERT, data, req);
        else
            helper.onPushingRequest(null, ConstantNet.NOTE_UPDATE, data, req);
    }
}
