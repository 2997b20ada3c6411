/*
 * A click listener that reads the clicked view's tag as the item and calls onItemClick only when
 * that tag is non-null.
 */
package com.nortator.foundation.listener;

import android.view.View;

public abstract class RecyclerItemListener<T> implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        T item = (T)v.getTag();
        if (item != null) onItemClick(item, v);
    }

    public abstract void onItemClick(T item, View view);
}
