/*
 * Fetches upload credentials for Alibaba Cloud OSS, caches them, and uploads one local file with
 * them; it also keeps a static record of note ids that are being synced. onRequestingAccess first
 * tries the credentials cached in SharedPreferences, and it goes to the network only when that
 * cache is more than four minutes old or empty. A fetched response body is stored raw with a
 * timestamp and parsed into UploadToken, which the caller then passes to onStartUploading. The
 * sync map is shared static state: callers mark a note with onNoteSyncing, clear it with
 * onNoteFinished and test it with isNoteSyncing.
 */
package com.nortator.record.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.network.ConstantNet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UploadingCompat {

    private static final String SHARED_OSS_TOKEN = "shared_preferecne_token";
    private static final String OSS_END_POINT = System.getProperty("funpin.oss", "https://oss-cn-hangzhou.aliyuncs.com");
    /**
     * Keyed by note id; only the presence of a key matters, because the value is always the same
     * marker.
     */
    public static Map<String, String> mSyncMap = new HashMap<String, String>();

    public static void onNoteSyncing(String gnid) {
        mSyncMap.put(gnid, "exist");
    }

    public static void onNoteFinished(String gnid) {
        mSyncMap.remove(gnid);
    }

    public static boolean isNoteSyncing(String gnid) {
        return mSyncMap.containsKey(gnid);
    }

    /**
     * Makes a blocking HTTP call when the cache misses, so it must run off the main thread.
     * Returns null when the response is not successful or an IOException occurs.
     */
    public static UploadToken onRequestingAccess(Context context) {
        UploadToken token = onParseCache(context);
        if (token == null) {
            // The query string is built as did=<fixed value>&token=<current member token>,
            // appended to the auth URL.
            StringBuffer buffer = new StringBuffer(ConstantNet.ALIYUN_CDN_AUTH);
            buffer.append("did");
            buffer.append("=");
            buffer.append("ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
            buffer.append("&");
            buffer.append("token");
            buffer.append("=");
            buffer.append(MemberManager.getToken());
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(buffer.toString()).get().build();
            Call call = client.newCall(request);
            Response response;
            try {
                response = call.execute();
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    // The raw JSON is cached before parsing, so onParseCache parses it again on
                    // each read.
                    onCacheToken(context, data);
                    token = JSON.parseObject(data, UploadToken.class);
                    return token;
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            token = null;
        }
        return token;
    }

    /**
     * Mode 0 is MODE_PRIVATE. apply() writes asynchronously, so the cache may not be on disk when
     * this returns.
     */
    private static void onCacheToken(Context context, String value) {
        SharedPreferences cache = context.getSharedPreferences(SHARED_OSS_TOKEN, 0);
        cache.edit().putLong("shared_oss_timestamp", System.currentTimeMillis())
                .putString("shared_oss_cache", value)
                .apply();
    }

    private static UploadToken onParseCache(Context context) {
        SharedPreferences cache = context.getSharedPreferences(SHARED_OSS_TOKEN, 0);
        long timestamp = cache.getLong("shared_oss_timestamp", 0);
        long interval = System.currentTimeMillis() - timestamp;
        UploadToken token = null;
        // Fresh means 240000 ms or less. For example, a token stored 200000 ms ago is reused,
        // while one stored 250000 ms ago gives null. When nothing was ever stored, the timestamp
        // defaults to 0, so the interval is huge and this also gives null.
        if (interval <= 60000 * 4) {
            String object = cache.getString("shared_oss_cache", null);
            if (!TextUtils.isEmpty(object)) {
                token = JSON.parseObject(object, UploadToken.class);
            }
        }
        return token;
    }

    /**
     * Uploads the local file at path as object key cover into a fixed bucket. The endpoint comes
     * from a system property, with the Hangzhou endpoint as default. The put is synchronous, and
     * OSS errors are thrown to the caller.
     */
    public static void onStartUploading(Context context, UploadToken token, String path, String cover)
            throws ClientException, ServiceException {
        OSS oss = new OSSClient(context, OSS_END_POINT, token);
        PutObjectRequest request;
        request = new PutObjectRequest("okay-pic", cover, path);
        oss.putObject(request);
    }

    /**
     * Immutable key/value pair.
     */
    public static class ReplaceWrapper {

        private String value;
        private String key;

        public ReplaceWrapper(String key, String value) {
            this.value = value;
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

}
