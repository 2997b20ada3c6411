/*
 * Callback for when loading ends, with a success flag, and when refreshing ends.
 */
package com.nortator.foundation.listener;

public interface RefreshingCallback {
    public void onLoadingFinish(boolean success);
    public void onRefreshFinish();
}
