/*
 * Reads and writes flags, counters, tokens, the profile JSON and sizes in one private preferences
 * file. Writes use apply(), so they persist in the background while later reads in the process see
 * them at once. isFirstEnter and haveTextShared clear their flag as they read it, so only one call
 * sees true. onClearShared resets only the profile, deadline and tag version.
 */
package com.nortator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nortator.foundation.R;

/**
 * PreferenceUtils 键值工具类
 */

public class PreferenceUtils {

    private final static String PREFERENCE_FUNPIN = "preference_cache_funpin";

    /*-----------是否首次启动APP-----------*/

    public static boolean isFirstEnter(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        // Only the first call gets true; it also flips the flag and records the time of first
        // launch.
        boolean isFirst = preferences.getBoolean("key_first_enter", true);
        if (isFirst) {
            long currentTime = System.currentTimeMillis();
            preferences.edit().putBoolean("key_first_enter", false).putLong("key_first_enter_time", currentTime).apply();
        }
        return isFirst;
    }

    /*-----------是否首次创建笔记-----------*/

    public static boolean isFirstInserted(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        // Defaults to false and turns true once haveFirstInsert runs, so true means a note was
        // created.
        return preferences.getBoolean("key_first_insert", false);
    }

    public static void haveFirstInsert(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        preferences.edit().putBoolean("key_first_insert", true).apply();
    }

    /*-----------是否首次提示滑动笔记-----------*/

    public static boolean isFirstSlideNeeded(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        // Defaults to true until haveFirstSlide stores false.
        return preferences.getBoolean("key_first_slide", true);
    }

    public static void haveFirstSlide(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        preferences.edit().putBoolean("key_first_slide", false).apply();
    }

    /*-----------已经提示滑动笔记的次数-----------*/

    public static int getSlideTimes(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        return preferences.getInt("key_times_slide", 0);
    }

    public static void setSlideTimes(Context mContext, int times) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        preferences.edit().putInt("key_times_slide", times).apply();
    }

    /*-----------是否首次触碰录音按钮-----------*/

    public static int getTouchedTimes(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        // -1 means no value was ever stored.
        return preferences.getInt("key_first_touch", -1);
    }

    public static void setTouchedTimes(Context mContext, int touched) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        preferences.edit().putInt("key_first_touch", touched).apply();
    }

    /*-----------TOKEN-----------*/

    public static void setTempToken(Context mContext, String temp, String access) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        // Arguments come as (temp, access), while getTempToken returns them in the order [temp,
        // access].
        preferences.edit().putString("key_token_access", access).putString("key_token_temp", temp).apply();
    }

    public static String[] getTempToken(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        String[] token = new String[2];
        // Either entry is null when nothing was stored.
        token[0] = preferences.getString("key_token_temp", null);
        token[1] = preferences.getString("key_token_access", null);
        return token;
    }

    /*-----------用户信息-----------*/

    public static void setUserInfo(Context mContext, String profile) {
        // A null context is ignored, as in getUserInfo, which then returns null.
        if (mContext == null) return;
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        preferences.edit().putString("key_profile_info", profile).apply();
    }

    public static <T> T getUserInfo(Context mContext, Class<T> tClass) {
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
            String profile = preferences.getString("key_profile_info", null);
            if (!TextUtils.isEmpty(profile)) {
                // The stored string is parsed with fastjson into tClass; an empty value, as left
                // by onClearShared, gives null instead.
                return JSON.parseObject(profile, tClass);
            }
        }
        return null;
    }

    /*-----------笔记读写截止日期-----------*/

    public static void setNoteDeadline(Context mContext, int deadline) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        preferences.edit().putInt("key_note_deadline", deadline).apply();
    }

    public static int getNoteDeadline(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        // Defaults to 0, the value onClearShared also writes back.
        return preferences.getInt("key_note_deadline", 0);
    }

    /*-----------标签列表当前版本-----------*/

    public static void setTagVersion(Context mContext, int deadline) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        preferences.edit().putInt("key_tag_version", deadline).apply();
    }

    public static int getTagVersion(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        return preferences.getInt("key_tag_version", 0);
    }

    /*--------键盘高度-----------*/

    public static int getSoftInputHeight(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        // Without a stored height, the default comes from a dimension resource in pixels.
        return preferences.getInt("key_soft_input_height", mContext.getResources().getDimensionPixelOffset(R.dimen.soft_input_default));
    }

    public static void setSoftInputHeight(Context mContext, int height) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        preferences.edit().putInt("key_soft_input_height", height).apply();
    }

    /*--------分享随心记忆-----------*/

    public static boolean haveTextShared(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        // The flag set by onTextShared is cleared on the read that finds it, so it reports one
        // share only once.
        boolean have = preferences.getBoolean("key_share_have", false);
        if (have)
            preferences.edit().putBoolean("key_share_have", false).apply();
        return have;
    }

    public static void onTextShared(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        preferences.edit().putBoolean("key_share_have", true).apply();
    }

    /*-----------清理所有缓存-----------*/

    public static void onClearShared(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FUNPIN, Activity.MODE_PRIVATE);
        // Other keys, such as the first-launch flag, tokens, slide and touch counts and the
        // keyboard height, stay untouched.
        preferences.edit().putString("key_profile_info", "")
                .putInt("key_note_deadline", 0)
                .putInt("key_tag_version", 0)
                .apply();
    }

}
