/*
 * Callback for an action on the item view at a list position.
 */
package com.nortator.foundation.listener;

import android.view.View;

public interface RecyclerItemHelper {
    public void onItemAction(int action, int position, View view);
}
