// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib, a WebView resource cache not served by any registry): the
// shared interceptor under its short name: ʻ() is the one instance that WebViewCacheInterceptorInst also
// hands out, ʻ(builder) sets it up.
package ren.yale.android.cachewebviewlib;

public class f extends WebViewCacheInterceptorInst {

    f() {
    }

    public static f ʻ() {
        return (f) getInstance();
    }

    public void ʻ(e.a builder) {
        init(builder);
    }
}
