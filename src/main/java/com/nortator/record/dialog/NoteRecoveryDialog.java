/*
 * A top-right popup with two choices. It is placed from a point stored by onSetLocation and scales
 * in from its own top-right corner. Taps report -20000 for app_top and -30000 for app_bottom
 * through onPerform.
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

import com.nortator.foundation.fragment.BaseDialog;
import com.nortator.record.R;

public class NoteRecoveryDialog extends BaseDialog implements View.OnClickListener {

    private int mMarginX;
    private int mMarginY;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the menu style with no title. Touching outside cancels the dialog.
        Dialog mDialog = new Dialog(getActivity(), R.style.DialogTheme_DetailMenu);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(true);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.dialog_home_recovery, container, false);
        parent.findViewById(R.id.app_bottom).setOnClickListener(this);
        parent.findViewById(R.id.app_top).setOnClickListener(this);
        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the 300 ms scale on the content view as soon as it exists.
        view.startAnimation(onCreateAnimation());
    }

    @Override
    public void onClick(View v) {
        // Only app_top and app_bottom have listeners, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.app_top:
                this.onPerform(-20000);
                break;
            case R.id.app_bottom:
                this.onPerform(-30000);
                break;
        }
    }

    @Override
    public int getGravity() {
        return Gravity.TOP | Gravity.RIGHT;
    }

    @Override
    public int getMarginX() {
        // Turns the stored x into a right margin. With a width of 720 and x of 700, the margin is
        // 20.
        return this.getResources().getDisplayMetrics().widthPixels - mMarginX;
    }

    @Override
    public int getMarginY() {
        // The stored y is used as is, as the top margin.
        return mMarginY;
    }

    protected Animation onCreateAnimation() {
        // The pivot 1,0 is the top-right corner, matching the TOP|RIGHT gravity.
        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300L);
        return animation;
    }

    /**
     * The margin getters read these fields, and both default to 0. An x of 0 gives a right margin
     * equal to the full screen width, for example 1080 on a 1080 px screen.
     */
    public void onSetLocation(int mMarginX, int mMarginY) {
        this.mMarginX = mMarginX;
        this.mMarginY = mMarginY;
    }
}
