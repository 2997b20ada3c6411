/*
 * Forwards each received broadcast to every NetworkListener in a static, process-wide list,
 * passing the availability reported by NetworkUtils.isNetworkAvalid. regist creates the list on
 * first use, unregist removes from it, and destroy drops it, after which the next regist starts a
 * new list.
 */
package com.nortator.foundation.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortator.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态的广播接收器
 */
public class NetworkStatusReceiver extends BroadcastReceiver {

    /**
     * 注册网络状态变化的监听器
     */
    public static List<NetworkListener> listeners;

    /**
     * 用于监听网络状态的接口
     */
    public interface NetworkListener {
        /**
         * 网络状态变化的回调
         *
         * @param avalid 当前的网络是否可用
         */
        void onNetworkChange(boolean avalid);
    }

    /**
     * 注册监听器
     *
     * @param listener
     */
    public static void regist(NetworkListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are kept, so a listener registered twice is called twice, and one unregist
        // removes only one of its entries.
        listeners.add(listener);
    }

    /**
     * 取消注册
     *
     * @param listener
     */
    public static void unregist(NetworkListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public static void destroy() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Availability is read once per broadcast, so every listener receives the same value.
        boolean avalid = NetworkUtils.isNetworkAvalid(context);
        if (listeners != null) {
            for (NetworkListener listener : listeners) {
                listener.onNetworkChange(avalid);
            }
        }
    }

}
