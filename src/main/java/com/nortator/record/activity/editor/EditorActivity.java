/*
 * Opens the note editor and picks which editor fragment it hosts from the launch intent. One build
 * method creates an intent with only a tag; the other creates one with an id, data and list
 * position. onSingle reads those extras back and copies them into the chosen fragment's arguments
 * under separate argument keys.
 */
package com.nortator.record.activity.editor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.nortator.foundation.activity.SingleActivity;
import com.nortator.record.R;
import com.nortator.utils.PreferenceUtils;

public class EditorActivity extends SingleActivity {

    public static final String EXTRA_TAG = "funpin.extra.Editor.TAG";
    private static final String EXTRA_ID = "funpin.extra.Editor.ID";
    private static final String EXTRA_DATA = "funpin.extra.Editor.DATA";
    private static final String EXTRA_POSITION = "funpin.extra.Editor.POSITION";

    public static Intent build(Context context, String tag) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra(EXTRA_TAG, tag);
        return intent;
    }

    /**
     * code is stored as the ID extra, and its presence is what makes onSingle open
     * ModifyEditFragment.
     */
    public static Intent build(Context context, int position, String code, String data) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_ID, code);
        return intent;
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    protected Fragment onSingle() {
        String id = getIntent().getStringExtra(EXTRA_ID);
        Bundle bundle = new Bundle();
        EditorFragment fragment;
        // An ID takes precedence over the tag, and position defaults to -1 when absent. Without an
        // ID, InsertEditFragment gets the tag only when PreferenceUtils.isFirstInserted is true.
        // Otherwise FirstEditFragment opens with no arguments.
        if (!TextUtils.isEmpty(id)) {
            String data = getIntent().getStringExtra(EXTRA_DATA);
            int position = getIntent().getIntExtra(EXTRA_POSITION, -1);
            bundle.putString("funpin.argument.Editor.ID", id);
            bundle.putString("funpin.argument.Editor.DATA", data);
            bundle.putInt("funpin.argument.Editor.POSITION", position);
            fragment = new ModifyEditFragment();
            fragment.setArguments(bundle);
        } else if (PreferenceUtils.isFirstInserted(this)) {
            String tag = getIntent().getStringExtra(EXTRA_TAG);
            bundle.putString("com.argument.Funpin.TAG", tag);
            fragment = new InsertEditFragment();
            fragment.setArguments(bundle);
        } else {
            fragment = new FirstEditFragment();
        }
        return fragment;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_bottom_top_out);
    }

}
