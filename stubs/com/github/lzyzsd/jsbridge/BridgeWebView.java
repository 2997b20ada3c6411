// Stand-in for the app's fork of the JsBridge library (not served): a WebView with JavaScript on,
// whose page calls Java handlers through WebViewJavascriptBridge.callHandler and answers the
// handlers Java calls; the startup call runs after each page load.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** The page side of the bridge, put into each page once it has loaded. */
    private static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},next=0;"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='js_'+(++next);callbacks[id]=cb;}"
            + "JavaBridge.send(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "_handle:function(name,data,id){var fn=handlers[name];if(fn)fn(data,function(r){"
            + "if(id)JavaBridge.answer(id,typeof r==='string'?r:JSON.stringify(r));});},"
            + "_answer:function(id,data){var cb=callbacks[id];delete callbacks[id];if(cb)cb(data);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private WebViewClientListener clientListener;
    private String startupCall;
    private long nextId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JavaBridge(), "JavaBridge");
        setWebViewClient(new BridgeClient());
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setClientListener(WebViewClientListener listener) {
        clientListener = listener;
    }

    /** A javascript: URL loaded after each page load. */
    public void setStartupCall(String javascriptUrl) {
        startupCall = javascriptUrl;
    }

    public void callHandler(String name, String data, CallBackFunction callback) {
        String id = "";
        if (callback != null) {
            id = "java_" + (++nextId);
            callbacks.put(id, callback);
        }
        loadUrl("javascript:WebViewJavascriptBridge._handle(" + JSON.toJSONString(name) + ","
                + JSON.toJSONString(data) + "," + JSON.toJSONString(id) + ")");
    }

    /** What the page reaches as window.JavaBridge; calls come on a bridge thread and go on on the main thread. */
    public class JavaBridge {

        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(name);
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (callbackId != null && !callbackId.isEmpty()) {
                                loadUrl("javascript:WebViewJavascriptBridge._answer(" + JSON.toJSONString(callbackId)
                                        + "," + JSON.toJSONString(answer) + ")");
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void answer(final String callbackId, final String data) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callback = callbacks.remove(callbackId);
                    if (callback != null) {
                        callback.onCallBack(data);
                    }
                }
            });
        }
    }

    private class BridgeClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return clientListener != null && clientListener.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadUrl(BRIDGE_JS);
            if (startupCall != null) {
                loadUrl(startupCall);
            }
        }
    }
}
