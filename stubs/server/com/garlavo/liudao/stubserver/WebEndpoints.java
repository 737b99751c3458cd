/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the download host of the files that
 * the patch and update checks point at (a hot-fix patch, an installation package) and that the seed links to
 * (the invite page, an auth video, the page images of the invite application and the channel audit, an album
 * photo), served as they are at files/<name> from the folder FILES_PROPERTY names (default stubs/server/files);
 * a missing file is a 404.
 */
package com.garlavo.liudao.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class WebEndpoints {
    /** The folder the published files are read from. */
    public static final String FILES_PROPERTY = "liudao.server.files";

    private WebEndpoints() {
    }

    /** A link of the seed as the app loads it: one to files/<name> is to this server. */
    static String fileUrl(StubServer s, String link) {
        return link.startsWith("files/") ? s.url + link : link;
    }

    static void register(HttpServer http) {
        http.createContext("/files/", ex -> {
            try {
                Path dir = Paths.get(System.getProperty(FILES_PROPERTY, "stubs/server/files")).toAbsolutePath().normalize();
                Path file = dir.resolve(ex.getRequestURI().getPath().substring("/files/".length())).normalize();
                if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", file.toString().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
                ex.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(file, out);
                }
            } finally {
                ex.close();
            }
        });
    }
}
