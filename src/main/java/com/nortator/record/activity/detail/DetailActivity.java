package com.nortator.record.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeListener;
import com.nortator.foundation.activity.SingleActivity;
import com.nortator.record.R;

/**
 * Description:
 * -----------
 * 笔记详情界面
 * <p/>
 */
public class DetailActivity extends SingleActivity {

    /**
     * This method is create a Intent instance for {@link DetailActivity}
     *
     * @param context
     *         the context
     *         The application environment.
     * @param position
     *         the position
     *         This parameter is the position of the subscript in the list.
     * @param gnid
     *         the gnid
     *         This parameter is the global ID of the note.
     * @param data
     *         the data
     *         This parameter is the serialization String of the note.
     * @return the intent
     * This method will return {@link Intent}, which is prepared to perform activity jump.
     */
    public static Intent build(Context context, int position, String gnid, String data) {
        // The extra keys are plain strings that onSingle reads back. A key changed in only one of
        // the two places makes onSingle read null for the ID and data, and 0 for the position.
        Intent callstack = new Intent(context, DetailActivity.class);
        callstack.putExtra("funpin.extra.Detail.POSITION", position);
        callstack.putExtra("funpin.extra.Detail.DATA", data);
        callstack.putExtra("funpin.extra.Detail.ID", gnid);
        return callstack;
    }


    /**
     * 构建{@link DetailFragment}，并把页面地址和笔记信息作为参数传入
     * @return
     *         This method return {@link Fragment}, which is
     * that the parent class uses it.
     */
    @Override
    protected Fragment onSingle() {
        Intent callstack = getIntent();

        // Copies the activity extras into fragment arguments under the DetailFragment ARG_ keys.
        // The page URL is a bundled asset. A missing position becomes 0.
        Bundle arguments = new Bundle();
        arguments.putString("funpin.Argument.URL", "file:///android_asset/read.html");
        arguments.putString(DetailFragment.ARG_ID, callstack.getStringExtra("funpin.extra.Detail.ID"));
        arguments.putString(DetailFragment.ARG_DATA, callstack.getStringExtra("funpin.extra.Detail.DATA"));
        arguments.putInt(DetailFragment.ARG_POSITION, callstack.getIntExtra("funpin.extra.Detail.POSITION", 0));

        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化滑动的类库
        SwipeBackHelper.onCreate(this);
        // The helper's page gets its swipe-back settings here, after SwipeBackHelper.onCreate.
        // Closing by swipe is handled only in onScrollToClose.
        SwipeBackHelper.getCurrentPage(this)
            .setSwipeBackEnable(true)
            .setSwipeRelateEnable(true)
            .setDisallowInterceptTouchEvent(false)
            .setClosePercent(0.6f)
            .setSwipeRelateOffset(360)
            .setSwipeSensitivity(0.5f)
            .setSwipeEdgePercent(0.15f)
            .setScrimColor(Color.BLACK)
            .addListener(new SwipeListener() {
                @Override
                public void onScroll(float percent, int px) {
                }

                @Override
                public void onEdgeTouch() {
                }

                @Override
                public void onScrollToClose() {
                    // The page has already slid off by this point, so the exit uses empty
                    // animations rather than playing a second transition.
                    finish();
                    overridePendingTransition(R.anim.animation_empty, R.anim.animation_empty);
                }
            });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // SwipeBackHelper is tied to the activity lifecycle through onCreate, onPostCreate and
        // onDestroy, and the three calls are kept together.
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when onFragmentBackPressed() returns true. Otherwise the
        // press stops here.
        if (onFragmentBackPressed()) {
            super.onBackPressed();
        }
    }
}
