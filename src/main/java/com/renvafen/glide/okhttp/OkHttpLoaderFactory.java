/*
 * Creates Glide model loaders for SignedUrl that all share one lazily built OkHttpClient. Every
 * fetcher they produce therefore reuses the same connection pool and timeouts.
 */
package com.renvafen.glide.okhttp;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.InputStream;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class OkHttpLoaderFactory implements ModelLoaderFactory<SignedUrl, InputStream> {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Built on first use by getClient and reused for each later build call.
     */
    private OkHttpClient client;

    private OkHttpClient getClient() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9459, new Class[0], OkHttpClient.class);
        if (result.isSupported) {
            return (OkHttpClient) result.result;
        } else if (this.client == null) {
            synchronized (OkHttpLoaderFactory.class) {
                // Sets 30-second connect, write and read timeouts. Proxy.NO_PROXY sends requests
                // directly, ignoring any system proxy setting.
                this.client = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).proxy(Proxy.NO_PROXY).build();
            }
        }
        return this.client;
    }

    @Override // com.bumptech.glide.load.model.ModelLoaderFactory
    public ModelLoader<SignedUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, factories}, this, changeQuickRedirect, false, 9458, new Class[]{Context.class, GenericLoaderFactory.class}, ModelLoader.class);
        if (result.isSupported) {
            return (ModelLoader) result.result;
        }
        return new OkHttpModelLoader(getClient());
    }

    @Override // com.bumptech.glide.load.model.ModelLoaderFactory
    public void teardown() {
    }
}
