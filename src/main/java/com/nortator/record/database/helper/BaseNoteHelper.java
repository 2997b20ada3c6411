/*
 * Pushes locally changed notes to the server and marks them as synced when the server replies with
 * success. onPushingNote starts three independent requests, for notes queued as adds, removals and
 * updates, in that order. Each request reads its queue through NoteRealmHelper, serializes it with
 * EditorCompat.onPickNotes and posts it with the member token through onPushingRequest. The
 * requests are asynchronous, so their replies can arrive in any order. The NoteRealmHelper built
 * in the constructor is shared by all three paths and is switched through onMemberLogin.
 */
package com.nortator.record.database.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.record.activity.editor.EditorCompat;
import com.nortator.record.beans.BaseBean;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.models.Note;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.record.service.UploadingCompat;
import com.nortator.utils.LoggerUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记
 * 相关网络的封装
 *
 */
public class BaseNoteHelper {

    /**
     * Shared by every push path, both to read the queues and to mark the results.
     */
    private NoteRealmHelper mNoteRealm;

    public BaseNoteHelper(Context context) {
        mNoteRealm = new NoteRealmHelper(context);
    }

    /**
     * @return Base Note Realm helper
     */
    public NoteRealmHelper getNoteRealm() {
        return mNoteRealm;
    }

    /**
     * 登入时切换用户Realm
     */
    public void onMemberLogin(boolean login) {
        // A logged-out member passes null instead of a user ID when the realm is chosen.
        mNoteRealm.onInitializeRealm(login ? MemberManager.getUserID() : null);
    }

    /**
     * The Final Interface for Pushing Note Requests
     */
    public void onPushingRequest(HttpCycleContext cycle, String url, String notes, FunpinRequestCallback callback) {
        // Sends the serialized notes as the notelist form field alongside the base params, and the
        // callback receives the reply.
        RequestParams params = getBaseParams(cycle);
        params.addFormDataPart("notelist", notes);
        HttpRequest.post(url, params, callback);
    }

    /**
     * 同步Note
     */
    public void onPushingNote(Context context, HttpCycleContext cycle) {
        // Each call returns once its request is posted, so the three uploads overlap and none of
        // them waits for another.
        onPushingAdd(context, cycle);
        onPushingRemove(context, cycle);
        onPushingUpdate(context, cycle);
    }

    /**
     *
     * 删除
     *
     */
    private void onPushingRemove(Context context, HttpCycleContext cycle) {
        // Nothing is queried or sent unless MemberManager reports a valid member.
        if (MemberManager.isMemberAvalid()) {
            RealmResults<Note> notes = mNoteRealm.queryLocal(FunpinColumn.REMOVE_CHANNEL);
            // The same list is handed to onPickNotes, then given to onUpdateToNet on success and
            // walked in onFinish, so it ties the reply to the notes that were sent.
            List<EditorCompat.PushingCompare> compares = new ArrayList<>();
            String array = EditorCompat.onPickNotes(context, notes, compares);
            if (LoggerUtils.isDebug()) {
                LoggerUtils.debug("on Pushing Remove : " + array);
            }
            // An empty serialization means nothing is queued, so no request is made and onFinish
            // never runs for it.
            if (!TextUtils.isEmpty(array)) {
                // Removals are posted to the NOTE_UPDATE endpoint, the same one edits use; only
                // the channel marked on success is different.
                onPushingRequest(cycle, ConstantNet.NOTE_UPDATE, array, new FunpinRequestCallback("on pushing remove") {

                    @Override
                    protected void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        BaseBean base = JSON.parseObject(response.toString(), BaseBean.class);
                        // Notes are marked as synced only when the reply status equals
                        // STATUS_SUCCESS; otherwise nothing is written back here.
                        if (ConstantParam.STATUS_SUCCESS == base.getStatus()) {
                            mNoteRealm.onUpdateToNet(FunpinColumn.REMOVE_CHANNEL, compares);
                        }
                    }

                    @Override
                    public void onFinish() {
                        for (EditorCompat.PushingCompare compare : compares) {
                            UploadingCompat.onNoteFinished(compare.gnid);
                        }
                    }
                });
            }
        }
    }

    /**
     *
     * 更新
     *
     */
    private void onPushingUpdate(Context context, HttpCycleContext cycle) {
        if (MemberManager.isMemberAvalid()) {
            RealmResults<Note> notes = mNoteRealm.queryLocal(FunpinColumn.UPDATE_CHANNEL);
            List<EditorCompat.PushingCompare> compares = new ArrayList<>();
            String array = EditorCompat.onPickNotes(context, notes, compares);
            if (LoggerUtils.isDebug()) {
                LoggerUtils.debug("on Pushing Update : " + array);
            }
            if (!TextUtils.isEmpty(array)) {
                // Edits use the same endpoint as removals and differ only in the channel passed to
                // onUpdateToNet.
                onPushingRequest(cycle, ConstantNet.NOTE_UPDATE, array, new FunpinRequestCallback("on pushing update") {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        BaseBean base = JSON.parseObject(response.toJSONString(), BaseBean.class);
                        if (ConstantParam.STATUS_SUCCESS == base.getStatus()) {
                            mNoteRealm.onUpdateToNet(FunpinColumn.UPDATE_CHANNEL, compares);
                        }
                    }

                    @Override
                    public void onFinish() {
                        for (EditorCompat.PushingCompare compare : compares) {
                            UploadingCompat.onNoteFinished(compare.gnid);
                        }
                    }
                });
            }
        }
    }

    /**
     *
     * 新增
     *
     */
    private void onPushingAdd(Context context, HttpCycleContext cycle) {
        if (MemberManager.isMemberAvalid()) {
            RealmResults<Note> notes = mNoteRealm.queryLocal(FunpinColumn.ADD_CHANNEL);
            List<EditorCompat.PushingCompare> compares = new ArrayList<>();
            String array = EditorCompat.onPickNotes(context, notes, compares);
            if (LoggerUtils.isDebug()) {
                LoggerUtils.debug("on Pushing Add : " + array);
            }
            if (!TextUtils.isEmpty(array)) {
                // New notes are the only queue posted to NOTE_INSERT.
                onPushingRequest(cycle, ConstantNet.NOTE_INSERT, array, new FunpinRequestCallback("on pushing add") {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        BaseBean base = JSON.parseObject(response.toString(), BaseBean.class);
                        if (ConstantParam.STATUS_SUCCESS == base.getStatus()) {
                            mNoteRealm.onUpdateToNet(FunpinColumn.ADD_CHANNEL, compares);
                        }
                    }

                    @Override
                    public void onFinish() {
                        for (EditorCompat.PushingCompare compare : compares) {
                            UploadingCompat.onNoteFinished(compare.gnid);
                        }
                    }
                });
            }
        }
    }

    /**
     * 
     * @param callback the request cycle context
     * @return RequestParams
     */
    protected RequestParams getBaseParams(HttpCycleContext callback) {
        // Every push carries the current member token and a fixed did value, and the params are
        // bound to the cycle context passed in.
        RequestParams params = new RequestParams(callback);
        params.addFormDataPart("token", MemberManager.getToken());
        params.addFormDataPart("did", "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
        return params;
    }
}
