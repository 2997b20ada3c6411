/*
 * Extends the shared note list screen with an operation bar: the parent's list view is wrapped
 * inside a FunpinOperateLayout, list scrolling and drawer state are forwarded to that bar, and the
 * bar's callbacks start activities, show authorization dialogs or drive a RecordHandler. Speech
 * results come back through RecognizerCallback, and a finished recognition stores a note tagged
 * with the selected tag and inserts it at the top of the adapter. mIsSlideOpened is updated on
 * every drawer state change and gates the bar's navigation actions and the back key, so an open
 * drawer is closed first instead of acting.
 */
package com.nortator.record.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.iflytek.cloud.SpeechError;
import com.nortator.foundation.listener.PerformListener;
import com.nortator.foundation.record.RecognizerCallback;
import com.nortator.foundation.record.RecordHandler;
import com.nortator.foundation.record.SimpleRecognizerListener;
import com.nortator.record.R;
import com.nortator.record.activity.collect.QrcodeActivity;
import com.nortator.record.activity.collect.TakingActivity;
import com.nortator.record.activity.editor.EditorActivity;
import com.nortator.record.activity.home.AdvanceActivity;
import com.nortator.record.activity.profile.ProfileActivity;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;
import com.nortator.record.database.values.ValueTag;
import com.nortator.record.dialog.AdvanceAuthorDialog;
import com.nortator.utils.PreferenceUtils;
import com.nortator.widget.FunpinOperateLayout;

import java.util.ArrayList;
import java.util.List;

public class OperationFragment extends CommonNoteFragment implements RecognizerCallback, FunpinOperateLayout.OperationListener {

    /**
     * Created in onCreate with this fragment as the recognizer callback and released in onDestroy;
     * the recording start and finish calls below all go through it.
     */
    private RecordHandler mRecordHandler;

