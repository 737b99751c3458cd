// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib, a WebView resource cache not served by any registry): the
// interceptor's settings under its short names: e.a is the builder (ʻ sets the cache folder, the extension
// configuration, the debug log and the resource filter).
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

public class e {

    public static class a {
        final Context context;
        File cacheDir;
        ren.yale.android.cachewebviewlib.config.a extensions = new ren.yale.android.cachewebviewlib.config.a();
        boolean debug;
        d resourceFilter;

        public a(Context context) {
            this.context = context.getApplicationContext();
            this.cacheDir = new File(this.context.getCacheDir(), "CacheWebView");
        }

        public a ʻ(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public a ʻ(ren.yale.android.cachewebviewlib.config.a extensions) {
            this.extensions = extensions;
            return this;
        }

        public a ʻ(boolean debug) {
            this.debug = debug;
            return this;
        }

        public a ʻ(d resourceFilter) {
            this.resourceFilter = resourceFilter;
            return this;
        }
    }
}
