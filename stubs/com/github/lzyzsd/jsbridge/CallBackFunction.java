// Stand-in for JsBridge (a WebView JavaScript bridge, not served by any registry): hands a handler's
// answer back to the page's callback.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
