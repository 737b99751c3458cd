/*
 * Turns a SignedUrl model into a fetcher. Glide asks for a fetcher per load, and each call returns
 * a new OkHttpFetcher bound to the client supplied by the factory.
 */
package com.renvafen.glide.okhttp;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public final class OkHttpModelLoader implements ModelLoader {
    public static ChangeQuickRedirect changeQuickRedirect;
    private OkHttpClient client;

    public OkHttpModelLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override // com.bumptech.glide.load.model.ModelLoader
    public DataFetcher getResourceFetcher(Object model, int width, int height) {
        // The int arguments are boxed because PatchProxy takes its arguments as an Object array.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{model, new Integer(width), new Integer(height)}, this, changeQuickRedirect, false, 9467, new Class[]{Object.class, Integer.TYPE, Integer.TYPE}, DataFetcher.class);
        if (result.isSupported) {
            return (DataFetcher) result.result;
        }
        return createFetcher((SignedUrl) model, width, height);
    }

    public DataFetcher<InputStream> createFetcher(SignedUrl model, int width, int height) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{model, new Integer(width), new Integer(height)}, this, changeQuickRedirect, false, 9466, new Class[]{SignedUrl.class, Integer.TYPE, Integer.TYPE}, DataFetcher.class);
        if (result.isSupported) {
            return (DataFetcher) result.result;
        }
        return new OkHttpFetcher(this.client, model);
    }
}
