/*
 * isNetworkAvalid is true only when an active network exists and is connected; a missing
 * connectivity service gives false.
 */
package com.nortator.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * NetworkUtils
 */

public class NetworkUtils {

    public static boolean isNetworkAvalid(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connectivity != null)
            info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}
