// Stand-in for the app's fork of the JsBridge library (not served): a Java handler the page can call.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
