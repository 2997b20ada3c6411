/*
 * Holds the search list's adapter and a vertical LinearLayoutManager. It runs the local keyword
 * search against the note realm and the paged online search, sent as an HTTP GET. Both searches
 * feed the same adapter. The edit methods keep the adapter list and the realm in step, and each
 * one tells the adapter to redraw.
 */
package com.nortator.record.activity.search;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.foundation.listener.RefreshingCallback;
import com.nortator.record.beans.home.HomeNote;
import com.nortator.record.common.CommonNoteHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchHelper extends CommonNoteHelper {

    private SearchAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;

    public SearchHelper(Activity context) {
        super(context);
        mAdapter = new SearchAdapter(context);
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    @Override
    public SearchAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    public void onRemove(int position) {
        // The adapter position is converted with getItemPosition before removing from the data
        // list; the removed note is then deleted from the realm.
        Note note = mAdapter.getAdapterData().remove(mAdapter.getItemPosition(position));
        mAdapter.notifyDataSetChanged();
        getNoteRealm().onRemove(note);
    }

    public void onRemove(Note note) {
        // List.remove(Object) drops the first equal note; if none is shown the list stays as is,
        // but the realm removal still runs.
        mAdapter.getAdapterData().remove(note);
        mAdapter.notifyDataSetChanged();
        getNoteRealm().onRemove(note);
    }

    public void onModifyPublic(int position, int value) {
        Note note = mAdapter.getItem(position);
        // Stores the new publicity value, then redraws only that row.
        getNoteRealm().onModifyPublyc(note, value);
        mAdapter.notifyItemChanged(position);
    }

    public void onModifyContent(int position, Note note) {
        // Swaps the note in place at the data index (position minus header rows, which is 0 here),
        // keeping the list order.
        getAdapter().getAdapterData().remove(position - getAdapter().getHeaderCount());
        getAdapter().getAdapterData().add(position - getAdapter().getHeaderCount(), note);
        getAdapter().notifyItemChanged(position);
    }

    public boolean onSearching(){
        // Stays true when the key is empty or nothing matched. A non-empty key always replaces the
        // adapter data, even with an empty or null result.
        boolean empty = true;
        if(!TextUtils.isEmpty(mAdapter.getSearchKey())) {
            List<Note> notes =  getNoteRealm().searchNote(mAdapter.getSearchKey());
            mAdapter.setupData(notes);
            if(notes != null && !notes.isEmpty()) {
                empty = false;
            }
        }
        return empty;
    }

    public void onSearchMore(HttpCycleContext cycle, String keyword, final int sortby, final RefreshingCallback callback) {
        RequestParams params = getBaseParams(cycle);
        params.addFormDataPart("keywords", keyword);
        // The sortby of the last shown note is sent as the offset; ROWS sets the page size.
        params.addFormDataPart("offset", sortby);
        params.addFormDataPart("ROWS", ConstantParam.PAGE_COUNT);
        HttpRequest.get(ConstantNet.NOTE_SEARCH, params, new FunpinRequestCallback("on search more") {
            @Override
            protected void onSuccess(JSONObject json) {
                super.onSuccess(json);
                List<Note> datas = new ArrayList<Note>();
                if (ConstantParam.STATUS_SUCCESS == json.getIntValue("status")) {
                    HomeNote bean = JSON.parseObject(json.getString("data"), HomeNote.class);
                    if (bean.list != null && !bean.list.isEmpty()) {
                        for (Note note : bean.list) {
                            // Skips removed notes and keeps only those with sortby strictly below
                            // the requested offset; an offset of 0 asks from the newest on.
                            if (note.getNoteRemoved() == 0) {
                                // e.g. with an offset of 120, a note with sortby 119 is kept and
                                // one with 120 is dropped.
                                if (sortby <= 0 || note.getSortby() < sortby) {
                                    datas.add(note);
                                }
                            }
                        }

                        // Notes already in the list are removed first, so loading counts as
                        // finished when nothing new arrives, even if the server sent notes.
                        List<Note> picks = mAdapter.picksNotes(datas);
                        mAdapter.insertData(picks);
                        callback.onLoadingFinish(picks.isEmpty());
                        // Returns so the fallback call below is not reached as well.
                        return;
                    }
                }
                // Reached on a non-success status or an empty page; datas is always empty here, so
                // loading is reported finished.
                callback.onLoadingFinish(datas.isEmpty());
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed request also ends loading, so the caller stops offering more results.
                callback.onLoadingFinish(true);
            }
        });
    }
}
