/*
 * A DialogFragment base whose window size, offsets, gravity and animation come from overridable
 * getters that onStart applies. It delivers at most one PerformListener callback for each listener
 * that is set: onPerform calls the listener and then clears it. If the view is destroyed while a
 * listener is still set, onDestroyView sends a fixed id with user set to false, which skips
 * dismiss.
 */
package com.nortator.foundation.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.nortator.foundation.R;
import com.nortator.foundation.listener.PerformListener;

public class BaseDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        /** hide title bar */
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getMarginX() {
        return 0;
    }

    public int getMarginY() {
        return 0;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public int getAnimationStyle() {
        return R.style.DialogAnim_Center;
    }

    @Override
    public void onStart() {
        // The getters are applied in onStart so that subclasses can override them; by default the
        // dialog wraps its content and is centered with no offset.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = getHeight();
        wl.width = getWidth();
        wl.x = getMarginX();
        wl.y = getMarginY();
        window.setAttributes(wl);

        window.setGravity(getGravity());
        window.setWindowAnimations(getAnimationStyle());
        // Attributes are set before super.onStart, so the dialog is shown with them already in
        // place.
        super.onStart();
    }

    /**
     * Dialog button perform interface handler
     */
    private PerformListener listener;

    @Override
    public void onDestroyView() {
        // 如果没有有效的用户操作，就手动回调一个取消回调值
        if (listener != null) {
            onPerform(-10000, false);
        }
        super.onDestroyView();
    }

    public void setPerformListener(PerformListener listener) {
        this.listener = listener;
    }

    /**
     * invoke perform listener callback
     *
     * @param id position or {dialog id }
     */
    protected void onPerform(int id) {
        onPerform(id, true);
    }

    protected void onPerform(int id, boolean user) {
        if (listener != null) {
            listener.onPerform(id);
            // Clearing the listener means that a user action followed by onDestroyView does not
            // produce a second callback.
            listener = null;
        }

        // When user is false the call comes from onDestroyView, where the dialog is already going
        // away, so dismiss is not called again.
        if (user) {
            dismiss();
        }
    }
}
