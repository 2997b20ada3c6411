/*
 * Shows notes in a list backed by a CommonNoteHelper and handles item taps, the per-note menu
 * (share, tags, delete, visibility) and the source link. It also syncs local tags and notes with
 * the server. onHandlePushing schedules a delayed message on a handler that holds the fragment
 * weakly, and that message calls onPushingNote. onPushingNote pushes pending tags first and, only
 * when none are pending, sends updated tags and then pushes notes. Each tag request marks its tags
 * syncing through UploadingCompat before posting and finished when it ends, and a successful reply
 * is written back into the tag store. onSetupNoteHelper must run before the recycler is set up.
 */
package com.nortator.record.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.foundation.listener.RecyclerItemHelper;
import com.nortator.foundation.listener.RecyclerItemListener;
import com.nortator.record.R;
import com.nortator.record.activity.WebViewActivity;
import com.nortator.record.activity.detail.DetailActivity;
import com.nortator.record.activity.detail.DetailShareHelper;
import com.nortator.record.activity.launch.LaunchCompat;
import com.nortator.record.activity.tags.CreateTagsActivity;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.database.helper.BaseTransactionListener;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;
import com.nortator.record.database.values.ValueTag;
import com.nortator.record.dialog.NoteCommonDialog;
import com.nortator.record.dialog.NoteShareDialog;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.record.service.UploadingCompat;
import com.nortator.utils.LoggerUtils;
import com.nortator.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommonNoteFragment extends CommonTagsFragment implements RecyclerItemHelper, CommonMenuHelper.MenuActionListener {

    /**
     * Identifies the delayed push message; onHandlePush removes any queued copy before sending
     * again, so this handler keeps at most one push waiting.
     */
    private static final int MSG_PUSH = 0X10000;

    /**
     * Created in onCreate; it holds the fragment only through a weak reference, so a queued
     * message does not keep a destroyed fragment alive.
     */
    private CommonNoteHandler mNotesHandler;

    /**
     * Set by onSetupNoteHelper and null until then; it supplies the adapter, the layout manager
     * and the note store that the other methods use.
     */
    private CommonNoteHelper mCommonNoteHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNotesHandler = new CommonNoteHandler(this);
    }

    @Override
    protected void setupRecycler(RecyclerView recycler) {
        super.setupRecycler(recycler);
        // Depends on onSetupNoteHelper having already run, since the layout manager comes from the
        // helper; otherwise this dereferences null.
        recycler.setLayoutManager(mCommonNoteHelper.getLayoutManager());
    }

    public void onSetupNoteHelper(CommonNoteHelper commonNotesHelper) {
        // Plain item clicks go to onCommonItemClick, while this fragment, as RecyclerItemHelper,
        // receives the per-item actions through onItemAction.
        commonNotesHelper.getAdapter().setListener(new RecyclerItemListener<Note>() {
            @Override
            public void onItemClick(Note item, View view) {
                onCommonItemClick(item, view);
            }
        }, this);
        this.mCommonNoteHelper = commonNotesHelper;
    }

    public void onCommonItemClick(Note item, View view) {
        // indexOf gives the note's place in the data list, and adding the header count turns it
        // into an adapter position: the third note (index 2) under one header opens detail at
        // position 3.
        int index = mCommonNoteHelper.getAdapter().getAdapterData().indexOf(item);
        int head = mCommonNoteHelper.getAdapter().getHeaderCount();
        // A note that is not valid or has no gnid is ignored, and nothing opens.
        if (item.isValid() && !TextUtils.isEmpty(item.getGnid())) {
            Intent intent = DetailActivity.build(getActivity(), index + head, item.getGnid(), JSON.toJSONString(item));
            startActivity(intent);
        }
    }

    public CommonNoteHelper onGetNoteHelper() {
        return mCommonNoteHelper;
    }

    @Override
    public void onItemAction(int action, int position, View target) {
        // The menu action opens the note menu, the source action the note's source
        if (CommonNoteAdapter.ACTION_NOTE_MENU == action) {
            Note note = mCommonNoteHelper.getAdapter().getItem(position);
            CommonMenuHelper menuHelper = new CommonMenuHelper(this, note, position);
            NoteCommonDialog menuDialog = new NoteCommonDialog();
            menuDialog.setNoteActionListener(menuHelper);
            int[] xy = new int[2];
            target.getLocationOnScreen(xy);
            // Anchors the menu two thirds of the way across the tapped view, at its top edge: a
            // view at x=300 with width 90 places it at x=360.
            menuDialog.onSetLocation(xy[0] + 2 * target.getWidth() / 3, xy[1]);
            onDialogShow(menuDialog);
        } else if (CommonNoteAdapter.ACTION_NOTE_FROM == action) {
            Note note = mCommonNoteHelper.getAdapter().getItem(position);
            Intent web = WebViewActivity.build(getActivity(), note.getSource(), null);
            startActivity(web);
        }
    }

    @Override
    public void onPerformShare(Note note) {
        // Nothing happens unless LaunchCompat accepts the current activity.
        if(LaunchCompat.isLaunchAvalid(getActivity())) {
            DetailShareHelper shareHelper = new DetailShareHelper(this, note);
            NoteShareDialog shareDialog = shareHelper.build();
            // A null dialog means the share helper could not build one, so the user gets the
            // share_error_sync toast instead.
            if (shareDialog == null) {
                onToastShort(R.string.share_error_sync);
            } else {
                onDialogShow(shareDialog);
            }
        }
    }

    @Override
    public void onPerformTags(int position) {
        if(LaunchCompat.isLaunchAvalid(getActivity())) {
            Note note = mCommonNoteHelper.getAdapter().getItem(position);
            Intent tagintent = new Intent(getActivity(), CreateTagsActivity.class);
            // The tag screen receives the whole note as JSON plus its gnid, under two separate
            // extras.
            tagintent.putExtra("com.nortator.Funpin.NOTE", JSON.toJSONString(note));
            tagintent.putExtra("com.nortator.Funpin.GNID", note.getGnid());
            startActivity(tagintent);
        }
    }

    @Override
    public void onPerformEditor(int position) {

    }

    @Override
    public void onPerformDelete(int position) {
        mCommonNoteHelper.onRemove(position);
    }

    @Override
    public void onPerformPublyc(int position, int publyc) {
        mCommonNoteHelper.onModifyPublyc(position, publyc);
    }

    public void onPushingNote() {
        // Needs the fragment attached, a valid member and an available network; otherwise the pass
        // is dropped and nothing here schedules another.
        if (isAdded() && MemberManager.isMemberAvalid() && NetworkUtils.isNetworkAvalid(getActivity())) {
            List<ValueTag> pushList = getTagsRealmHelper().getPushingTags();
            // Pending tag pushes take priority, and notes wait for a later pass; on success the
            // push callback schedules that pass through onHandlePushing.
            if (!pushList.isEmpty()) {
                if (LoggerUtils.isDebug()) {
                    LoggerUtils.debug("on pushing tags : " + JSON.toJSONString(pushList));
                }
                onStartPushingTag(pushList);
            } else {
                List<ValueTag> updateList = getTagsRealmHelper().getUpdatingTags();
                if (!updateList.isEmpty()) {
                    if (LoggerUtils.isDebug()) {
                        LoggerUtils.debug("on updating tags : " + JSON.toJSONString(updateList));
                    }
                    onStartUpdatingTag(updateList);
                }
                // Notes are pushed right away, without waiting for the tag update request to
                // finish.
                onStartPushingNote();
            }
        }
    }

    public void onHandlePushing() {
        // Without a valid member nothing is scheduled; otherwise the pass runs after the handler's
        // delay, and another call during the wait restarts the delay.
        if (isAdded() && MemberManager.isMemberAvalid())
            mNotesHandler.onHandlePush();
    }

    private void onStartPushingNote() {
        mCommonNoteHelper.onPushingNote(getActivity().getApplicationContext(), this);
    }

    private void onStartPushingTag(final List<ValueTag> tagList) {
        onStartRequestTag(tagList, ConstantNet.TAG_PUSH, new FunpinRequestCallback("on pushing tags") {
            @Override
            protected void onSuccess(JSONObject data) {
                super.onSuccess(data);
                // Only a status equal to STATUS_SUCCESS stores the returned data and schedules the
                // next pass, which can then reach tag updates and notes.
                if (data != null && ConstantParam.STATUS_SUCCESS == data.getIntValue("status")) {
                    onFinishRequestTag(tagList, data.getString("data"));
                    onHandlePushing();
                }
            }

            @Override
            public void onFinish() {
                // Clears the syncing mark that onStartRequestTag set on every tag in this batch.
                for (ValueTag tag : tagList) {
                    UploadingCompat.onNoteFinished(tag.gtid);
                }
            }
        });
    }

    private void onStartUpdatingTag(final List<ValueTag> tagList) {
        // Removes whatever task is registered under this fragment's HTTP task key before marking
        // and posting the update batch.
        HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
        for (ValueTag tag : tagList) {
            UploadingCompat.onNoteSyncing(tag.gtid);
        }
        RequestParams requestParams = new RequestParams(this);
        requestParams.addFormDataPart("token", MemberManager.getToken());
        requestParams.addFormDataPart("did",
                "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
        requestParams.addFormDataPart("taglist", JSON.toJSONString(tagList));
        HttpRequest.post(ConstantNet.TAG_UPDATE, requestParams, new FunpinRequestCallback("on updating tags") {
            @Override
            protected void onSuccess(JSONObject data) {
                super.onSuccess(data);
                // Unlike the push callback, a successful reply here does not schedule another
                // pass.
                if (data != null && ConstantParam.STATUS_SUCCESS == data.getIntValue("status")) {
                    onFinishRequestTag(tagList, data.getString("data"));
                }
            }

            @Override
            public void onFinish() {
                for (ValueTag tag : tagList) {
                    UploadingCompat.onNoteFinished(tag.gtid);
                }
            }
        });
    }

    private void onFinishRequestTag(List<ValueTag> tagList, String result) {
        // An empty, "{}" or "[]" result means no tags came back, so the tags are reset from the
        // local list alone and the tag adapter is not reloaded.
        if (!TextUtils.isEmpty(result) && !result.equals("{}") && !result.equals("[]")) {
            List<Tag> updateList = JSON.parseArray(result, Tag.class);
            // Both transaction outcomes reload the tag adapter from every stored tag, so the list
            // follows the store even when the reset fails.
            getTagsRealmHelper().onResetTags(tagList, updateList, new BaseTransactionListener() {
                @Override
                public void onSuccess() {
                    getCommonTagsHelper().getAdapter().setupData(getTagsRealmHelper().onQueryAllTags());
                }

                @Override
                public void onError(Throwable throwable) {
                    getCommonTagsHelper().getAdapter().setupData(getTagsRealmHelper().onQueryAllTags());
                }
            });
        } else {
            getTagsRealmHelper().onResetTags(tagList);
        }
    }

    private void onStartRequestTag(final List<ValueTag> tagList, String tagUrl, FunpinRequestCallback callback) {
        // Marks each tag as syncing by its gtid before the request; the caller's callback must
        // clear these marks, as the push callback does in onFinish.
        for (ValueTag tag : tagList) {
            UploadingCompat.onNoteSyncing(tag.gtid);
        }
        RequestParams requestParams = new RequestParams(this);
        requestParams.addFormDataPart("token", MemberManager.getToken());
        requestParams.addFormDataPart("did",
                "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
        requestParams.addFormDataPart("taglist", JSON.toJSONString(tagList));
        HttpRequest.post(tagUrl, requestParams, callback);
    }

    /**
     * Static, so it carries no implicit reference to the fragment; the weak reference is its only
     * link.
     */
    private static class CommonNoteHandler extends Handler {

        private WeakReference<CommonNoteFragment> reference;

        public CommonNoteHandler(CommonNoteFragment notesFragment) {
            this.reference = new WeakReference<CommonNoteFragment>(notesFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CommonNoteFragment notesFragment = reference.get();
            // If the fragment has been collected, the message does nothing.
            if (notesFragment != null) notesFragment.onPushingNote();
        }

        public void onHandlePush() {
            removeMessages(MSG_PUSH);
            // The delay is 3000 ms when LoggerUtils reports debug and 5000 ms otherwise.
            sendEmptyMessageDelayed(MSG_PUSH, LoggerUtils.isDebug() ? 3 * 1000 : 5 * 1000);
        }

    }

}
