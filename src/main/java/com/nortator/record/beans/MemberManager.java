/*
 * Keeps the signed-in member in a static field. onInit loads it from the private preference file,
 * where it is stored as a JSON string under the key "data", and onSave writes it back the same
 * way. onInit must run before onSave or onLeave, since both dereference the static member, and the
 * getters return null until then. getMember reads the same stored JSON into a fresh object and
 * leaves the static one untouched.
 */
package com.nortator.record.beans;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nortator.utils.PreferenceUtils;

public class MemberManager {

    /**
     * Created only by onInit; later data is copied into this same object through onSet instead of
     * replacing it.
     */
    private static Member member;
    private static final String PREFERENCE_MEMBER = "preference_member";

    public static void onInit(Context context) {
        member = new Member();

        SharedPreferences shared = context.getSharedPreferences(PREFERENCE_MEMBER, Context.MODE_PRIVATE);
        String data = shared.getString("data", null);

        if (!TextUtils.isEmpty(data)) {
            Member cache = JSON.parseObject(data, Member.class);
            member.onSet(cache);
        }
    }

    /**
     * True only when the cached member has a non-empty uid.
     */
    public static boolean isMemberAvalid() {
        return !TextUtils.isEmpty(getUserID());
    }

    public static String getToken() {
        return member != null ? member.token : null;
    }

    public static String getUserID() {
        return member != null ? member.uid : null;
    }

    public static String getNickName() {
        return member != null ? member.nickname : null;
    }

    public static Member getMember(Context context) {
        Member member = new Member();
        SharedPreferences shared = context.getSharedPreferences(PREFERENCE_MEMBER, Context.MODE_PRIVATE);
        String data = shared.getString("data", null);
        if (!TextUtils.isEmpty(data)) {
            Member cache = JSON.parseObject(data, Member.class);
            member.onSet(cache);
        }
        return member;
    }

    public static void onLeave(Context context) {
        onSave(context, null);

        PreferenceUtils.onClearShared(context);
    }

    public static void onSave(Context context, Member data) {
        MemberManager.member.onSet(data);

        SharedPreferences shared = context.getSharedPreferences(PREFERENCE_MEMBER, Context.MODE_PRIVATE);
        shared.edit()
                .putString("data", JSON.toJSONString(MemberManager.member))
                .apply();
    }


}
