package com.nortator.foundation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 所有 Adapter 中 ViewHolder 的基类
 */
public class FasterHolder extends RecyclerView.ViewHolder {

    /**
     * Subclasses override onItemSelected to show drag state. FasterTouchCallback calls it.
     */
    public FasterHolder(View itemView) {
        super(itemView);
    }

    /**
     * item被选中后的回调
     *
     * @param select 是否选中
     */
    public void onItemSelected(boolean select) {
    }

}