    private FunpinOperateLayout mOperateLayout;
    // 抽屉是否展开
    protected boolean mIsSlideOpened = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecordHandler = new RecordHandler(getActivity(), new SimpleRecognizerListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.fragment_home, container, false);
        // The parent's view is inflated with the operate layout as its container and then added at
        // index 0, ahead of any children the layout already holds.
        mOperateLayout = (FunpinOperateLayout) frame.findViewById(R.id.app_content);
        mOperateLayout.setOperateHelper(this);
        View children = super.onCreateView(inflater, mOperateLayout, savedInstanceState);
        mOperateLayout.addView(children, 0);

        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the first-insert flag and the touch counter from preferences;
        // onActivityCreatedAndVisible reads the counter and the camera, QR code and audio handlers
        // rewrite it.
        mOperateLayout.setFirstInsert(PreferenceUtils.isFirstInserted(getActivity()));
        mOperateLayout.setTouchTimes(PreferenceUtils.getTouchedTimes(getActivity()));
        // 操作栏滚动回调
        getRecycler().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first visible adapter position is passed on every scroll callback.
                mOperateLayout.onRecyclerScroll(onGetNoteHelper().getLayoutManager().findFirstVisibleItemPosition());
            }
        });
        setLoadingAdapter(onGetNoteHelper().getAdapter());
    }

    @Override
    public void onDestroy() {
        // Releases the recorder before the parent's teardown runs.
        mRecordHandler.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityCreatedAndVisible() {
        super.onActivityCreatedAndVisible();
        // The first-touch animation plays only while the first-insert flag is set and the counter
        // is still negative; after a handler stores 0, 2 or 3 it no longer plays.
        if (mOperateLayout.isFirstInsert() && mOperateLayout.getTouchedTimes() < 0) {
            mOperateLayout.onAnimatingFirstTouch();
        }
    }

    public FunpinOperateLayout getOperateLayout() {
        return mOperateLayout;
    }

    @Override
    public void onSlideStateChange(int state) {
        // 设置是否可以点击
        onGetNoteHelper().getAdapter().setClickEnable(state == 3);
        // A selected tag id of "remove" marks the bar tag-invalid whatever the state; otherwise
        // operations are enabled only for state 3, the same state that enables list clicks.
        if ("remove".equals(getSelectGtid())) {
            mOperateLayout.setTagInvalid();
        } else {
            mOperateLayout.setOperateValid(state == 3);
        }
        // Any state other than 3 counts as open, so isDrawerValid and onPerformBackPressed close
        // the drawer instead of acting.
        mIsSlideOpened = state != 3;
        super.onSlideStateChange(state);
    }

    // 选择标签的时候
    @Override
    public void onSelectTag(Tag tag) {
        super.onSelectTag(tag);
        if ("remove".equals(getSelectGtid())) {
            mOperateLayout.setTagInvalid();
        }
    }

    // 如果此时抽屉展示，则先关闭抽屉
    protected boolean isDrawerValid(int action) {
        // While the drawer is open the action is dropped and false is returned. For any action
        // other than ACTION_NOTE_COUNT, the drawer is also closed, so the user has to trigger the
        // action again.
        if (mIsSlideOpened) {
            if (CommonNoteAdapter.ACTION_NOTE_COUNT != action) {
                getDrawerLayout().onDisplayContent();
            }
            return false;
        }
        return true;
    }

    // 语音识别成功
    @Override
    public void onRecognizeComplete(String audioPath, String result, float duration) {
        mOperateLayout.onRecordingSuccess(getActivity());
        List<ValueTag> tags = new ArrayList<>();
        // An empty tag JSON leaves the list empty, so the note is stored with "[]" as its tags;
        // otherwise the selected tag is parsed and wrapped as a one-element list.
        if (!TextUtils.isEmpty(getSelectJsonTag())) {
            ValueTag tag = JSON.parseObject(getSelectJsonTag(), ValueTag.class);
            tags.add(tag);
        }

        Note note = onGetNoteHelper().onInsert(audioPath, result, JSON.toJSONString(tags), duration);
        onRecognizeComplete(note);
    }

    public void onRecognizeComplete(Note note) {
        // Index 0 puts the new note at the top of the list.
        onGetNoteHelper().getAdapter().insertItem(0, note);
    }

    @Override
    public void onVolumeChanged(int size) {
        mOperateLayout.onRecordingSize(size);
    }

    @Override
    public void onError(SpeechError error) {
        // Every error releases the touch state, but error code 10118 shows no toast.
        mOperateLayout.onTouchLeave();
        if (10118 != error.getErrorCode()) {
            onToastShort(R.string.home_note_function_error);
        }
    }

    @Override
    public void onFinish() {
        mOperateLayout.onTouchLeave();
    }

    /**
     *  以下为操作栏的回调
     */
    @Override
    public void onOperated() {
        getDrawerLayout().onDisplayContent();
    }

    @Override
    public void onOperateTop() {
        getRecycler().smoothScrollToPosition(1);
    }

    @Override
    public void onOperateCloud() {
        // With the drawer open the tap only closes it and is dropped, so the user has to tap
        // again.
        if (!isDrawerValid(0)) {
            return;
        }
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public void onOperateCreate() {
        if (!isDrawerValid(0)) {
            return;
        }
        // Passes the selected tag JSON so the editor starts with that tag.
        Intent intent = EditorActivity.build(getActivity(), getSelectJsonTag());
        startActivity(intent);
    }

    @Override
    public void onOperateClipboard() {
        if (!isDrawerValid(0)) {
            return;
        }
        Intent intent = new Intent(getActivity(), AdvanceActivity.class);
        startActivity(intent);
    }

    @Override
    public void onOperateStart() {
        // Recording starts only when audio is authorized; otherwise any running recording is
        // finished without cancelling and the authorization dialog is shown.
        if (mOperateLayout.isAudioAuthored()) {
            mRecordHandler.onStarting(getActivity());
        } else {
            mRecordHandler.onFinish(false);
            AdvanceAuthorDialog dialog = new AdvanceAuthorDialog();
            dialog.setPerformListener(new PerformListener() {
                @Override
                public void onPerform(int inputType) {
                    // On -20000 the touch counter is reset to 0 in both the bar and preferences
                    // before audio authorization is requested.
                    if (-20000 == inputType) {
                        mOperateLayout.setTouchTimes(0);
                        PreferenceUtils.setTouchedTimes(getActivity(), 0);
                        CommonAuthorCompat.onAuthoringAudio();
                    }
                }
            });
            onDialogShow(dialog);
        }
    }

    @Override
    public void onOperateCamera() {
        mRecordHandler.onFinish(false);
        // The counter is only ever raised to 2 here, so a stored 3 is kept.
        if (mOperateLayout.getTouchedTimes() < 2) {
            mOperateLayout.setTouchTimes(2);
            PreferenceUtils.setTouchedTimes(getActivity(), 2);
        }
        if (mOperateLayout.isCameraAuthored()) {
            Intent intent = new Intent(getActivity(), TakingActivity.class);
            intent.putExtra("com.nortator.Funpin.TAG", getSelectJsonTag());
            startActivity(intent);
        } else {
            AdvanceAuthorDialog dialog = AdvanceAuthorDialog.instance(AdvanceAuthorDialog.MODE_CAMERA);
            dialog.setPerformListener(new PerformListener() {
                @Override
                public void onPerform(int inputType) {
                    if (-20000 == inputType) {
                        // Sets the counter to 3, above the 2 stored on entry.
                        PreferenceUtils.setTouchedTimes(getActivity(), 3);
                        mOperateLayout.setTouchTimes(3);
                        CommonAuthorCompat.onAuthoringCamera();
                    }
                }
            });
            onDialogShow(dialog);
        }
    }

    @Override
    public void onOperateQrcode() {
        // Same flow as onOperateCamera, including the counter updates; only the target activity
        // differs.
        mRecordHandler.onFinish(false);
        if (mOperateLayout.getTouchedTimes() < 2) {
            mOperateLayout.setTouchTimes(2);
            PreferenceUtils.setTouchedTimes(getActivity(), 2);
        }
        if (mOperateLayout.isCameraAuthored()) {
            Intent intent = new Intent(getActivity(), QrcodeActivity.class);
            intent.putExtra("com.nortator.Funpin.TAG", getSelectJsonTag());
            startActivity(intent);
        } else {
            AdvanceAuthorDialog dialog = AdvanceAuthorDialog.instance(AdvanceAuthorDialog.MODE_CAMERA);
            dialog.setPerformListener(new PerformListener() {
                @Override
                public void onPerform(int inputType) {
                    if (-20000 == inputType) {
                        PreferenceUtils.setTouchedTimes(getActivity(), 3);
                        mOperateLayout.setTouchTimes(3);
                        CommonAuthorCompat.onAuthoringCamera();
                    }
                }
            });
            onDialogShow(dialog);
        }
    }

    @Override
    public void onOperateFinish(boolean cancel) {
        mRecordHandler.onFinish(cancel);
    }

    // 返回按键回调
    @Override
    public boolean onPerformBackPressed() {
        // With the drawer open, the press only closes it and returns false without consulting the
        // parent.
        if (mIsSlideOpened) {
            getDrawerLayout().onDisplayContent();
            return false;
        } else {
            return super.onPerformBackPressed();
        }
    }
}
