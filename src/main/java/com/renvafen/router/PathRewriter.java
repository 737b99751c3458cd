/*
 * A single method that turns a route path into another path before lookup.
 */
package com.renvafen.router;

public interface PathRewriter {
    /**
     * Maps a route path to the path that is looked up.
     */
    String rewrite(String path);
}
