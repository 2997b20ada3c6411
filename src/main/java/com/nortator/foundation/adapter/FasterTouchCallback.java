/*
 * Connects ItemTouchHelper gestures to a FasterAdapter: a long press starts a drag, onMove hands
 * both adapter positions to the adapter's moveItem, and onSwiped hands the holder and direction to
 * swipeItem. While a drag or swipe is active, FasterHolder items are told they are selected, and
 * they are told they are not once the gesture ends or the view is cleared. Allowed directions
 * depend on the layout manager, so grids drag in four directions and linear lists drag only
 * vertically.
 */
package com.nortator.foundation.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 支持拖动和滑动的通用回调处理
 */
public class FasterTouchCallback extends ItemTouchHelper.Callback {

    /**
     * 适配器
     */
    private FasterAdapter adapter;

    /**
     * The adapter may be null, in which case onMove and onSwiped still run but change no data.
     */
    public FasterTouchCallback(FasterAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 设置是否支持长按事件触发
     *
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * 设置是否支持左右滑动事件触发
     *
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        // Returning false keeps a finger swipe from starting, even though getMovementFlags sets
        // start and end swipe flags for linear lists, so a user swipe alone never reaches
        // onSwiped.
        return false;
    }

    //--------------- Drag Callback ---------------//

    /**
     * 拖动或滑动的选中状态变化时回调
     *
     * @param current      RecyclerView.ViewHolder iteView当前项
     * @param actionState  当前的操作状态
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder current, int actionState) {
        if (current instanceof FasterHolder) {
            FasterHolder recover = (FasterHolder) current;
            // Any non-idle state, drag or swipe, counts as selected; clearView also resets the
            // holder, which covers the idle case where ItemTouchHelper passes no holder.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                recover.onItemSelected(true);
            } else {
                recover.onItemSelected(false);
            }
        }
        super.onSelectedChanged(current, actionState);
    }

    /**
     * 恢复拖动结束后的view状态
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass restores the view's drawing state first, then the holder is told it is no
        // longer selected.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof FasterHolder) {
            ((FasterHolder) viewHolder).onItemSelected(false);
        }
    }

    /**
     * 设置拖动的上下左右标记
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int dragFlags = 0;
        int swipeFlags = 0;
        // GridLayoutManager is tested first because it extends LinearLayoutManager; in the other
        // order, grids would only drag up and down.
        if (manager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        } else if (manager instanceof LinearLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        // Any other layout manager leaves both flag sets at 0, so its items cannot be dragged or
        // swiped.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 设置拖动或滑动时数据的处理
     *
     * @param target     目标item对应的ViewHolder
     * @param source     滑动item对应的ViewHolder
     * @return 当前是否改变了原始数据
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Dropping onto an item of another view type, such as a loading row, is refused so items
        // only trade places with their own kind.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (adapter != null) {
            // Both positions are adapter positions that include headers; moveItem converts them to
            // data indices itself.
            adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    /**
     * 侧滑删除数据的处理
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        if (adapter != null) {
            adapter.swipeItem(viewHolder, swipeDir);
        }
    }
}
