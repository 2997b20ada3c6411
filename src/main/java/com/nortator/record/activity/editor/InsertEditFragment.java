/*
 * Creates a new note. It adds an operation bar (undo, redo, advanced menu, confirm and a privacy
 * checkbox) to the parent's linear layout. Text callbacks keep flags for whether the title and the
 * body hold content, and on confirm these decide between submitting and just closing. Submitting
 * derives a missing title from the body, attaches an optional tag passed as JSON in the arguments,
 * inserts the note, posts an insert event and finishes. Camera and gallery results come back
 * through onActivityResult and are inserted into the editor as cached image files. Subclasses
 * override the submit and validity hooks.
 */
package com.nortator.record.activity.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.nortator.record.R;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.values.ValueTag;
import com.nortator.record.event.NoteEvent;
import com.nortator.utils.CacheUtils;
import com.nortator.utils.CharUtils;
import com.nortator.utils.EventUtils;
import com.nortator.utils.MediaUtils;
import com.nortator.widget.FunpinImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InsertEditFragment extends EditorFragment implements View.OnClickListener {

    private FunpinImageView mMenuLeft;
    private FunpinImageView mMenuRight;
    private FunpinImageView mEnsure;
    private FunpinImageView mAdvanceMenu;
    private CheckBox mBox;

    /**
     * Counts undo presses not yet matched by redo presses; it switches the redo icon between
     * active and gray.
     */
    private int count = 0;

    /**
     * Set by enableRedo once the body has changed. Only after that do undo presses add to count.
     */
    protected boolean InsertFlag = false;

    /**
     * Starts true to match the initial visible menu, so onLinearMenuVisible only acts on real
     * changes.
     */
    private boolean  isMenuVisible = true;

    /**
     * isEditAvalid combines these two flags to decide whether confirm saves the note or just
     * closes.
     */
    protected boolean isTitleValid = false;
    protected boolean isContentValid = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout parent = onGetLinear();
        View operate = inflater.inflate(R.layout.fragment_editor_insert, parent, false);
        mMenuLeft = (FunpinImageView) operate.findViewById(R.id.app_left);
        mMenuLeft.setOnClickListener(this);
        mMenuRight = (FunpinImageView) operate.findViewById(R.id.app_right);
        mMenuRight.setOnClickListener(this);
        mAdvanceMenu = (FunpinImageView) operate.findViewById(R.id.app_advance);
        mAdvanceMenu.setOnClickListener(this);
        mEnsure = (FunpinImageView) operate.findViewById(R.id.app_ensure);
        mEnsure.setOnClickListener(this);
        mBox = (CheckBox) operate.findViewById(R.id.app_tip);
        // Checked by default, so a new note is stored as private unless the user unchecks the box
        // (see onSummiting).
        mBox.setChecked(true);
        parent.addView(operate);
        getEditor().setHtml("");
        return content;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any character counts here, even spaces; onSummiting trims the title later.
        isTitleValid = s.length() > 0;
    }

    @Override
    public void onTextChange(String content) {
        //判断tip
        setInputTipVisible(TextUtils.isEmpty(content) ? View.VISIBLE : View.GONE);
        // A body of only spaces hides the tip (it is not empty) but still leaves isContentValid
        // false, because it is trimmed first.
        isContentValid = !TextUtils.isEmpty(content.trim());
        //激活redo
        enableRedo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                if (InsertFlag) {
                    // Example: two undos make count 2, and two redos bring it back to 0, which
                    // grays the redo icon again.
                    count++;
                    mMenuRight.setImageResource(R.drawable.ic_editor_redo);
                }
                getEditor().undo();
                break;

            case R.id.app_right:
                // This guard keeps count at 0 or above when redo is pressed more often than undo.
                if (count > 0) count--;
                if (count == 0) {
                    mMenuRight.setImageResource(R.drawable.ic_editor_redo_gray);
                }
                getEditor().redo();
                break;

            case R.id.app_ensure:
                //如果有编辑
                if (isEditAvalid()) {
                    onSummiting();
                } else {
                    // With no title and no body text, confirm closes the screen without storing
                    // anything.
                    getActivity().finish();
                }
                break;

            case R.id.app_advance:
                // Opens or closes the extra panel (paste, camera, gallery) in place of the
                // keyboard.
                operateHelper().onSwitchView();
                break;
        }
    }

    /**
     * Called on every body change. It turns the undo icon active and allows undo presses to be
     * counted for redo.
     */
    public void enableRedo() {
        InsertFlag = true;
        mMenuLeft.setImageResource(R.drawable.ic_editor_undo);
    }

    /**
     * ModifyEditFragment overrides this to also count a change of the privacy box.
     */
    protected boolean isEditAvalid() {
        return isTitleValid || isContentValid;
    }

    protected void onSummiting() {
        // Checked maps to the privacy value and unchecked to the public value.
        int publyc = mBox.isChecked() ? FunpinColumn.PUBLYC_PRIVACY : FunpinColumn.PUBLYC_PUBLIC;
        String title = getTitleView().getText().toString().trim();
        String content = getEditor().getHtml().trim();
        onSubmitting(title, content, publyc);
    }

    public CheckBox getPublycBox() {
        return mBox;
    }


    public void onLinearMenuVisible(boolean visible) {
        if (isMenuVisible!=visible) {
            isMenuVisible = visible;
            if (visible) {
                mMenuLeft.setVisibility(View.VISIBLE);
                mMenuRight.setVisibility(View.VISIBLE);
                mAdvanceMenu.setVisibility(View.VISIBLE);
                mBox.setVisibility(View.VISIBLE);
            } else {
                mMenuLeft.setVisibility(View.INVISIBLE);
                mMenuRight.setVisibility(View.INVISIBLE);
                mAdvanceMenu.setVisibility(View.INVISIBLE);
                mBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void onSubmitting(String title, String markdown, int publyc) {
        // An empty title is built from a summary of the body through CharUtils.
        if (TextUtils.isEmpty(title))
            title = CharUtils.getTitle(CharUtils.summary(markdown));

        Context context = getActivity().getApplicationContext();

        NoteRealmHelper helper = new NoteRealmHelper(context);
        List<ValueTag> list = new ArrayList<>();
        // The optional tag arrives as a JSON string. If it is absent or empty, the list stays
        // empty and is stored as an empty JSON array.
        String json = getArguments().getString("com.argument.Funpin.TAG");
        if (!TextUtils.isEmpty(json)) {
            ValueTag tag = JSON.parseObject(json, ValueTag.class);
            list.add(tag);
        }

        // The note is stored with the member's nick name and the tag list serialized back to a
        // JSON array string.
        Note note = helper.onInsert(title, markdown, MemberManager.getNickName(),
                JSON.toJSONString(list), publyc);
        NoteEvent event = new NoteEvent(NoteEvent.CODE_INSERT);
        event.setNote(note);
        EventUtils.instance().delivery(event);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (MediaUtils.REQUEST_TAKE == requestCode) {
                // The path was set by OperationHelper.onStartCamera before the camera started; if
                // it is empty, a toast is shown instead.
                if (!TextUtils.isEmpty(operateHelper().getImagePath())) {
                    File file = new File(operateHelper().getImagePath());
                    String path = CacheUtils.onBuildCacheName("jpg");
                    // The photo goes through CacheUtils.buildUploadImage into a new cache jpg, and
                    // that file's path is inserted; "error" is the image's alt text.
                    File cache = CacheUtils.buildUploadImage(file,new File(path));
                    getEditor().insertImage(cache.getAbsolutePath(), "error");
                } else {
                    onToastShort(R.string.home_note_error_unknow);
                }
            }

            if (MediaUtils.REQUEST_PICK == requestCode) {
                // The picked URI from the result intent is resolved to a file path; if no path is
                // found, a toast is shown.
                String path = MediaUtils.instance().getFilePath(getActivity(), data.getData());
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    File cache = CacheUtils.buildUploadImage(file,new File(CacheUtils.onBuildCacheName("jpg")));
                    getEditor().insertImage(cache.getAbsolutePath(),"error");
                } else {
                    onToastShort(R.string.home_note_error_unknow);
                }
            }
        }
    }

}
