/*
 * A bottom sheet with three choices that reports each tap as a numeric code through onPerform.
 * ImagePickCompat.build wires those codes back into ImagePickCompat.onPerform.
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

/**
 * @功能 一个弹窗，用于选择图片。
 */
public class ImagePickDialog extends BaseDialog implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_pick, container, false);
        view.findViewById(R.id.app_bottom).setOnClickListener(this);
        view.findViewById(R.id.app_center).setOnClickListener(this);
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
        // app_top gives -20000 (take a photo in ImagePickCompat) and app_center gives -30000
        // (gallery). Any other view, here app_bottom, gives -10000, which ImagePickCompat turns
        // into a null result.
        if (v.getId() == R.id.app_top) {
            this.onPerform(-20000);
        } else if (v.getId() == R.id.app_center) {
            this.onPerform(-30000);
        } else {
            this.onPerform(-10000);
        }
    }

    /**
     * Together with bottom gravity and DialogAnim_Bottom, this matching width gives a full-width
     * sheet that enters from the bottom.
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
