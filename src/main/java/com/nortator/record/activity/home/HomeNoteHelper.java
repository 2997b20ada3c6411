/*
 * Shows home-screen notes in a list, reading them from the local Realm store and from the server
 * and keeping the two in step. The filter in mGtid decides which query runs: an empty value reads
 * all notes, "no" reads untagged notes, "remove" reads removed notes, and any other value is used
 * as a tag id. A refresh asks the server for changes since a stored deadline, saves the tags and
 * notes it gets back, and then re-reads the local store. Loading more first pages through local
 * notes below the last shown sortby and only calls the server once they run out. The local readers
 * return true when nothing was found, and callers pass that to setLoadingFinish to mark the end of
 * the list.
 */
package com.nortator.record.activity.home;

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
import com.nortator.record.database.helper.BaseTransactionListener;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.utils.LoggerUtils;
import com.nortator.utils.PreferenceUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Information: Note helper of home action
 */

public class HomeNoteHelper extends CommonNoteHelper{

    /**
     * 显示的 note adapter
     */
    private HomeNoteAdapter mAdapter;

    /**
     * 线性管理器
     */
    private LinearLayoutManager mLinearManager;

    /**
     * 筛选: tag id
     */
    private String mGtid = "";

    /**
     * Builds the adapter and a vertical layout manager once; both getters below return these same
     * instances for the list view to bind.
     */
    public HomeNoteHelper(Activity context) {
        super(context);
        mAdapter = new HomeNoteAdapter((context));
        mLinearManager = new LinearLayoutManager(context);
        mLinearManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    @Override
    public HomeNoteAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return mLinearManager;
    }

    /**
     * Only stores the filter; the shown list is unchanged until one of the refresh or loading
     * methods runs again.
     */
    public void setSelectTag(String gtid) {
        mGtid = gtid;
    }

    /**
     *  执行刷新 note 列表
     */
    public void onRefreshAdapter(RefreshingCallback callback) {
        // Reads the local store synchronously with a minimum sortby of 1, so the callback is told
        // the refresh is over only after the adapter already holds the new data.
        mAdapter.setLoadingFinish(onRefreshAdapter(1), false);
        callback.onRefreshFinish();
    }

    /**
     * 从最大的 sortby 开始读取
     *
     * @return 是否未在本地读取到数据
     */
    public boolean onRefreshAdapter() {
        // Uses the lower sortby bound from generateMinSortby for the current filter; it is used
        // only when a stored deadline exists.
        return onRefreshAdapter(generateMinSortby(mGtid));
    }

    public boolean onRefreshAdapter(final int min) {

        RealmResults<Note> result;

        // Each branch picks a query by the filter; the removed branch ignores min and always
        // starts from 0.
        if (TextUtils.isEmpty(mGtid)) {
            result = getNoteRealm().queryNote(min);
            return onRefreshAdapter(result);
        } else if("no".equals(mGtid)) {
            result = getNoteRealm().queryNoteNoTag(min);
            return onRefreshAdapter(result);
        } else if("remove".equals(mGtid)) {
            result = getNoteRealm().queryRemoved(0);
            return onRefreshAdapter(result);
        } else {
            result = getNoteRealm().queryNoteByTag(mGtid, min);
            return onRefreshAdapter(result);
        }

    }

    /**
     * 刷新数据
     *
     * @param queryResult realm 数据库查询返回的结果集合
     * @return 结果集合是否为空
     */
    private boolean onRefreshAdapter(RealmResults<Note> queryResult) {

        // sortby 最大值的一组数据全部拉取完毕
        if (queryResult == null || queryResult.isEmpty()) {
            mAdapter.setupData(null);

            // 清空数据,返回未在本地数据库拉取到的标识
            return true;
        }

        // 最多显示 30 条
        if (queryResult.size() < 30) {
            mAdapter.setupData(queryResult);
        }else {
            ArrayList<Note> notes = new ArrayList<>();
            for (int i=0; i < 30; i++) {
                notes.add(queryResult.get(i));
            }
            mAdapter.setupData(notes);
        }

        // 设置了 data 数据
        return false;
    }

    /**
     * Takes the sortby of the last shown note as the page start, so the list must already hold at
     * least one note. The result only tells the callback whether local notes ran out; it does not
     * mark the adapter.
     */
    public void onLoadingAdapter(RefreshingCallback callback) {

        // 进行本地数据库读取
        int sortby = mAdapter.getLaster().getSortby();

        callback.onLoadingFinish(onLoadingAdapter(sortby, 1));
    }

