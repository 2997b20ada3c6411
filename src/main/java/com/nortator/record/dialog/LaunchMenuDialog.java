/*
 * A small menu anchored beside a given view. instance measures the view on screen and stores its
 * offsets, and the margin getters return them for top-right placement. Taps report -30000 for
 * base_bottom and -20000 for base_top through onPerform.
 */
package com.nortator.record.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.foundation.fragment.BaseDialog;
import com.nortator.record.R;

public class LaunchMenuDialog extends BaseDialog implements View.OnClickListener {

    private int mMarginX;
    private int mMarginY;

    /**
     * The view must already be laid out, or its width and screen location read as zero.
     */
    public static LaunchMenuDialog instance(View view) {
        int width = view.getContext().getResources().getDisplayMetrics().widthPixels;
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        LaunchMenuDialog dialog = new LaunchMenuDialog();
        // Gives the gap between the view's right edge and the screen's right edge, which suits the
        // TOP|RIGHT gravity. For example, a 1080 px screen and a view at x 900 that is 120 wide
        // give 60.
        dialog.mMarginX = width - location[0] - view.getWidth();
        // Uses the view's top in screen coordinates, so the menu's top lines up with the anchor's
        // top.
        dialog.mMarginY = location[1];
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme_DetailMenu);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.dialog_launch_menu, container, false);
        parent.findViewById(R.id.base_bottom).setOnClickListener(this);
        parent.findViewById(R.id.base_top).setOnClickListener(this);
        return parent;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have listeners, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.base_bottom:
                onPerform(-30000);
                break;
            case R.id.base_top:
                onPerform(-20000);
                break;
        }
    }

    @Override
    public int getGravity() {
        return Gravity.TOP | Gravity.RIGHT;
    }

    @Override
    public int getMarginX() {
        return mMarginX;
    }

    @Override
    public int getMarginY() {
        return mMarginY;
    }
}
