/*
 * Wraps an image URL whose query carries Expires and Signature parameters so that Glide keys its
 * caches on the URL without them. The full signed string is still passed to GlideUrl, and the
 * request uses it. getCacheKey strips the two parameters through extractExpires and
 * extractSignature and stores the result back in url.
 */
package com.renvafen.glide.okhttp;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public final class SignedUrl extends GlideUrl {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Holds the raw argument, which may be null or empty, until getCacheKey replaces it with the
     * stripped form.
     */
    private String url;

    public SignedUrl(String url) {
        // GlideUrl refuses an empty or null string, so a placeholder is passed up while the field
        // keeps the original.
        super(TextUtils.isEmpty(url) ? "no url" : url);
        this.url = url;
    }

    // Removes the Expires and Signature parameters so that differently signed links share one cache key
    private static String stripSignedParams(String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 9455, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (url == null || url.isEmpty()) {
            return "";
        }
        // Example: a.jpg?Expires=100&Signature=abc&w=1 loses Expires=100& and becomes
        // a.jpg?Signature=abc&w=1. It then loses Signature=abc& and becomes a.jpg?w=1.
        String strippedUrl = url;
        String expires = extractExpires(strippedUrl);
        if (!expires.isEmpty()) {
            strippedUrl = strippedUrl.replace(expires, "");
        }
        // Signature is searched for in the already stripped string, where it may now follow the ?,
        // which is why extractSignature tries ? before &.
        String signature = extractSignature(strippedUrl);
        if (!signature.isEmpty()) {
            strippedUrl = strippedUrl.replace(signature, "");
        }
        return strippedUrl;
    }

    private static String extractExpires(String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 9456, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (url.contains("?Expires=")) {
            int idx = url.indexOf("?Expires=");
            if (idx != -1) {
                int end = url.indexOf("&", idx + 1);
                if (end != -1) {
                    // Taking the text from idx + 1 to end + 1 leaves the ? in place and removes
                    // the trailing & along with the parameter.
                    return url.substring(idx + 1, end + 1);
                }
                return url.substring(idx);
            }
            return "";
        } else {
            int idx2 = url.indexOf("&Expires=");
            if (idx2 != -1) {
                int end2 = url.indexOf("&", idx2 + 1);
                if (end2 != -1) {
                    return url.substring(idx2 + 1, end2 + 1);
                }
                // With no & after it, the fragment keeps its leading separator; for example,
                // a.jpg?x=1&Expires=100 yields &Expires=100, which leaves a.jpg?x=1.
                return url.substring(idx2);
            }
            return "";
        }
    }

    private static String extractSignature(String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 9457, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (url.contains("?Signature=")) {
            int idx = url.indexOf("?Signature=");
            if (idx != -1) {
                // Uses the same scan as extractExpires, applied to the Signature parameter.
                int end = url.indexOf("&", idx + 1);
                if (end != -1) {
                    return url.substring(idx + 1, end + 1);
                }
                return url.substring(idx);
            }
            return "";
        } else {
            int idx2 = url.indexOf("&Signature=");
            if (idx2 != -1) {
                int end2 = url.indexOf("&", idx2 + 1);
                if (end2 != -1) {
                    return url.substring(idx2 + 1, end2 + 1);
                }
                return url.substring(idx2);
            }
            return "";
        }
    }

    @Override // com.bumptech.glide.load.model.GlideUrl
    public String getCacheKey() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9454, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        } else if (TextUtils.isEmpty(this.url)) {
            return super.getCacheKey();
        } else {
            // Because url is overwritten, later calls strip the already stripped string again.
            this.url = stripSignedParams(this.url);
            return this.url;
        }
    }
}
