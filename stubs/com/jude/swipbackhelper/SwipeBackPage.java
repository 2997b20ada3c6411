// Stand-in for the swipe-back UI library (not served): an activity's page that a swipe from the
// left edge drags to the right; dragged past the close share of its width, it closes.
package com.jude.swipbackhelper;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackPage {

    private final Activity activity;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private boolean enable = true;
    private float closePercent = 0.5f;
    private float edgePercent = 0.1f;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    /**
     * The flag is ignored in this stub; in the library it makes the activity underneath move along
     * with the swipe.
     */
    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        return this;
    }

    public SwipeBackPage setDisallowInterceptTouchEvent(boolean disallow) {
        return this;
    }

    public SwipeBackPage setClosePercent(float percent) {
        closePercent = percent;
        return this;
    }

    public SwipeBackPage setSwipeRelateOffset(int offset) {
        return this;
    }

    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        return this;
    }

    public SwipeBackPage setSwipeEdgePercent(float percent) {
        edgePercent = percent;
        return this;
    }

    /**
     * The colour is ignored here, so nothing is drawn behind the page as it slides, unlike the
     * library, which draws this scrim.
     */
    public SwipeBackPage setScrimColor(int color) {
        return this;
    }

    public SwipeBackPage addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Puts the activity's content inside a layout that follows the swipe. */
    void attach() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof SwipeLayout) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeLayout layout = new SwipeLayout(activity);
        layout.addView(content);
        decor.addView(layout, 0);
    }

    private class SwipeLayout extends FrameLayout {

        private float startX = -1;

        SwipeLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (enable && event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getX() <= getWidth() * edgePercent) {
                startX = event.getX();
                for (SwipeListener listener : listeners) {
                    listener.onEdgeTouch();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (startX < 0) {
                return false;
            }
            int px = (int) Math.max(0, event.getX() - startX);
            float percent = getWidth() == 0 ? 0 : (float) px / getWidth();
            View content = getChildAt(0);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(px);
                    for (SwipeListener listener : listeners) {
                        listener.onScroll(percent, px);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startX = -1;
                    if (percent >= closePercent) {
                        for (SwipeListener listener : listeners) {
                            listener.onScrollToClose();
                        }
                    } else {
                        content.setTranslationX(0);
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
