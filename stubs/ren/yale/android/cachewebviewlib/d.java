// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib, a WebView resource cache not served by any registry): the
// resource filter under its short name: answers whether the resource at a URL may go through the cache.
package ren.yale.android.cachewebviewlib;

public interface d {
    boolean ʻ(String url);
}
