package com.nortator.foundation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他通用的 Adapter 的基类，主要实现了 Adapter 基本的数据操作
 */
public abstract class FasterAdapter<D, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    private Context mContext;
    /**
     * 当前全部已加载完成的所有item数据
     */
    private ArrayList<D> adapterData;
    /**
     * Adapter的封装布局inflater
     */
    private LayoutInflater adapterInflater;
    /**
     * 标识是否已加载完成全部数据，在所有数据都加载完成时，为true
     */
    protected boolean mIsLoadingFinish = false;

    /**
     * The inflater is built once from this context and reused by inflate(). The data list starts
     * empty and is never null.
     */
    public FasterAdapter(Context context) {
        this.adapterInflater = LayoutInflater.from(context);
        this.adapterData = new ArrayList<>();
        mContext = context;
    }

    /**
     * 封装调用LayoutInflater.from(context)
     * 主要用于组件内inflate layout，避免频繁重复创建LayoutInflater
     *
     * @param id
     * @param parent
     * @param attacher
     * @return
     */
    public View inflate(final int id, final ViewGroup parent, final boolean attacher) {
        return adapterInflater.inflate(id, parent, attacher);
    }

    /**
     * 对外暴露 Adapter 查看当前所有数据的接口
     * <p/>
     * 警告：请勿使用该列表操作数据处理，数据操作请使用 Adapter 提供的方法。
     *
     * @return
     */
    public List<D> getAdapterData() {
        // Returns the live backing list, not a copy. Changing it directly skips the notify calls
        // that the insert and remove methods make.
        return adapterData;
    }

    /**
     * 判断当前的 Adapter 是否为空
     *
     * @return
     */
    public boolean isAdapterEmpty() {
        return adapterData.isEmpty();
    }

    /**
     * RecyclerView 默认调用的 getItemCount
     * Header 个数 + 数据个数
     */
    @Override
    public int getItemCount() {
        // Positions count headers first. With 2 headers and 5 items the count is 7, and data index
        // 0 sits at position 2.
        return getHeaderCount() + adapterData.size();
    }

    /**
     * 获取加载 Header 个数
     *
     * @return
     */
    public int getHeaderCount() {
        return 0;
    }

    /**
     * 获取真实的列表数据 position
     *
     * @param position
     * @return
     */
    public int getItemPosition(int position) {
        // Turns an adapter position into a data index. With 2 headers, position 3 maps to index 1,
        // and a header position gives a negative result.
        return position - getHeaderCount();
    }

    /**
     * 获取指定位置的 Item 对象
     *
     * @param position
     * @return
     */
    public D getItem(int position) {
        return adapterData.get(getItemPosition(position));
    }

    /**
     * 设置Adapter加载的item数据
     *
     * @param item
     */
    public void setupItem(D item) {
        // Replaces all data with one item. A null item leaves the list empty. The whole list is
        // refreshed, not one range.
        adapterData.clear();
        if (item != null) {
            adapterData.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置Adapter加载的data数据
     *
     * @param data
     */
    public void setupData(List<D> data) {
        adapterData.clear();
        // Null or empty input clears the list.
        if (data != null && !data.isEmpty()) {
            adapterData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 增加单个item数据
     *
     * @param item item数据内容
     */
    public void insertItem(D item) {
        adapterData.add(item);
        // The notified position is the data index plus the header count. Unlike insertItem(int,
        // D), a null item is added here.
        notifyItemInserted(adapterData.size() - 1 + getHeaderCount());
    }

    /**
     * 增加单个item数据
     *
     * @param item item数据内容
     */
    public void insertItem(int index, D item) {
        if (item != null) {
            adapterData.add(index, item);
            notifyItemInserted(getHeaderCount() + index);
        }
    }

    /**
     * 增加item数据列表
     *
     * @param data 数据内容
     */
    public void insertData(List<D> data) {
        // Null or empty input is ignored and nothing is notified.
        if (data != null && !data.isEmpty()) {
            adapterData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 增加item数据列表
     *
     * @param insertIndex
     * @param data        数据内容
     */
    public void insertData(int insertIndex, List<D> data) {
        if (data != null && !data.isEmpty()) {
            adapterData.addAll(insertIndex, data);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除指定位置的子项数据
     *
     * @param index 要删除的子项位置
     */
    public D removeItem(int index) {
        // index is an adapter position, not a data index. The header offset is subtracted for the
        // list, and the same position is passed to notifyItemRemoved.
        D removed = adapterData.remove(getItemPosition(index));
        if (removed != null) {
            notifyItemRemoved(index);
        }
        return removed;
    }

    /**
     * 删除指定的 Item 对象
     *
     * @param item
     */
    public void removeItem(D item) {
        if (item != null) {
            // indexOf compares with equals(), so the first equal item is removed. The header count
            // is added back for the notify.
            int index = adapterData.indexOf(item);
            if (index != -1) {
                adapterData.remove(index);
                notifyItemRemoved(getHeaderCount() + index);
            }
        }
    }

    /**
     * 移动子项位置
     *
     * @param from
     * @param to
     */
    public void moveItem(int from, int to) {
        // from and to are adapter positions, turned into data indices for the bounds check and
        // the list calls. notifyItemMoved is sent even when the bounds check skips the move.
        if (adapterData.size() > getItemPosition(from) && getItemPosition(to) <= adapterData.size()) {
            adapterData.add(getItemPosition(to), adapterData.remove(getItemPosition(from)));
        }
        notifyItemMoved(from, to);
    }

    /**
     * 滑动子项
     *
     * @param holder
     * @param direction
     */
    public void swipeItem(RecyclerView.ViewHolder holder, int direction) {
    }

    /**
     * 设置 Adapter 的当前加载结束状态
     *
     * @param isFinish
     * @param needRefresh
     */
    public void setLoadingFinish(boolean isFinish, boolean needRefresh) {
        // Only a change of state is applied. Setting the same value again does nothing, even with
        // needRefresh.
        if (mIsLoadingFinish != isFinish) {
            mIsLoadingFinish = isFinish;
            if (needRefresh) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置当前的 Adapter 的加载状态
     *
     * @param finish
     */
    public void setLoadingFinish(boolean finish) {
        setLoadingFinish(finish, true);
    }

    /**
     * 标识当前 Adapter 的 item 数据是否全部加载结束
     *
     * @return
     */
    public boolean isLoadingFinish() {
        // An empty adapter always counts as finished, so load-more never starts before the first
        // data arrives.
        return isAdapterEmpty() || mIsLoadingFinish;
    }

    /**
     * 获取当前的 Adapter 的 Context 对象
     *
     * @return
     */
    public Context getContext() {
        return mContext;
    }
}
