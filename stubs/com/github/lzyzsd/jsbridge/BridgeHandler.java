// Stand-in for JsBridge (a WebView JavaScript bridge, not served by any registry): a native handler
// that the page calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
