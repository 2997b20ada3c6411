package com.nortator.foundation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.foundation.R;

/**
 * 支持下拉更多操作的 Adapter
 */
public class LoadingAdapter<D> extends FasterAdapter<D, RecyclerView.ViewHolder> {

    public LoadingAdapter(Context context) {
        super(context);
    }

    /**
     * {@link #VIEW_TYPE_MORE} 为自动加载下一页的 ViewHolder
     */
    public static final int VIEW_TYPE_MORE = -1000;

    public static class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 获取 ItemViewType , 需要多种 ViewType 的子类应该重写该方法
     *
     * @param position 要获取类型的位置
     * @return Item Type , 不同的 Type 可以使用 Holder 相同的 ViewHolder
     */
    @Override
    public int getItemViewType(int position) {
        // The extra last row exists only while mIsLoadingFinish is true, matching getItemCount.
        // All other positions use the base type 0.
        if (mIsLoadingFinish && position == getItemCount() - 1) {
            return VIEW_TYPE_MORE;
        }
        return super.getItemViewType(position);
    }

    /**
     * 根据ItemViewType类型 , 创建对应的 ViewHolder
     * {@see #getItemViewType} 需要和此方法配套使用
     *
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the load-more type is built here. Subclasses with their own types must override and
        // handle them, or this throws.
        switch (viewType) {
            case VIEW_TYPE_MORE:
                return onCreateLoadingHolder(parent);
            default:
                throw new IllegalArgumentException("child class must create view holder else");
        }
    }

    /**
     * 创建更多按钮的 ViewHolder
     *
     * @param parent
     * @return
     */
    protected LoadingHolder onCreateLoadingHolder(ViewGroup parent) {
        View convertView = inflate(R.layout.adapter_loading_more, parent, false);
        return new LoadingHolder(convertView);
    }

    /**
     * 设置当前 Adapter 的数据绑定到 ViewHolder 上面的动作
     *
     * @param holder
     */
    protected void onBindLoadingHolder(LoadingHolder holder) {
        // 空实现，交由子类实现
    }

    /**
     * {@link #onBindLoadingHolder} 调用入口
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Data rows are not bound here. Subclasses bind them and call super for the load-more row.
        if (mIsLoadingFinish && position == getItemCount() - 1 && holder instanceof LoadingHolder) {
            onBindLoadingHolder((LoadingHolder) holder);
        }
    }

    /**
     * 因为{@link LoadingAdapter} 增加了通用加载更多的 Holder , 加载完成时 Adapter Item 数目是数据 Item +1 (加载更多项)
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // With 5 items and no headers, a finished adapter reports 6 rows, and the last row is the
        // load-more holder.
        return mIsLoadingFinish ? super.getItemCount() + 1 : super.getItemCount();
    }
}
