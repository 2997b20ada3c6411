/*
 * Shows a RecyclerView inside a SwipeRefreshLayout, with an empty-data view behind it.
 * Pull-to-refresh, first visibility and scrolling near the end become hook calls to onRefreshStart
 * and onLoadingMore, which subclasses implement. Subclasses report back through onRefreshFinish
 * and onLoadingFinish, which stop the spinner, update the adapter's loading flag and may show the
 * empty view. setAdapter or setLoadingAdapter can only be called after onCreateView, and
 * setLoadingAdapter also attaches the load-more scroll listener.
 */
package com.nortator.foundation.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortator.foundation.R;
import com.nortator.foundation.adapter.FasterAdapter;
import com.nortator.foundation.listener.RefreshingCallback;
import com.nortator.widget.FunpinImageView;
import com.nortator.widget.FunpinTextView;

public class RecyclerFragment extends BaseFragment implements RefreshingCallback {

    private RecyclerView mRecycler;
    private SwipeRefreshLayout mRefresher;

    private FasterAdapter mAdapter;
    private LinearLayoutManager mLoadingManager;
    /**
     * Load-more fires when the last visible position is within this many items of the end; with 3
     * and 20 items it fires once position 17 or later is visible.
     */
    private int mLoadingOffset = 3;

    /**
     * Set to true just before onLoadingMore and cleared only in onLoadingFinish, so a subclass
     * must call onLoadingFinish or no further load-more happens.
     */
    private boolean mIsLoading = false;

    /**
     * 列表无数据时的显示图标和文字说明
     */
    private FunpinImageView mEmptyImage;
    private FunpinTextView mEmptyText;
    private View mEmptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.fragment_recycle_base, container, false);
        SwipeRefreshLayout refresher = (SwipeRefreshLayout) frame.findViewById(R.id.base_refresh);
        setupRefresh(refresher);

        RecyclerView recycler = (RecyclerView) frame.findViewById(R.id.base_recycler);
        setupRecycler(recycler);

        mEmptyView = onCreateDefaultEmptyView(inflater, frame);
        return frame;
    }

    @Override
    protected void onActivityCreatedAndVisible() {
        // 加载数据
        if (mAdapter != null && mAdapter.isAdapterEmpty()) {
            // This runs at most once per fragment instance, because BaseFragment's filter never
            // fires twice, and it starts a load only if the adapter is still empty.
            onRefreshStart();
        }
    }

    protected void setupRefresh(final SwipeRefreshLayout refresh) {
        mRefresher = refresh;
        mRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshStart();
            }
        });
    }

    @Override
    public void onRefreshFinish() {
        mRefresher.setRefreshing(false);
        // This marks more data as available again after a refresh; for a LoadingAdapter it also
        // drops the trailing loading row, and the adapter notifies only when the flag actually
        // changes.
        mAdapter.setLoadingFinish(false);

        // The empty view is only shown here, never hidden; callers use onDisplayEmpty(false) to
        // hide it once data arrives.
        if (mAdapter != null && mAdapter.isAdapterEmpty() && mEmptyView != null
                && mEmptyView.getVisibility() != View.VISIBLE) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void onRefreshStart() {
        // HOOK override
    }

    public void setRefreshEnable(boolean refreshEnable) {
        if (mRefresher != null) {
            mRefresher.setEnabled(refreshEnable);
        }
    }

    protected void setupRecycler(RecyclerView recycler) {
        mRecycler = recycler;
    }

    protected void onLoadingMore() {
        // HOOK override
    }

    @Override
    public void onLoadingFinish(boolean isFinish) {
        mIsLoading = false;
        mAdapter.setLoadingFinish(isFinish);
    }

    /**
     * Each call adds another scroll listener, but all of them share mIsLoading, so only one of
     * them can start a load at a time.
     */
    public void setLoadingAdapter(FasterAdapter adapter) {
        setAdapter(adapter);
        // A recycler with no layout manager yields null here, and the listener's null check then
        // never triggers loading.
        mLoadingManager = (LinearLayoutManager) mRecycler.getLayoutManager();
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // nothing to do
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // isLoadingFinish is true for an empty adapter, so an empty list never asks for
                // more, and the first page must come from onRefreshStart.
                if (state == RecyclerView.SCROLL_STATE_IDLE
                        && mLoadingManager != null && mAdapter != null
                        && !mAdapter.isLoadingFinish() && !mIsLoading
                        && mLoadingManager.findLastVisibleItemPosition() >= (mAdapter.getItemCount() - mLoadingOffset)) {
                    mIsLoading = true;
                    onLoadingMore();
                }
            }
        });
    }

    /**
     * 设置 Adapter 到 RecyclerView 中
     * @param adapter
     */
    public void setAdapter(FasterAdapter adapter) {
        // mRecycler is only set in onCreateView, so this needs the view to exist.
        mRecycler.setAdapter(adapter);
        mAdapter = adapter;
    }

    public void setLoadingOffset(int loadingOffset) {
        mLoadingOffset = loadingOffset;
    }

    /**
     * 显示或隐藏默认的空数据显示
     *
     * @param visible
     */
    public void onDisplayEmpty(boolean visible) {
        if (mEmptyView != null) {
            // Visibility is only changed when it differs from the target, so repeated calls make
            // no redundant changes.
            if (visible && mEmptyView.getVisibility() != View.VISIBLE) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else if (!visible && mEmptyView.getVisibility() != View.GONE) {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Customization RecyclerView empty data View
     *
     * @param image
     * @param text
     */
    public void onDisplayEmpty(int image, int text) {
        if (mEmptyImage != null) {
            mEmptyImage.onSetImageResource(image);
        }
        if (mEmptyText != null) {
            mEmptyText.onSetTextResource(text);
        }

        // After the resources are applied the empty view is always made visible, whether or not
        // custom image and text views were registered.
        if (mEmptyView.getVisibility() != View.VISIBLE) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sub Fragment 在 {@link #onCreateDefaultEmptyView(LayoutInflater, FrameLayout)} 进行自定义视图时，调用此方法通知数据替换
     *
     * @param image
     * @param text
     */
    public void onSettingEmptyView(FunpinImageView image, FunpinTextView text) {
        // If a subclass's own empty view never calls this, the fields stay null and
        // onDisplayEmpty(int, int) only changes visibility.
        this.mEmptyImage = image;
        this.mEmptyText = text;
    }

    /**
     * 创建默认的空数据显示视图
     *
     * @param inflater
     * @param container
     * @return 返回一个 View 表示显示的空数据提示
     */
    public View onCreateDefaultEmptyView(LayoutInflater inflater, FrameLayout container) {
        View contentView = inflater.inflate(R.layout.fragment_recycler_empty, container, false);
        FunpinImageView image = (FunpinImageView) contentView.findViewById(R.id.empty_image);
        FunpinTextView text = (FunpinTextView) contentView.findViewById(R.id.empty_text);

        onSettingEmptyView(image, text);

        // Index 0 puts the empty view first in the frame, so it is drawn beneath the refresh
        // layout and list added from the XML.
        container.addView(contentView, 0);
        return contentView;
    }

    public RecyclerView getRecycler() {
        return mRecycler;
    }

}
