package com.nortator.foundation;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.nortator.foundation.component.NetworkStatusReceiver;
import com.nortator.utils.CacheUtils;

/**
 * Global set-up: the image loaders, and the network receiver that tells its listeners when the
 * connection changes (a receiver in the manifest gets no connectivity broadcast on newer systems).
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CacheUtils.onCreateLoader(this);
        registerReceiver(new NetworkStatusReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
