/*
 * Fetches image bytes over HTTP for one SignedUrl using a shared OkHttpClient. loadData runs
 * loadStream, which sends a synchronous request carrying the model's headers and wraps a
 * successful body in a ContentLengthInputStream. Both the body and the stream are kept in fields
 * so that cleanup can close them afterwards. cancel aborts the stored Call, and getId gives Glide
 * the model's signature-free cache key.
 */
package com.renvafen.glide.okhttp;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpFetcher implements DataFetcher {
    public static ChangeQuickRedirect changeQuickRedirect;
    private InputStream stream;
    private OkHttpClient client;
    private SignedUrl model;
    private ResponseBody body;
    /**
     * Volatile because cancel may run on a different thread from the one executing the request,
     * and it must see the Call once it is assigned.
     */
    private volatile Call call;

    public OkHttpFetcher(OkHttpClient client, SignedUrl model) {
        this.client = client;
        this.model = model;
    }

    /**
     * A non-2xx response closes its body and throws an IOException naming the status; for example,
     * a 404 gives "Request failed with code: 404". Network errors from execute propagate
     * unchanged.
     */
    private ResponseBody sendRequest() throws Exception {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9464, new Class[0], ResponseBody.class);
        if (result.isSupported) {
            return (ResponseBody) result.result;
        }
        Request.Builder builder = new Request.Builder().url(this.model.toStringUrl());
        for (Map.Entry<String, String> headerEntry : this.model.getHeaders().entrySet()) {
            builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = builder.build();
        // The Call is stored before the blocking execute so that cancel can abort it while it is
        // in flight.
        this.call = this.client.newCall(request);
        Response response = this.call.execute();
        ResponseBody responseBody = response.body();
        if (response.isSuccessful()) {
            return responseBody;
        }
        if (responseBody != null) {
            responseBody.close();
        }
        throw new IOException("Request failed with code: " + response.code());
    }

    @Override // com.bumptech.glide.load.data.DataFetcher
    public void cancel() {
        // Before loadStream has created a Call, this does nothing.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9463, new Class[0], Void.TYPE).isSupported && this.call != null) {
            this.call.cancel();
        }
    }

    @Override // com.bumptech.glide.load.data.DataFetcher
    public void cleanup() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9461, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The wrapper stream is closed first, ignoring any close error, and then the response body
        // that holds the connection.
        InputStream inputStream = this.stream;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        ResponseBody responseBody = this.body;
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override // com.bumptech.glide.load.data.DataFetcher
    public String getId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9462, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return this.model.getCacheKey();
    }

    @Override // com.bumptech.glide.load.data.DataFetcher
    public Object loadData(Priority priority) throws Exception {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{priority}, this, changeQuickRedirect, false, 9465, new Class[]{Priority.class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        return loadStream(priority);
    }

    public InputStream loadStream(Priority priority) throws Exception {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{priority}, this, changeQuickRedirect, false, 9460, new Class[]{Priority.class}, InputStream.class);
        if (result.isSupported) {
            return (InputStream) result.result;
        }
        // Failures from sendRequest escape this method; only failures while wrapping below are
        // caught. The body is kept in a field first so that cleanup can still close it when null
        // is returned.
        this.body = sendRequest();
        try {
            if (this.body != null) {
                // OkHttp reports a contentLength of -1 when the server sent no length.
                this.stream = ContentLengthInputStream.obtain(this.body.byteStream(), this.body.contentLength());
                return this.stream;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
