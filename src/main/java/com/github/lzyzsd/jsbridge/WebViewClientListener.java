/*
 * Abstract listener whose URL-loading hook returns false unless a subclass overrides it.
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;

public abstract class WebViewClientListener {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
