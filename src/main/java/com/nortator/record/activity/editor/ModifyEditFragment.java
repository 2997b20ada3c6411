/*
 * Edits an existing note. The note is loaded by ID from the local store, or parsed from the JSON
 * in the arguments when the lookup finds nothing. The editor, title and privacy box are filled
 * from it. An edit counts as valid when the title, the content or the privacy box differ from the
 * loaded values. Submitting saves through onModifyContent, then posts a search event when no list
 * position was given, or a modify event with the position otherwise. It then sets RESULT_OK and
 * finishes.
 */
package com.nortator.record.activity.editor;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.nortator.record.R;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.helper.BaseNoteHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.event.NoteEvent;
import com.nortator.record.event.SearchEvent;
import com.nortator.utils.EventUtils;

public class ModifyEditFragment extends InsertEditFragment {

    /**
     * Keys for the note ID, the note as JSON, and the list position.
     */
    public static final String ARG_ID = "funpin.argument.Editor.ID";
    public static final String ARG_DATA = "funpin.argument.Editor.DATA";
    public static final String ARG_POSITION = "funpin.argument.Editor.POSITION";
    private int position;
    private Note note;
    private BaseNoteHelper mHelper;

    private boolean mIsPrivate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new BaseNoteHelper(getActivity().getApplicationContext());
        //初始化数据填写
        Bundle bundle = getArguments();
        String targetID = bundle.getString(ARG_ID);
        // The local store is checked first; the JSON copy is used only when no stored note matches
        // the ID.
        note = mHelper.getNoteRealm().onQueryByGnid(targetID);
        if (note == null) {
            String data = bundle.getString(ARG_DATA);
            note = JSON.parseObject(data, Note.class);
        }
        // -1 means the caller gave no list position; onSubmitting uses this to choose which event
        // to post.
        position = bundle.getInt(ARG_POSITION, -1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The original privacy is kept so that isEditAvalid can notice when only the box was
        // toggled.
        mIsPrivate = note.getPublyc() == FunpinColumn.PUBLYC_PRIVACY;
        getPublycBox().setChecked(mIsPrivate);
        //装填内容
        getEditor().setHtml(note.getContent());
        getEditor().focusEditor();
        getTitleView().setText(note.getTitle());
        // Unlike the first-note editor, the bottom menu stays shown here.
        onLinearMenuVisible(true);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The title is compared with the stored one, so typing back the same title counts as
        // unchanged.
        isTitleValid = !s.toString().equals(note.getTitle());
    }

    @Override
    public void onTextChange(String content) {
        //判断tip
        setInputTipVisible(TextUtils.isEmpty(content) ? View.VISIBLE : View.GONE);
        // This is an exact comparison with the stored HTML, and redo is enabled only while the
        // content differs.
        isContentValid = !content.equals(note.getContent());
        //激活redo
        if (isContentValid) {
            enableRedo();
        }
    }

    @Override
    protected boolean isEditAvalid() {
        return isTitleValid || isContentValid || mIsPrivate != getPublycBox().isChecked();
    }

    @Override
    protected void onSubmitting(String title, String content, int publyc) {
        // An empty title falls back to the title view's hint.
        if (TextUtils.isEmpty(title)) title = getTitleView().getHint().toString();
        note = mHelper.getNoteRealm().onModifyContent(note, title, content, publyc);
        onToastShort(R.string.editor_modify_success);
        if (position < 0) {
            // With no list position, a SearchEvent with code 256 carries the changed note instead
            // of a positioned modify event.
            SearchEvent event = new SearchEvent(256);
            event.setNote(note);
            EventUtils.instance().delivery(event);
        } else {
            NoteEvent event = new NoteEvent(NoteEvent.CODE_MODIFY);
            event.setPosition(position);
            event.setNote(note);
            EventUtils.instance().delivery(event);
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