    private boolean onLoadingAdapter(int sortby) {

        return onLoadingAdapter(sortby, generateMinSortby(mGtid));
    }

    /**
     * Same filter dispatch as the refresh path, but each query starts below the given sortby; for
     * removed notes only sortby is passed.
     */
    private boolean onLoadingAdapter(int sortby, int min) {

        RealmResults<Note> result;

        if (TextUtils.isEmpty(mGtid)) {
            result = getNoteRealm().queryNote(sortby, min);
            return onLoadingAdapter(result);
        } else if("no".equals(mGtid)) {
            result = getNoteRealm().queryNoteNoTag(sortby, min);
            return onLoadingAdapter(result);
        } else if("remove".equals(mGtid)) {
            result = getNoteRealm().queryRemoved(sortby);
            return onLoadingAdapter(result);
        } else {
            result = getNoteRealm().queryNoteByTag(mGtid, sortby, min);
            return onLoadingAdapter(result);
        }

    }

    /**
     * On an empty result the adapter is left as it is, unlike the refresh path which clears it;
     * pages are capped at 30 in the same way, but appended with insertData.
     */
    private boolean onLoadingAdapter(RealmResults<Note> queryResult) {

        if (queryResult == null || queryResult.isEmpty()) {
            return true;
        }

        if (queryResult.size() < 30) {
            mAdapter.insertData(queryResult);
        }else {
            ArrayList<Note> notes = new ArrayList<>();
            for (int i=0; i < 30; i++) {
                notes.add(queryResult.get(i));
            }
            mAdapter.insertData(notes);
        }

        return false;
    }

    /**
     * A negative position means the caller has only the note, so its index is found with indexOf,
     * which relies on the note's equals; if it is not in the list nothing happens.
     */
    public void onModifyNote(int position, Note modifyNote) {

        if (position < 0) {

            // 未给出 position, 按 note 查找位置
            int posIndex =  mAdapter.getAdapterData().indexOf(modifyNote);
            if (posIndex < 0) {
                return;
            }

            // 移除老的, 新增修改的
            mAdapter.getAdapterData().remove(posIndex);
            mAdapter.getAdapterData().add(posIndex,modifyNote);

            // notify
            mAdapter.notifyItemChanged(mAdapter.getHeaderCount() + posIndex);
            return;
        }

        // 计算当前的 position
        mAdapter.getAdapterData().remove(mAdapter.getItemPosition(position));
        mAdapter.getAdapterData().add(mAdapter.getItemPosition(position), modifyNote);
        mAdapter.notifyItemChanged(position);
    }

    /////////////////////////////////
    /////      网络请求部分      //////
    /////////////////////////////////


    /**
     * 执行刷新 Note 信息
     *
     * @param context 网络请求关联的页面
     * @param callback 加载动画控制回调接口
     */
    public void onRefreshNote(HttpCycleContext context, final RefreshingCallback callback) {

        // The stored deadline and tag version tell the server what the client already has; the
        // deadline is captured as final so each callback below can tell a first sync (0) from a
        // later one.
        final int deadline = PreferenceUtils.getNoteDeadline(getContext());
        RequestParams params = getBaseParams(context);
        params.addFormDataPart("deadline", deadline);
        params.addFormDataPart("version", PreferenceUtils.getTagVersion(getContext()));

        HttpRequest.get(ConstantNet.NOTE_REFRESH, params, new FunpinRequestCallback("on refresh note") {
            @Override
            protected void onSuccess(JSONObject response) {
                super.onSuccess(response);

                if (ConstantParam.STATUS_SUCCESS == response.getIntValue("status")) {

                    HomeNote refreshNote = JSON.parseObject(response.getString("data"), HomeNote.class);

                    // 写入 tag version
                    PreferenceUtils.setTagVersion(getContext(), refreshNote.version);

                    // 保存标签信息
                    onSavingTags(refreshNote.taglist);

                    // 刷新 deadline 和 tag count 信息
                    PreferenceUtils.setNoteDeadline(getContext(), refreshNote.deadline);
                    // Tag counts are saved only when the deadline moved forward: for example sent
                    // 100 and returned 120 saves them, while returned 100 skips them.
                    if (refreshNote.deadline > deadline) {
                        onSavingTagsCount(refreshNote.tagdata);
                    }

                    // With no new notes, the local store is read at once; otherwise the read waits
                    // until the insert transaction in onSavingRefresh ends.
                    if (refreshNote.list == null || refreshNote.list.isEmpty()) {
                        if (deadline != 0) {
                            mAdapter.setLoadingFinish(onRefreshAdapter(), false);
                        } else {
                            mAdapter.setLoadingFinish(onRefreshAdapter(1), false);
                        }
                    } else {
                        onSavingRefresh(refreshNote.list, deadline);
                    }
                } else {

                    // 出错了,尝试读取本地数据库数据
                    if (deadline != 0) {
                        mAdapter.setLoadingFinish(onRefreshAdapter(), false);
                    } else {
                        mAdapter.setLoadingFinish(onRefreshAdapter(1), false);
                    }

                }
            }

            // A network failure still fills the list from whatever the local store holds, using
            // the same deadline rule as the success path.
            @Override
            public void onFailure(int errorCode, String msg) {

                // 失败了,尝试读取本地数据库数据
                if (deadline != 0) {
                    mAdapter.setLoadingFinish(onRefreshAdapter(), false);
                } else {
                    mAdapter.setLoadingFinish(onRefreshAdapter(1), false);
                }
            }

            // Ends the refresh animation in every case, even though the adapter may still be
            // filled later when a database insert ends.
            @Override
            public void onFinish() {
                callback.onRefreshFinish();
            }
        });
    }

