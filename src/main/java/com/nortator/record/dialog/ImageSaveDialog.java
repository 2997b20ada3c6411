/*
 * A bottom sheet with two options that reports a tap through onPerform: -20000 for app_top and
 * -30000 for the other button.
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
import android.view.Window;

import com.nortator.foundation.fragment.BaseDialog;
import com.nortator.record.R;

public class ImageSaveDialog extends BaseDialog implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_detail_image_save, container, false);
        view.findViewById(R.id.app_bottom).setOnClickListener(this);
        view.findViewById(R.id.app_top).setOnClickListener(this);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the dark full-screen style with no title. Touching outside cancels the dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFullScreen_Dark);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only app_top and app_bottom have listeners, so the else branch always means app_bottom.
        if (v.getId() == R.id.app_top) {
            this.onPerform(-20000);
        } else {
            this.onPerform(-30000);
        }
    }

    /**
     * With bottom gravity and DialogAnim_Bottom, this matching width gives a full-width sheet that
     * enters from the bottom.
     */
    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.DialogAnim_Bottom;
    }
}
