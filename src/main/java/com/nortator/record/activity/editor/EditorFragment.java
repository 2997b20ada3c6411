/*
 * Base editor screen whose views and operations live in an OperationHelper. The helper is created
 * in onCreate, before onCreateView asks it to set up the layout. It then supplies the title view
 * and the RichEditor, and this fragment attaches itself to both as a text listener; onDestroyView
 * detaches them again. The text callbacks are empty here, so overriding them is the way to react
 * to typing, and the getters expose the helper and its views.
 */
package com.nortator.record.activity.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;

import jp.wasabeef.richeditor.RichEditor;

public class EditorFragment extends BaseFragment implements TextWatcher, RichEditor.OnTextChangeListener {

    private TextView mInputTip;
    private LinearLayout layout;
    private OperationHelper mOperationHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so it already exists when the view is built
        // and outlives any one view of this fragment.
        mOperationHelper = new OperationHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mContent = inflater.inflate(R.layout.fragment_editor, container, false);
        layout = (LinearLayout) mContent.findViewById(R.id.lib_summary);
        mInputTip = (TextView) mContent.findViewById(R.id.app_input_pass);
        mOperationHelper.onSetupView(mContent);
        mOperationHelper.getTitleView().addTextChangedListener(this);
        RichEditor editor = mOperationHelper.getEditor();
        editor.setOnTextChangeListener(this);
        editor.setEditorFontSize(getResources().getDimensionPixelOffset(R.dimen.editor_text_content));
        editor.setEditorFontColor(Color.BLACK);
        editor.setBackgroundColor(Color.TRANSPARENT);
        editor.focusEditor();

        return mContent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mOperationHelper.onStartInput();
    }

    @Override
    public boolean onPerformBackPressed() {
        return !mOperationHelper.isPressPerform();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOperationHelper.getTitleView().removeTextChangedListener(this);
        // Clearing the listener stops the editor from calling back into this fragment after its
        // view is gone.
        mOperationHelper.getEditor().setOnTextChangeListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        mOperationHelper.onHideView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTextChange(String text) {
    }

    /**
     * Takes a View visibility constant, and setVisibility is skipped when the tip already has that
     * value.
     */
    public void setInputTipVisible(int visible) {
        if (mInputTip.getVisibility() != visible) {
            mInputTip.setVisibility(visible);
        }
    }

    public final TextView getTitleView() {
        return mOperationHelper.getTitleView();
    }

    public final RichEditor getEditor() {
        return mOperationHelper.getEditor();
    }

    public final OperationHelper operateHelper() {
        return mOperationHelper;
    }

    /**
     * Returns the container found under lib_summary; it is null until onCreateView has run.
     */
    public final LinearLayout onGetLinear() {
        return layout;
    }
}