    /** 保存服务器返回的 note 数据 **/
    private void onSavingRefresh(List<Note> list, final int deadline) {
        // Both the success and the error callbacks of the insert re-read the local store, so the
        // list is refilled even when saving fails.
        if (list != null && !list.isEmpty()) {
            // 拉取数据成功, 需要先对数据执行存储
            getNoteRealm().onInsert(list, new BaseTransactionListener() {
                @Override
                public void onSuccess() {
                    if (deadline != 0) {
                        mAdapter.setLoadingFinish(onRefreshAdapter(), false);
                    } else {
                        mAdapter.setLoadingFinish(onRefreshAdapter(1), false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (deadline != 0) {
                        mAdapter.setLoadingFinish(onRefreshAdapter(), false);
                    } else {
                        mAdapter.setLoadingFinish(onRefreshAdapter(1), false);
                    }
                }
            }, deadline);
        }
    }

    /**
     * 执行保存服务器返回的 tag 信息
     *
     * @param tags 标签列表
     */
    private void onSavingTags(List<Tag> tags) {
        // Null or empty tag lists are skipped, so old tags stay stored when the server returns
        // none.
        if (tags != null && !tags.isEmpty()) {
            getNoteRealm().onInsert(tags);
        }
    }

    private void onSavingTagsCount(HomeNote.TagCount data) {
        if (data != null) {
            getNoteRealm().onCreateDefaultTagsCount(data);
        }
    }

    /**
     * 从服务器拉取 note 数据并保存
     *
     * @param context 网络请求关联的页面
     */
    public void onLoadingNote(HttpCycleContext context, final String gtid) {
        // First server page for a filter: removed notes take their own request starting from the
        // last shown sortby, or 0 on an empty list.
        RequestParams params = getBaseParams(context);

        if ("remove".equals(gtid)) {
            onLoadingRemoved(context, getAdapter().isAdapterEmpty() ? 0 : getAdapter().getLaster().getSortby());
        } else {
            // The tag id is sent only for a real tag; the untagged and all-notes filters send no
            // gtid.
            if (!TextUtils.isEmpty(gtid) && !"no".equals(gtid)) {
                params.addFormDataPart("gtid", gtid);
            }
            // The offset is fixed at this value here, the same value onLoadingRemoved uses when it
            // has no positive sortby.
            long offset = 1000000000000L;
            params.addFormDataPart("offset", offset);
            params.addFormDataPart("ROWS", ConstantParam.PAGE_COUNT);
            HttpRequest.get(ConstantNet.NOTE_LOADING, params, new FunpinRequestCallback("on loading more") {
                @Override
                protected void onSuccess(JSONObject response) {
                    super.onSuccess(response);

                    if (ConstantParam.STATUS_SUCCESS == response.getIntValue("status")) {

                        HomeNote loadingNote = JSON.parseObject(response.getString("data"), HomeNote.class);
                        if (loadingNote.list != null && !loadingNote.list.isEmpty()) {
                            // generateSortby supplies the page start, and the saved notes are then
                            // read from local storage below that sortby.
                            onSavingLoading(loadingNote.list, getNoteRealm().generateSortby(), gtid);
                        } else {
                            // The server has none under this filter yet, so the local notes are all of it.
                            mAdapter.setLoadingFinish(onRefreshAdapter(1), false);
                        }
                    }
                }
            });
        }
    }

    /**
     * 执行下拉加载动作
     *
     * @param context 网络请求关联的页面
     */
    public void onLoadingNote(HttpCycleContext context, final RefreshingCallback callback, final String gtid) {

        // The last shown sortby is the page start for both the local read and the server request.
        final int sortby = mAdapter.getLaster().getSortby();
        LoggerUtils.log("onLoadingNote with sortby :" + sortby);
        // This local read also appends any notes it finds to the adapter, so the server is only
        // asked when local notes ran out.
        if (!onLoadingAdapter(sortby)) {
            // 在本地数据库拉取到了数据
            callback.onLoadingFinish(false);
        } else {
            RequestParams params = getBaseParams(context);
            // 本地数据读取完毕, 从服务器拉取
            if ("remove".equals(gtid)) {
                // Removed notes are fetched in batches of 200; their later result marks the
                // adapter itself, so the callback reports more may follow.
                onLoadingRemoved(context, sortby);
                // The page comes later; the end is marked when the server has no more.
                callback.onLoadingFinish(false);
            } else {
                if (!TextUtils.isEmpty(gtid) && !"no".equals(gtid)) {
                    params.addFormDataPart("gtid", gtid);
                }

                params.addFormDataPart("offset", sortby);
                params.addFormDataPart("ROWS", ConstantParam.PAGE_COUNT);
                HttpRequest.get(ConstantNet.NOTE_LOADING, params, new FunpinRequestCallback("on loading more") {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        super.onSuccess(response);

                        if (ConstantParam.STATUS_SUCCESS == response.getIntValue("status")) {

                            HomeNote loadingNote = JSON.parseObject(response.getString("data"), HomeNote.class);
                            if (loadingNote.list != null && !loadingNote.list.isEmpty()) {
                                // The callback is told more may follow before saving, and the
                                // adapter's end state is then set by onSavingLoading once the
                                // insert ends.
                                callback.onLoadingFinish(false);
                                onSavingLoading(loadingNote.list, sortby, gtid);
                                return;
                            }
                        }
                        // Reached when the status is not success or the page is empty, and both
                        // count as the end of the list.
                        callback.onLoadingFinish(true);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        callback.onLoadingFinish(true);
                    }
                });
            }
        }
    }

    /**
     * 获取删除的列表的数据请求
     *
     * @param context 请求关联的页面
     */
    public void onLoadingRemoved(HttpCycleContext context, final int sortby) {

        RequestParams params = getBaseParams(context);

        // A positive sortby continues below that note, for example 57 sends offset 57, while 0 or
        // less sends the fixed start offset.
        long offset = sortby > 0 ? sortby : 1000000000000L;
        params.addFormDataPart("offset", offset);
        params.addFormDataPart("ROWS", 200);

        HttpRequest.get(ConstantNet.NOTE_REMOVED, params, new FunpinRequestCallback("on loading removed") {
            @Override
            protected void onSuccess(JSONObject response) {
                super.onSuccess(response);

                if (ConstantParam.STATUS_SUCCESS == response.getIntValue("status")) {

                    HomeNote removeList = JSON.parseObject(response.getString("data"), HomeNote.class);
                    if (removeList.list != null && !removeList.list.isEmpty()) {
                       onSavingLoadingRemoved(removeList.list, sortby);
                    } else {
                        // An empty batch or a failed request marks the list as finished; a
                        // non-success status leaves the adapter as it is.
                        mAdapter.setLoadingFinish(true, false);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mAdapter.setLoadingFinish(true, false);
            }
        });

    }

    /**
     * The notes are stored with the filter id, and on success the same sortby page is re-read from
     * local storage, so the adapter shows notes from the store and not from the response directly.
     */
    private void onSavingLoading(List<Note> list, final int sortby, final String gtid) {
        // 存储记录
        getNoteRealm().onInsert(list, new BaseTransactionListener() {
            @Override
            public void onSuccess() {
                boolean finish = onLoadingAdapter(sortby);
                mAdapter.setLoadingFinish(finish, false);
            }

            @Override
            public void onError(Throwable e) {
                mAdapter.setLoadingFinish(true, false);
            }
        }, gtid);
    }

    /**
     * Both callbacks re-read from the given sortby, so a failed insert still marks the list from
     * whatever the local store holds.
     */
    private void onSavingLoadingRemoved(List<Note> list, final int sortby) {
        // 存储操作
        getNoteRealm().onInsert(list, new BaseTransactionListener() {
            @Override
            public void onSuccess() {
                mAdapter.setLoadingFinish(onLoadingAdapter(sortby), false);
            }

            @Override
            public void onError(Throwable e) {
                mAdapter.setLoadingFinish(onLoadingAdapter(sortby), false);
            }
        });
    }
}
