/*
 * A dialog that shows the message given to instance in the lib_text view of dialog_progress.
 */
package com.nortator.record.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.foundation.fragment.BaseDialog;
import com.nortator.record.R;

public class ProgressDialog extends BaseDialog {

    private String message;

    /**
     * The message is a plain field, set before the view exists and read when onCreateView builds
     * the view. A null message shows as empty text.
     */
    public static ProgressDialog instance(String message) {
        ProgressDialog dialog = new ProgressDialog();
        dialog.message = message;
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.dialog_progress, container, false);
        TextView mText = (TextView) parent.findViewById(R.id.lib_text);
        mText.setText(message);
        return parent;
    }
}
