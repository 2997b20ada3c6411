/*
 * Posts one finish runnable on the main looper and pushes it back by 300,000 ms on every
 * onActivity call. The constructor starts the count and onResume restarts it, while onPause and
 * shutdown only cancel it.
 */
package com.nortator.foundation.activity.capture;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanning activity after five minutes without a scan; each scan starts the count again.
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish;

    public InactivityTimer(final Activity activity) {
        mFinish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        // Removing first keeps at most one finish pending, so repeated calls never stack.
        mHandler.removeCallbacks(mFinish);
        mHandler.postDelayed(mFinish, INACTIVITY_DELAY_MS);
    }

    public void onResume() {
        onActivity();
    }

    public void onPause() {
        mHandler.removeCallbacks(mFinish);
    }

    public void shutdown() {
        mHandler.removeCallbacks(mFinish);
    }
}
