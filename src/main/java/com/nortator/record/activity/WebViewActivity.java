/*
 * Hosts a single WebViewFragment. build() packs a URL and a parameter Bundle into an Intent, and
 * onSingle() copies those extras into the fragment's arguments under the fragment's own keys. Back
 * presses first step back through the web history before leaving.
 */
package com.nortator.record.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortator.foundation.activity.SingleActivity;

public class WebViewActivity extends SingleActivity {

    public static final String EXTRA_URL = "extra.Funpin.URL";
    public static final String EXTRA_PARAM = "extra.Funpin.PARAM";
    private WebViewFragment mWebber;

    public static Intent build(Context context, String url, Bundle params) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_PARAM, params);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    final protected Fragment onSingle() {
        // Existing arguments set by a subclass's onGetWebber() are kept; only the URL and
        // parameter keys are overwritten.
        mWebber = onGetWebber();
        Bundle bundle = mWebber.getArguments();
        if (bundle == null) bundle = new Bundle();
        Intent intent = getIntent();
        bundle.putString(WebViewFragment.ARG_URL, intent.getStringExtra(EXTRA_URL));
        bundle.putBundle(WebViewFragment.ARG_PARAM, intent.getBundleExtra(EXTRA_PARAM));
        mWebber.setArguments(bundle);
        return mWebber;
    }


    public WebViewFragment onGetWebber() {
        return new WebViewFragment();
    }


    public WebViewFragment getWebviewFragment() {
        return mWebber;
    }


    @Override
    public void onBackPressed() {
        // Back leaves the activity only when no fragment exists yet or its web view has no page to
        // return to.
        if (mWebber == null || !mWebber.goBack()) {
            super.onBackPressed();
        }
    }

}
