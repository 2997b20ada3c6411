/*
 * A bottom-left note menu. Its buttons report the tags, share, delete and editor actions through
 * onPerform to a CommonMenuHelper, and its privacy checkbox calls that helper directly with the
 * new visibility. setNoteActionListener must run before the view is built so the checkbox starts
 * from isNotePrivate. Share stays disabled while the note is private. The view scales in when
 * created, and subclasses change its placement and animation.
 */
package com.nortator.record.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nortator.foundation.fragment.BaseDialog;
import com.nortator.record.R;
import com.nortator.record.common.CommonMenuHelper;
import com.nortator.record.database.FunpinColumn;

public class NoteDetailDialog extends BaseDialog implements View.OnClickListener {

    private TextView mShare;
    private CheckBox mBox;
    /**
     * This is the same object as the perform listener, kept with its own type so the checkbox can
     * read and set privacy.
     */
    private CommonMenuHelper listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = new Dialog(getActivity(), R.style.DialogTheme_DetailMenu);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(true);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_detail_menu, container, false);
        view.findViewById(R.id.app_advance).setOnClickListener(this);
        view.findViewById(R.id.app_bottom).setOnClickListener(this);
        view.findViewById(R.id.app_left).setOnClickListener(this);
        mShare = (TextView) view.findViewById(R.id.app_top);
        mShare.setOnClickListener(this);
        mBox = (CheckBox) view.findViewById(R.id.app_right);
        mBox.setOnClickListener(this);

        // Without a listener, the box keeps its state from the layout, and share is enabled or
        // disabled from that state.
        if (listener != null) {
            mBox.setChecked(listener.isNotePrivate());
        }
        // Share is enabled only while the note is public, that is, while the box is unchecked.
        mShare.setEnabled(!mBox.isChecked());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateAnimation can be overridden, so a subclass's pivot takes effect here.
        view.startAnimation(onCreateAnimation());
    }

    @Override
    public void onClick(View v) {
        // app_advance, app_top, app_bottom and app_left report the tags, share, delete and editor
        // actions. app_right bypasses onPerform and calls the listener directly.
        switch (v.getId()) {
            case R.id.app_advance:
                this.onPerform(CommonMenuHelper.ACTION_TAGS);
                break;
            case R.id.app_top:
                this.onPerform(CommonMenuHelper.ACTION_SHARE);
                break;
            case R.id.app_bottom:
                this.onPerform(CommonMenuHelper.ACTION_DELETE);
                break;
            case R.id.app_left:
                this.onPerform(CommonMenuHelper.ACTION_EDITOR);
                break;
            case R.id.app_right:
                // A CheckBox has already toggled when onClick runs, so isChecked is the new state.
                // The listener gets public when it is unchecked and private when it is checked.
                mShare.setEnabled(!mBox.isChecked());
                if (listener != null) {
                    listener.onPerform(!mBox.isChecked() ? FunpinColumn.PUBLYC_PUBLIC : FunpinColumn.PUBLYC_PRIVACY);
                }
                break;
        }
    }

    @Override
    public int getGravity() {
        return Gravity.LEFT | Gravity.BOTTOM;
    }

    /**
     * Both margins use the same dimen, which keeps the menu that far from the left and bottom
     * edges.
     */
    @Override
    public int getMarginX() {
        return this.getResources().getDimensionPixelOffset(R.dimen.detail_menu_bottom);
    }

    @Override
    public int getMarginY() {
        return this.getResources().getDimensionPixelOffset(R.dimen.detail_menu_bottom);
    }

    protected Animation onCreateAnimation() {
        // The pivot 0,1 is the bottom-left corner, matching the LEFT|BOTTOM gravity, so the menu
        // grows from there over 300 ms.
        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(300L);
        return animation;
    }

    /**
     * Registers one helper both as the receiver of onPerform codes and as the privacy listener.
     */
    public void setNoteActionListener(CommonMenuHelper menuListener) {
        this.setPerformListener(menuListener);
        this.listener = menuListener;
    }
}
