// Stand-in for the slide-drawer UI library (not served), written from what the app's drawer uses:
// a content view dragged sideways over a menu, settling open, expanded or closed.
package com.yinghuanhang.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class SlideDrawerBaseLayout extends FrameLayout implements GestureDetector.OnGestureListener {

    public static final int STATE_OPEN = 1;
    public static final int STATE_EXPAND = 2;
    public static final int STATE_CLOSE = 3;

    public interface SlideDrawerListener {
        void onSlideStateChange(int state);

        void onDragStart();
    }

    protected int mScreenWidth;
    protected int mParamsWidth;
    protected int mDragMargin;
    protected ViewGroup.MarginLayoutParams mParamsBase;
    protected ViewGroup.LayoutParams mParamsMenu;
    protected View mContentView;
    protected final Executor executor = new Executor();

    private final GestureDetector mDetector;
    private SlideDrawerListener mListener;
    private int mState = STATE_CLOSE;
    private boolean mSlidingEnable = true;
    private boolean mDragging;
    private boolean mDragStarted;

    public SlideDrawerBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mDragMargin = mScreenWidth / 10;
        mDetector = new GestureDetector(context, this);
    }

    public void setSlidingEnable(boolean enable) {
        mSlidingEnable = enable;
    }

    public void setDragMargin(int margin) {
        mDragMargin = margin;
    }

    public void setSlideDrawerListener(SlideDrawerListener listener) {
        mListener = listener;
    }

    public int getState() {
        return mState;
    }

    /** Slides the content back over the menu. */
    public void onDisplayContent() {
        executor.setTarget(0);
        executor.setStart(mParamsBase.leftMargin, 0);
        onExecute(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mSlidingEnable || mParamsBase == null) {
            return false;
        }
        mDetector.onTouchEvent(event);
        return mDragging && event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSlidingEnable || mParamsBase == null) {
            return false;
        }
        mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            onTouchUp(event);
        }
        return true;
    }

    /** A drag starts near the content's left edge. */
    @Override
    public boolean onDown(MotionEvent e) {
        mDragging = Math.abs(e.getX() - mParamsBase.leftMargin) < mDragMargin;
        mDragStarted = false;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!mDragging) {
            return false;
        }
        if (!mDragStarted) {
            mDragStarted = true;
            if (mListener != null) {
                mListener.onDragStart();
            }
        }
        setOffset((int) (mParamsBase.leftMargin - distanceX));
        return true;
    }

    /** Settles after a drag: expanded when pulled well past the open width, open past half of it, else closed. */
    protected void onTouchUp(MotionEvent event) {
        int offset = mParamsBase.leftMargin;
        int target = 0;
        if (mState == STATE_OPEN && offset > mParamsWidth + mDragMargin / 2) {
            target = mScreenWidth;
        } else if (offset > mParamsWidth / 2) {
            target = mParamsWidth;
        }
        executor.setTarget(target);
        executor.setStart(offset, 0);
        onExecute(true);
    }

    /** true moves the content on towards the executor's target; false settles the state where it stands. */
    public void onExecute(boolean proceed) {
        if (proceed) {
            removeCallbacks(executor);
            post(executor);
            return;
        }
        int offset = mParamsBase.leftMargin;
        int state = offset >= mScreenWidth ? STATE_EXPAND : offset == 0 ? STATE_CLOSE : STATE_OPEN;
        if (state != mState) {
            mState = state;
            if (mListener != null) {
                mListener.onSlideStateChange(state);
            }
        }
    }

    void setOffset(int offset) {
        mParamsBase.leftMargin = Math.max(0, Math.min(mScreenWidth, offset));
        if (mContentView != null) {
            mContentView.setLayoutParams(mParamsBase);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /** Moves the content a third of the way to the target each frame, at least the start speed. */
    public class Executor implements Runnable {

        private int target;
        private int speed;

        public void setTarget(int target) {
            this.target = target;
        }

        public void setStart(int start, int minVelocity) {
            speed = Math.max(1, Math.abs(minVelocity));
            setOffset(start);
        }

        @Override
        public void run() {
            int offset = mParamsBase.leftMargin;
            int step = (target - offset) / 3;
            if (Math.abs(step) < speed) {
                step = target > offset ? Math.min(speed, target - offset) : Math.max(-speed, target - offset);
            }
            setOffset(offset + step);
            if (mParamsBase.leftMargin == target || step == 0) {
                onExecute(false);
            } else {
                postDelayed(this, 16);
            }
        }
    }
}
