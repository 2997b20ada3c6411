package com.nortator.record.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

/**
 * Builds a URL by appending Bundle entries as key=value pairs to a base URL. Values are read with
 * getString, so only String entries are written as text, and are URL-encoded.
 */
public class WebBuilder {

    private String mBaseUrl;
    private Bundle mParams;

    public WebBuilder(String baseUrl) {
        mBaseUrl = baseUrl;
        mParams = new Bundle();
    }

    public void appendParams(Bundle params) {
        mParams.putAll(params);
    }

    public void appendParam(String key, String value) {
        mParams.putString(key, value);
    }

    public CharSequence build() {
        // An empty or null base URL yields "" whatever parameters were added.
        return TextUtils.isEmpty(mBaseUrl) ? "" : onBuilding();
    }

    private CharSequence onBuilding() {
        StringBuilder sb = new StringBuilder(mBaseUrl);
        Set<String> keys = mParams.keySet();
        int i = 0;
        boolean paramPrefix = hasParamsPrefix(mBaseUrl);
        for (String number : keys) {
            // The first pair gets "?" unless the base already has a query; every later pair gets
            // "&".
            String connective = i++ == 0 && !paramPrefix ? "?" : "&";
            sb.append(connective).append(number);
            sb.append("=").append(Uri.encode(mParams.getString(number)));
        }
        return sb;
    }

    /**
     * Only a '?' after the last '/' counts. "a/b?x=1" gives true, but "a?x=1/c" gives false.
     */
    private boolean hasParamsPrefix(String baseUrl) {
        int result = -1;
        int tail = baseUrl.lastIndexOf('/');
        if (tail == -1) tail = 0;
        result = baseUrl.indexOf('?', tail);
        return result != -1;
    }

}
