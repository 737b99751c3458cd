/*
 * Maps an image path to a file location under the app cache's images folder, named after a SHA-256
 * digest of the path so any string becomes a usable file name. A lazily created singleton holds
 * both the key generator and the cache folder. The generator memoizes path-to-name results in an
 * LRU cache that is shared by all calls.
 */
package com.renvafen.albums.preview;

import android.content.Context;

import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片预览中缓存图片的工具类
 */
public class PreviewImageCache {
    private static PreviewImageCache instance;
    private CacheKeyGenerator keyGenerator;
    private File cacheDir;

    public static PreviewImageCache getInstance() {
        if (instance == null) {
            instance = new PreviewImageCache();
        }
        return instance;
    }

    public File getCacheFile(Context context, String path) {
        // A null path is hashed as the empty string, so it still gets a name.
        String url = path != null ? path : "";
        if (keyGenerator == null) {
            keyGenerator = new CacheKeyGenerator();
        }
        String name = keyGenerator.toCacheKey(url);
        // The folder is fixed by the first context passed in. This only builds a path and does not
        // create the folder.
        if (cacheDir == null) {
            cacheDir = new File(context.getCacheDir(), "images");
        }
        // For any path the result is <cache>/images/ followed by 64 hex characters (the 32 digest
        // bytes) and ".0".
        String imageFullName = cacheDir.getPath() + File.separator + name;
        return new File(imageFullName);
    }

    private static class CacheKeyGenerator {
        /**
         * Holds up to 1000 path-to-name entries. Reads and writes lock on it, but hashing runs
         * outside the lock, so two threads may compute the same name and both store it.
         */
        private final LruCache<String, String> keyCache
                = new LruCache<>(1000);

        String toCacheKey(String url) {
            String key;
            synchronized (keyCache) {
                key = keyCache.get(url);
            }
            if (key == null) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    // The empty signature's bytes go into the digest before the path, so the name
                    // depends on both.
                    EmptySignature.obtain().updateDiskCacheKey(digest);
                    digest.update(url.getBytes("UTF-8"));
                    String safeKey = Util.sha256BytesToHex(digest.digest());
                    key = safeKey + ".0";
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                synchronized (keyCache) {
                    keyCache.put(url, key);
                }
            }
            return key;
        }
    }
}
