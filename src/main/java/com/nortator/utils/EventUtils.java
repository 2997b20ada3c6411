/*
 * Keeps one process-wide instance around an Otto Bus, created lazily by double-checked locking on
 * a volatile field. Otto's default Bus expects calls on the main thread; delivery posts on the
 * caller's thread, while onPosting hands the event to the main looper. After destroy, instance()
 * builds a new Bus that has none of the earlier subscribers.
 */
package com.nortator.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class EventUtils {

    /*-----------------------事件分发---------------------------*/

    private static volatile EventUtils mEventManager;

    private Bus mProvider;//分发器
    /**
     * Bound to the main looper, so runnables from onPosting run on the UI thread.
     */
    private Handler mHandler;

    private EventUtils() {
        mProvider = new Bus();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取分发器实例
     *
     */
    public static EventUtils instance() {
        if (mEventManager == null) synchronized (EventUtils.class) {
            if (mEventManager == null) mEventManager = new EventUtils();
        }
        return mEventManager;
    }

    /**
     * 释放分发器
     *
     */
    public static void destroy() {
        if (mEventManager != null) {
            mEventManager.mProvider = null;
            // Clearing the field makes the next instance() call build a fresh instance.
            mEventManager = null;
        }
    }

    /**
     * 订阅事件
     *
     */
    public void regist(Object reg_event) {
        try {
            // Otto throws for a bad subscriber, such as one registered twice; the exception is
            // printed instead of passed on.
            mProvider.register(reg_event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消订阅事件
     *
     */
    public void unregist(Object _event) {
        try {
            mProvider.unregister(_event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件分发
     *
     */
    public void delivery(Object _data) {
        mProvider.post(_data);
    }

    /**
     * 事件分发,防止多线程并发通知时使用
     *
     */
    public void onPosting(final Object event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dropped when destroy ran before the main looper got to it.
                if (mProvider != null) mProvider.post(event);
            }
        });
    }

}
