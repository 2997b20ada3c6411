/*
 * Shows a prompt with confirm and cancel buttons and reports the choice through onPerform as a
 * numeric code. The dialog cannot be cancelled, so the user must answer with one of the two
 * buttons. The instance factory sets the mode before the view is built. Only the camera mode
 * replaces the image and texts; any other mode keeps what the layout holds.
 */
package com.nortator.record.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.foundation.fragment.BaseDialog;
import com.nortator.record.R;

public class AdvanceAuthorDialog extends BaseDialog implements View.OnClickListener {

    public static final int MODE_AUDIO = 10;
    public static final int MODE_CAMERA = 20;

    private int mAuthorMode;

    public static AdvanceAuthorDialog instance(int mode) {
        AdvanceAuthorDialog instance = new AdvanceAuthorDialog();
        instance.setAuthorMode(mode);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancellable off, back presses and outside touches do not close the dialog, so the
        // only way out is one of the two buttons.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.dialog_advance_author, container, false);
        parent.findViewById(R.id.base_ensure).setOnClickListener(this);
        parent.findViewById(R.id.base_cancel).setOnClickListener(this);
        onBindingView(parent);
        return parent;
    }

    @Override
    public void onClick(View v) {
        // Confirm reports -20000, and every other listened view, here only base_cancel, reports
        // -10000. These are the same codes ImagePickCompat.onPerform reads as take a photo and as
        // a null result.
        if (R.id.base_ensure == v.getId()) {
            onPerform(-20000);
        } else {
            onPerform(-10000);
        }
    }

    private void onBindingView(View view) {
        // Any mode other than MODE_CAMERA, such as MODE_AUDIO, leaves the image and texts as the
        // layout defines them.
        if (MODE_CAMERA == mAuthorMode) {
            ((ImageView) view.findViewById(R.id.base_image)).setImageResource(R.drawable.ic_advance_camera);
            ((TextView) view.findViewById(R.id.base_title)).setText(R.string.advance_amazing_camera_title);
            ((TextView) view.findViewById(R.id.base_tip)).setText(R.string.advance_amazing_camera);
            ((TextView) view.findViewById(R.id.base_top)).setText(R.string.advance_authority_camera);
        }
    }

    private void setAuthorMode(int mode) {
        this.mAuthorMode = mode;
    }
}
