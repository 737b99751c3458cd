package com.renvafen.router;

public interface PathResolver {
    /**
     * Maps a source string to a path.
     */
    String resolvePath(String source);
}
