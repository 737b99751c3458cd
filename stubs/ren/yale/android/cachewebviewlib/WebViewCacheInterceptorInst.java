// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib, a WebView resource cache not served by any registry): the
// shared interceptor. GET requests for resources whose extension is cacheable, and that the resource filter
// lets through, are fetched with OkHttp through an HTTP disk cache in the configured folder, so the
// server's caching headers decide what is reused; everything else is left to the WebView (null answer).
package ren.yale.android.cachewebviewlib;

import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebViewCacheInterceptorInst {
    private static final String TAG = "CacheWebView";
    private static final long CACHE_SIZE = 100L * 1024 * 1024;
    private static final WebViewCacheInterceptorInst INSTANCE = new f();

    private e.a settings;
    private OkHttpClient client;

    WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    synchronized void init(e.a builder) {
        this.settings = builder;
        this.client = new OkHttpClient.Builder().cache(new Cache(builder.cacheDir, CACHE_SIZE)).build();
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return intercept(request.getUrl().toString(), request.getRequestHeaders());
    }

    public WebResourceResponse interceptRequest(String url) {
        return intercept(url, null);
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    private WebResourceResponse intercept(String url, Map<String, String> headers) {
        e.a settings;
        OkHttpClient client;
        synchronized (this) {
            settings = this.settings;
            client = this.client;
        }
        if (settings == null || url == null || !(url.startsWith("http:") || url.startsWith("https:"))) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!settings.extensions.isCacheable(extension)
                || (settings.resourceFilter != null && !settings.resourceFilter.ʻ(url))) {
            return null;
        }
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        try {
            Response response = client.newCall(request.build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return null;
            }
            if (settings.debug) {
                Log.d(TAG, (response.cacheResponse() != null ? "from cache: " : "from network: ") + url);
            }
            MediaType type = response.body().contentType();
            String mimeType = type != null ? type.type() + "/" + type.subtype()
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            String charset = type != null && type.charset() != null ? type.charset().name() : null;
            Map<String, String> responseHeaders = new HashMap<>();
            Headers all = response.headers();
            for (String name : all.names()) {
                responseHeaders.put(name, all.get(name));
            }
            String reason = response.message() == null || response.message().isEmpty() ? "OK" : response.message();
            return new WebResourceResponse(mimeType, charset, response.code(), reason, responseHeaders,
                    response.body().byteStream());
        } catch (IOException | IllegalArgumentException ex) {
            if (settings.debug) {
                Log.d(TAG, "not cached: " + url, ex);
            }
            return null;
        }
    }
}
