/*
 * Shows a full-width, bottom-anchored sheet for confirming a tag deletion. Callers set the delete
 * mode before the view is created, because onCreateView reads it once to swap in the clear tip
 * text and top icon. Both buttons report through onPerform with a fixed code, so the host tells
 * the top button from the bottom one by that code alone.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.foundation.fragment.BaseDialog;
import com.nortator.record.R;

public class TagsDeleteDialog extends BaseDialog implements View.OnClickListener
{
    /**
     * Only this value changes the layout; any other mode, including the default 0, keeps the
     * layout's own tip and icon.
     */
    public static final int MODE_CLEAR = 20;

    /**
     * Must be called before onCreateView, which reads the mode once; setting it later does not
     * change a view that is already built.
     */
    public void setDeleteMode(int mode)
    {
        mDeleteMode = mode;
    }

    private int mDeleteMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View content = inflater.inflate(R.layout.dialog_detail_delete, container, false);
        // Both buttons share this listener, and onClick tells them apart by view id.
        content.findViewById(R.id.base_bottom).setOnClickListener(this);
        content.findViewById(R.id.base_top).setOnClickListener(this);

        if(mDeleteMode == MODE_CLEAR)
        {
            ((TextView) content.findViewById(R.id.base_tip)).setText(R.string.manage_tags_clear_confirm);
            ((ImageView) content.findViewById(R.id.base_top)).setImageResource(R.drawable.ic_detail_clear_ensure);
        }

        return content;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.base_top:
                // onPerform receives -20000 from the top button and -30000 from the bottom one;
                // clicks with any other id are ignored.
                onPerform(-20000);
                break;
            case R.id.base_bottom:
                onPerform(-30000);
                break;
            default:
                break;
        }
    }

    @Override
    public int getAnimationStyle()
    {
        return R.style.DialogAnim_Bottom;
    }

    @Override
    public int getGravity()
    {
        return Gravity.BOTTOM;
    }

    @Override
    public int getWidth()
    {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

}
