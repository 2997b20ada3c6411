/*
 * Extends a horizontal slide layout so the menu spans the whole screen width, a short tap near the
 * vertical middle opens the drawer, and one-time hint overlays can be shown on top. mSlideTimes
 * counts opens through onSlideOpen, and getSecondNeeded is true only at exactly two. Either hint
 * view is kept in mTipsView until onRemovingTipsView detaches it.
 */
package com.nortator.record.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nortator.record.R;
import com.yinghuanhang.slide.SlideExpandHorizonLayout;

public class SlideDrawerLayout extends SlideExpandHorizonLayout {

    private View mTipsView; // 提示视图
    // slide相关
    private long mDownTime;
    private boolean mFirstNeeded = false;
    private int mSlideTimes = 0;

    public SlideDrawerLayout(Context context) {
        this(context, null);
    }

    public SlideDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSlideMenu(View menu, int width, int orientation) {
        super.setSlideMenu(menu, width, orientation);
        // Replaces the menu width set by the parent with the full screen width.
        mParamsMenu.width = mScreenWidth;
    }

    // 保存时间，用于判断单击
    @Override
    public boolean onDown(MotionEvent e) {
        mDownTime = System.currentTimeMillis();
        return super.onDown(e);
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        // 单击事件，此时只展开抽屉，不做其余动作
        if (System.currentTimeMillis() - mDownTime < 200
                && event.getY() > getHeight() / 2 - mDragMargin / 2 && event.getY() < getHeight() / 2 + mDragMargin / 2) {
            // A tap is under 200 ms with y inside a band mDragMargin high centered on the view;
            // for example, height 1000 and margin 100 accept 450 < y < 550. It animates from the
            // current left margin toward mParamsWidth.
            executor.setTarget(mParamsWidth);
            executor.setStart(mParamsBase.leftMargin, -5);
            onExecute(true);
        } else {
            super.onTouchUp(event);
        }
    }

    // 初次显示时第一次提示
    public void onCreateFirstTips(LayoutInflater inflater) {
        mTipsView = inflater.inflate(R.layout.fragment_tags_drawer_first, this, false);
        // The empty listener makes the overlay clickable, so it consumes clicks instead of letting
        // them reach views behind it.
        mTipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageView moving = (ImageView) mTipsView.findViewById(R.id.slide_image);
        addView(mTipsView);
        int distance = getResources().getDimensionPixelOffset(R.dimen.drawer_tips_width);
        // Slides the image in from half the tips width to the left over 1500 ms after a 300 ms
        // delay, restarting endlessly.
        TranslateAnimation translate = new TranslateAnimation(-distance / 2, 0, 0, 0);
        translate.setInterpolator(new DecelerateInterpolator(2));
        translate.setDuration(1500);
        translate.setStartOffset(300);
        translate.setRepeatMode(Animation.RESTART);
        translate.setRepeatCount(Animation.INFINITE);
        moving.startAnimation(translate);
    }

    public void setFirstNeeded(boolean needed) {
        mFirstNeeded = needed;
    }

    public boolean getFirstNeeded() {
        return mFirstNeeded;
    }

    // 在第二次展示
    public void onCreateSecondTips(LayoutInflater inflater) {
        mTipsView = inflater.inflate(R.layout.fragment_tags_drawer_second, this, false);
        mTipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Unlike the first hint, this one is added with default layout params.
        FrameLayout.LayoutParams params = generateDefaultLayoutParams();
        addView(mTipsView, params);
        ImageView moving = (ImageView) mTipsView.findViewById(R.id.slide_image);
        LinearLayout.LayoutParams params_image = (LinearLayout.LayoutParams) moving.getLayoutParams();
        // Both the image and the display block get a left margin of mParamsWidth, and
        // requestLayout applies the changed params.
        params_image.setMargins(mParamsWidth, 0, 0, 0);
        moving.requestLayout();
        RelativeLayout display = (RelativeLayout) mTipsView.findViewById(R.id.slide_display);
        LinearLayout.LayoutParams params_display = (LinearLayout.LayoutParams) display.getLayoutParams();
        params_display.setMargins(mParamsWidth, 0, 0, 0);
        display.requestLayout();
        int distance = getResources().getDimensionPixelOffset(R.dimen.drawer_tips_width);
        TranslateAnimation translate = new TranslateAnimation(-distance / 2, 0, 0, 0);
        translate.setInterpolator(new DecelerateInterpolator(2));
        translate.setDuration(1500);
        translate.setStartOffset(300);
        translate.setRepeatMode(Animation.RESTART);
        translate.setRepeatCount(Animation.INFINITE);
        moving.startAnimation(translate);
    }

    public void setSlideTimes(int times) {
        mSlideTimes = times;
    }

    public int getSlideTimes() {
        return mSlideTimes;
    }

    // slide滑动次数+1
    public void onSlideOpen() {
        mSlideTimes++;
    }

    // 是否需要二次展示
    public boolean getSecondNeeded() {
        // True only at exactly 2 opens; a third open makes it false again.
        return mSlideTimes == 2;
    }

    public void onRemovingTipsView() {
        // The null check makes repeated calls do nothing, and clearing the field makes
        // isTipsDisplaying return false.
        if (mTipsView != null) {
            removeView(mTipsView);
            mTipsView = null;
        }
    }

    public boolean isTipsDisplaying() {
        return mTipsView != null;
    }
}
