package com.nortator.record.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.WebViewClientListener;
import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;

public class WebViewFragment extends BaseFragment {

    public static final String ARG_URL = "funpin.Argument.URL";
    public static final String ARG_PARAM = "funpin.Argument.BUNDLE";

    private BridgeWebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.activity_web_view, container, false);
        mWebView = (BridgeWebView) frame.findViewById(R.id.base_content);
        // Hook for subclasses to add views over the page; the default adds a menu whose cancel
        // button finishes the host activity.
        onCreateFrame(inflater, frame);
        return frame;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every URL the page tries to load is checked by isOverrideLoading, which subclasses may
        // override.
        mWebView.setClientListener(new WebViewClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return isOverrideLoading(webView, s);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    protected void onCreateFrame(LayoutInflater inflater, FrameLayout frame) {
        View menu = inflater.inflate(R.layout.layout_webber_menu, frame, false);
        menu.findViewById(R.id.base_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        frame.addView(menu);
    }


    @Override
    protected void onActivityCreatedAndVisible() {
        String url = getFullUrl();
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }


    public BridgeWebView getWebView() {
        return mWebView;
    }


    public String onBuildFullUrl(WebBuilder builder) {
        return builder.build().toString();
    }

    private String getFullUrl() {
        Bundle arguments = getArguments();
        String baseUrl = arguments.getString(ARG_URL);
        String fullUrl = "";
        if (!TextUtils.isEmpty(baseUrl)) {
            WebBuilder builder = new WebBuilder(baseUrl);
            Bundle params = arguments.getBundle(ARG_PARAM);
            if (params != null && !params.isEmpty()) {
                builder.appendParams(params);
            }
            fullUrl = onBuildFullUrl(builder);
        }
        return fullUrl;
    }


    /**
     * Example: ("show", "{\"a\":1}") gives "javascript:show({"a":1})"; the data string is inserted
     * as written, while the Object overload serializes it to JSON first.
     */
    public String getScriptUrl(String functionName, String data) {
        return  String.format("javascript:%s(%s)", functionName, data);
    }

    public String getScriptUrl(String functionName, Object data) {
        return  String.format("javascript:%s(%s)", functionName, JSON.toJSONString(data));
    }

    public boolean isOverrideLoading(WebView webView, String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && url.startsWith("funpin://")) {
            onDispatch(webView, url.replace("funpin://", ""));
            result = true;
        }
        return result;
    }

    protected void onDispatch(WebView webView, String cmd) {
        // do nothing
    }

    @Override
    public boolean onPerformBackPressed() {
        // Returns true only when the web view had no history step to take, and false after it
        // navigated back.
        boolean result = false;
        if (!goBack()) {
            result = true;
        }
        return result;
    }

    public boolean isAvalid() {
        return isAdded() && !isDetached();
    }

    public boolean goBack() {
        boolean result = false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            result = true;
        }
        return result;
    }

}
