// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib, a WebView resource cache not served by any registry): the
// cacheable file extensions under the configuration's short name (ʽ adds one, ʾ removes one).
package ren.yale.android.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class a {
    private final Set<String> extensions = new HashSet<>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "woff", "woff2", "ttf", "otf", "eot", "swf", "mp3", "mp4"));

    public a ʽ(String extension) {
        extensions.add(extension.toLowerCase());
        return this;
    }

    public a ʾ(String extension) {
        extensions.remove(extension.toLowerCase());
        return this;
    }

    public boolean isCacheable(String extension) {
        return extension != null && extensions.contains(extension.toLowerCase());
    }
}
