/*
 * Holds the file host and the image and audio URL regexes as mutable statics that CharUtils reads.
 * onUpdate applies a new config and also stores it as JSON in a private preferences file. onInit,
 * run at startup, loads that stored JSON through onRequire and applies it again. Until either
 * runs, or when the stored domain is empty, the defaults stay.
 */
package com.nortator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * 参数工具类
 *
 */

public class ConfigUtils {

    public static String COMPILE_AUDIO = "(https|http)://img\\.files\\.example/[0-9a-z]{32}\\.mp3";

    public static String COMPILE_IMAGE = "(https|http)://img\\.files\\.example/[0-9a-z]{32}_W[0-9]{1,4}_H[0-9]{1,4}_G(0|1)";

    public static String HOST_FILE = "http://img.files.example/";

    public static void onInit(Context mContext) {
        DataConfig config = onRequire(mContext);
        if (config == null || TextUtils.isEmpty(config.img_cdn_domain)) return;
        HOST_FILE = String.format("http://%s/", config.img_cdn_domain);
        // Dots are escaped so they match only a literal dot in the regex: "a.b" becomes "a\.b".
        String tmp = config.img_cdn_domain.replaceAll("\\.", "\\\\.");
        COMPILE_AUDIO = "(https|http)://" + tmp + "/[0-9a-z]{32}\\.mp3";
        COMPILE_IMAGE = "(https|http)://" + tmp + "/[0-9a-z]{32}_W[0-9]{1,4}_H[0-9]{1,4}_G(0|1)";
    }

    public static void onUpdate(Context mContext, DataConfig config) {
        if (config == null) return;
        if (!TextUtils.isEmpty(config.img_cdn_domain)) {
            HOST_FILE = String.format("http://%s/", config.img_cdn_domain);
            String tmp = config.img_cdn_domain.replaceAll("\\.", "\\\\.");
            COMPILE_AUDIO = "(https|http)://" + tmp + "/[0-9a-z]{32}\\.mp3";
            COMPILE_IMAGE = "(https|http)://" + tmp + "/[0-9a-z]{32}_W[0-9]{1,4}_H[0-9]{1,4}_G(0|1)";
        }
        // The JSON is stored even when img_cdn_domain is empty; only the statics keep their values
        // then.
        SharedPreferences preferences = mContext.getSharedPreferences("Funpin_Config", Activity.MODE_PRIVATE);
        preferences.edit().putString("config_data", JSON.toJSONString(config)).apply();
    }

    public static DataConfig onRequire(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("Funpin_Config", Activity.MODE_PRIVATE);
        String value = preferences.getString("config_data", null);
        // An absent or empty entry gives null, which onInit treats as nothing to apply.
        if (!TextUtils.isEmpty(value))
            return JSON.parseObject(value, ConfigUtils.DataConfig.class);
        return null;
    }

    public static class DataConfig {
        public String img_cdn_domain;//OSS域名
    }
}
