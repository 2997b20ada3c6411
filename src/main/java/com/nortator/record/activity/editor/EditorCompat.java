/*
 * Prepares a note's media for upload and decides which notes are ready to sync. SourceBuilder and
 * AudioBuilder derive two things from a local file: the upload name and the replacement text that
 * points at ConfigUtils.HOST_FILE. The isSource methods scan a note's media list for entries whose
 * URL is not yet an uploaded one, and the variants that take a Context also start upload services
 * for them. onPickNotes runs these checks over query results and serialises only the notes with
 * nothing left to upload.
 */
package com.nortator.record.activity.editor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nortator.record.database.models.Image;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.values.ValueNote;
import com.nortator.record.service.UploadAudioService;
import com.nortator.record.service.UploadImageService;
import com.nortator.record.service.UploadingCompat;
import com.nortator.utils.CharUtils;
import com.nortator.utils.ConfigUtils;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditorCompat {

    public static final String MODE_IMAGE = "1";
    public static final String MODE_AUDIO = "2";
    public static final String MODE_VIDEO = "3";

    public static final String TYPE_PNG = "image/png";
    public static final String TYPE_WEBP = "image/webp";
    public static final String TYPE_JPEG = "image/jpeg";
    public static final String TYPE_GIF = "image/gif";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_VIDEO = "video";

    public static class SourceBuilder {
        private String url;
        private String uploadName;
        private String replaceData;

        /**
         * url is kept as given, while dimensions and size are read from the file from. url is
         * assigned before generateName because generateName hashes it.
         */
        public SourceBuilder(String url, File from) {
            this.url = url;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, so width and height are filled without allocating
            // pixels. If the file cannot be decoded they stay at -1, and that value goes into the
            // name and attributes.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(from.getAbsolutePath(), options);
            uploadName = generateName(options, from.length());
            StringBuilder builder = new StringBuilder();
            // The text opens with the hosted file address and ends on the data-type value without
            // a closing quote, so the surrounding markup must supply the outer quotes.
            builder.append(ConfigUtils.HOST_FILE)
                    .append(uploadName)
                    .append("\" _src=\"").append(url)
                    .append("\" data-width=\"").append(options.outWidth)
                    .append("\" data-height=\"").append(options.outHeight)
                    .append("\" data-size = \"").append(from.length());
            onBuilding(builder, url);
            replaceData = builder.toString();
        }

        /**
         * url is the path of from, while dimensions, size and type come from target. Here _src
         * also points at the hosted file rather than the local one.
         */
        public SourceBuilder(File from, File target) {
            this.url = from.getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(target.getAbsolutePath(), options);
            uploadName = generateName(options, target.length());
            StringBuilder builder = new StringBuilder();
            builder.append(ConfigUtils.HOST_FILE)
                    .append(uploadName)
                    .append("\" _src= \"").append(ConfigUtils.HOST_FILE).append(uploadName)
                    .append("\" data-width = \"").append(options.outWidth)
                    .append("\" data-height = \"").append(options.outHeight)
                    .append("\" data-size = \"").append(target.length());
            onBuilding(builder, target.getAbsolutePath());
            replaceData = builder.toString();
        }

        private void onBuilding(StringBuilder builder, String path) {
            builder.append("\" data-type = \"")
                    .append(generateType(path));
        }

        /**
         * For example, a 640 by 480 image at a url without ".gif" gives md5(url + "_" + size)
         * followed by "_W640_H480_G0". The same url with a different file size hashes differently.
         */
        private String generateName(BitmapFactory.Options options, long length) {
            StringBuilder builder = new StringBuilder();
            builder.append(CharUtils.md5(url + "_" + length))
                    .append("_W")
                    .append(options.outWidth)
                    .append("_H")
                    .append(options.outHeight)
                    .append("_G")
                    .append(url.contains(".gif") ? 1 : 0);
            return builder.toString();
        }

        public String getUrl() {
            return url;
        }

        public String getUploadName() {
            return uploadName;
        }

        public String getReplaceData() {
            return replaceData;
        }
    }

    public static class AudioBuilder {
        private String url;
        private String uploadName;
        private String replaceData;

        public AudioBuilder(File file) {
            this.url = file.getAbsolutePath();
            // The name depends only on the absolute path, so the same path always gives the same
            // upload name.
            uploadName = CharUtils.md5(url) + ".mp3";
            replaceData = ConfigUtils.HOST_FILE + uploadName;
        }

        public String getUrl() {
            return url;
        }

        public String getUploadName() {
            return uploadName;
        }

        public String getReplaceData() {
            return replaceData;
        }
    }

    public static class PushingCompare {
        public String gnid;
        public int sortby;

        public PushingCompare(String gnid, int sortby) {
            this.sortby = sortby;
            this.gnid = gnid;
        }
    }

    /**
     * 验证当前剩余图片是否全部经过了网络线上更新
     *
     * @return 全部更新过了，则返回 TRUE，否则表示没有更新完成
     */
    public static boolean isSourceEmpty(List<Image> list) {
        // A null or empty list counts as fully uploaded. Only MODE_IMAGE entries with a non-empty
        // URL that is not an OSS image block the result; audio and video entries are ignored.
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                String type = list.get(i).getType();
                String url = list.get(i).getUrl();
                if (MODE_IMAGE.equals(generateMode(type)) && !TextUtils.isEmpty(url) && !CharUtils.isOssImage(url)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isSourceImageEmpty(Context context, String gnid, List<Image> images) {
        if (images != null && !images.isEmpty()) {
            List<String> pathToUploading = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                String type = images.get(i).getType();
                String url = images.get(i).getUrl();
                // Unlike isSourceEmpty, this collects every pending URL before returning, so a
                // single upload request covers all of them.
                if (MODE_IMAGE.equals(generateMode(type)) && !TextUtils.isEmpty(url) && !CharUtils.isOssImage(url)) {
                    pathToUploading.add(url);
                }
            }
            if (!pathToUploading.isEmpty()) {
                UploadImageService.onUploadingNote(context, pathToUploading, gnid);
                return false;
            }
        }
        return true;
    }

    public static boolean isSourceAudioEmpty(Context context, String gnid, List<Image> images) {
        if (images != null && !images.isEmpty()) {
            List<String> pathToUploading = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                String type = images.get(i).getType();
                String url = images.get(i).getUrl();
                // Same scan as the image variant, but for MODE_AUDIO entries, checked with
                // isOssAudio and sent to UploadAudioService.
                if (MODE_AUDIO.equals(generateMode(type)) && !TextUtils.isEmpty(url) && !CharUtils.isOssAudio(url)) {
                    pathToUploading.add(url);
                }
            }
            if (!pathToUploading.isEmpty()) {
                UploadAudioService.onUploadingNote(context, pathToUploading, gnid);
                return false;
            }
        }
        return true;
    }

    /**
     * The list must not be null, because this overload has no null check. It also starts no
     * upload.
     */
    public static boolean isSourceAudioEmpty(List<Image> images) {
        for (int i = 0; i < images.size(); i++) {
            String type = images.get(i).getType();
            String url = images.get(i).getUrl();
            if (MODE_AUDIO.equals(generateMode(type)) && !TextUtils.isEmpty(url) && !CharUtils.isOssAudio(url)) {
                return false;
            }
        }
        return true;
    }

    public static String onPickNotes(Context context, RealmResults<Note> realmResults, List<PushingCompare> basicMap) {
        List<ValueNote> syncValues = new ArrayList<>();
        for (int i = 0; i < realmResults.size(); i++) {
            Note note = realmResults.get(i);
            String gnid = note.getGnid();
            // The media list is stored on the note as a JSON string and parsed here. A null result
            // is treated as no media by the checks below.
            List<Image> images = JSON.parseArray(note.getImagelist(), Image.class);

            boolean isImageEmpty = EditorCompat.isSourceImageEmpty(context, gnid, images);
            // Because of the &&, the audio check and its upload run only when no image is pending.
            // A note with both kinds waiting therefore starts only the image upload on this pass.
            boolean isAudioEmpty = isImageEmpty && EditorCompat.isSourceAudioEmpty(context, gnid, images);
            //没有图片更新才能标记为确定准备同步
            if (isImageEmpty && isAudioEmpty) {
                basicMap.add(new PushingCompare(gnid, note.getSortby()));
                UploadingCompat.onNoteSyncing(note.getGnid());
                syncValues.add(note.getSyncValue());
            }
        }
        // basicMap is filled as a side effect, and the returned JSON array of sync values is null
        // when no note was ready.
        return syncValues.isEmpty() ? null : JSON.toJSONString(syncValues);
    }

    public static String generateType(String path) {
        // contains is used rather than a suffix test, so the order of checks decides: "a.gif.png"
        // gives TYPE_PNG. A path with none of these markers is treated as JPEG.
        if (path.contains(".mp3") || path.contains(".pcm")) {
            return TYPE_AUDIO;
        }
        if (path.contains(".png")) {
            return TYPE_PNG;
        }
        if (path.contains(".gif")) {
            return TYPE_GIF;
        }
        if (path.contains(".webp")) {
            return TYPE_WEBP;
        }
        return TYPE_JPEG;
    }

    /**
     * Null and every image MIME type fall through to MODE_IMAGE; only the exact strings "audio"
     * and "video" map elsewhere.
     */
    public static String generateMode(String type) {
        if (TYPE_AUDIO.equals(type)) {
            return MODE_AUDIO;
        }
        if (TYPE_VIDEO.equals(type)) {
            return MODE_VIDEO;
        }
        return MODE_IMAGE;
    }

    /**
     * Tag and attribute names used in the editor's HTML media markup. IMG_FROM, IMG_WIDTH,
     * IMG_HEIGHT, IMG_SIZE and IMG_TYPE match the attributes that SourceBuilder writes.
     */
    public static final String IMG = "img";
    public static final String AUDIO = "a";
    public static final String IMG_SRC = "src";
    public static final String IMG_DURATION = "data-duration";
    public static final String IMG_FROM = "_src";
    public static final String IMG_WIDTH = "data-width";
    public static final String IMG_HEIGHT = "data-height";
    public static final String IMG_SIZE = "data-size";
    public static final String IMG_TYPE = "data-type";
    public static final String IMG_MEDIA = "data-media";
}
