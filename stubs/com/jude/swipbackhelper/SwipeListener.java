// Stand-in for the swipe-back UI library (not served): told as a page is swiped away.
package com.jude.swipbackhelper;

public interface SwipeListener {
    void onScroll(float percent, int px);

    void onEdgeTouch();

    void onScrollToClose();
}
