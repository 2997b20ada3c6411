package com.nortator.record.activity.collect;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The countdown digit over the camera preview.
 */
public class TakingTip extends AppCompatTextView {

    public TakingTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
