/*
 * Keeps an item given through set, so the one-argument onPerform forwards the action together with
 * it.
 */
package com.nortator.foundation.listener;

public abstract class PerformItemListener<T> implements PerformListener {
    private T item;

    public void set(T item) {
        this.item = item;
    }

    @Override
    public void onPerform(int action) {
        onPerform(action, item);
    }

    public abstract void onPerform(int action, T item);
}
