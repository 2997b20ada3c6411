/*
 * Forwards each message to a listener held only weakly, so this handler does not keep the listener
 * alive. Once the listener has been collected, handleMessage drops every message it receives.
 */
package com.nortator.foundation.listener;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<WeakMessageListener> mReference;

    public WeakHandler(WeakMessageListener reference) {
        mReference = new WeakReference<>(reference);
    }

    @Override
    public void handleMessage(Message msg) {
        WeakMessageListener listener = mReference.get();
        if (listener != null) {
            listener.onHandleMessage(msg);
        }
    }

    public static interface WeakMessageListener {
        public void onHandleMessage(Message msg);
    }
}
