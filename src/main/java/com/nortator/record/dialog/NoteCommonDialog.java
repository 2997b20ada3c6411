/*
 * A variant of the note detail menu that sits at the top right of a stored point and grows from
 * its own top-right corner.
 */
package com.nortator.record.dialog;

import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class NoteCommonDialog extends NoteDetailDialog {

    private int mMarginX;
    private int mMarginY;

    @Override
    public int getGravity() {
        return Gravity.TOP | Gravity.RIGHT;
    }

    @Override
    public int getMarginX() {
        // Turns the stored x position, measured from the left, into a right margin. With a width
        // of 1080 and x of 1000, the margin is 80.
        return this.getResources().getDisplayMetrics().widthPixels - mMarginX;
    }

    @Override
    public int getMarginY() {
        return mMarginY;
    }

    @Override
    protected Animation onCreateAnimation() {
        // The pivot 1,0 of the view's own size is its top-right corner, matching the TOP|RIGHT
        // gravity.
        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300L);
        return animation;
    }

    public void onSetLocation(int mMarginX, int mMarginY) {
        this.mMarginX = mMarginX;
        this.mMarginY = mMarginY;
    }
}
