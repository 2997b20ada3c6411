/*
 * A full-width bottom share sheet that turns each button into a code for onPerform. The four
 * networks map to ShareUtils constants, link and more map to ACTION_LINK and ACTION_MORE, and
 * close maps to -30000.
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

import com.nortator.foundation.fragment.BaseDialog;
import com.nortator.record.R;
import com.nortator.share.ShareUtils;

public class NoteShareDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 0x20 and 0x21, which are 32 and 33, are local codes used alongside the ShareUtils values. A
     * listener tells all these codes apart only by value, so they must not collide.
     */
    public static final int ACTION_LINK = 0x20;
    public static final int ACTION_MORE = 0x21;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_detail_share, container, false);
        view.findViewById(R.id.share_moment).setOnClickListener(this);
        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_tencent).setOnClickListener(this);
        view.findViewById(R.id.share_link).setOnClickListener(this);
        view.findViewById(R.id.share_weibo).setOnClickListener(this);
        view.findViewById(R.id.share_more).setOnClickListener(this);
        view.findViewById(R.id.share_close).setOnClickListener(this);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the full-screen style with no title. The share_close button is the explicit way
        // out.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Each of the seven listened buttons has its own case, so each tap reports exactly one
        // code.
        switch (v.getId()) {
            case R.id.share_moment:
                this.onPerform(ShareUtils.SHARE_MOMENT);
                break;
            case R.id.share_wechat:
                this.onPerform(ShareUtils.SHARE_WECHAT);
                break;
            case R.id.share_tencent:
                this.onPerform(ShareUtils.SHARE_TENCENT);
                break;
            case R.id.share_weibo:
                this.onPerform(ShareUtils.SHARE_SINAWEIBO);
                break;
            case R.id.share_link:
                this.onPerform(ACTION_LINK);
                break;
            case R.id.share_more:
                this.onPerform(ACTION_MORE);
                break;
            case R.id.share_close:
                this.onPerform(-30000);
                break;
        }
    }

    /**
     * With bottom gravity and a matching width, this animation makes the sheet slide in at full
     * width from the bottom.
     */
    @Override
    public int getAnimationStyle() {
        return R.style.DialogAnim_Bottom;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
