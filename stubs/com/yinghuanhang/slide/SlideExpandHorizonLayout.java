// Stand-in for the slide-drawer UI library (not served): the horizontal drawer that can also expand
// to the full width.
package com.yinghuanhang.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlideExpandHorizonLayout extends SlideDrawerBaseLayout {

    public static final int ORIENTATION_LEFT = 0;

    public SlideExpandHorizonLayout(Context context) {
        this(context, null);
    }

    public SlideExpandHorizonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideExpandHorizonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The menu goes under the content; the drawer opens to width pixels. */
    public void setSlideMenu(View menu, int width, int orientation) {
        mParamsWidth = width;
        mParamsMenu = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(menu, 0, mParamsMenu);
    }

    /** The drawer opens to that fraction of the screen width. */
    public void setSlideMenu(View menu, float fraction) {
        setSlideMenu(menu, (int) (mScreenWidth * fraction), ORIENTATION_LEFT);
    }

    public void setContentView(View content) {
        mContentView = content;
        mParamsBase = new FrameLayout.LayoutParams(mScreenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(content, mParamsBase);
    }
}
