/*
 * Serves fixed bytes over HTTP on the loopback interface for tests. serve stores a body under a
 * path, the single root context looks each request's path up in that map, and url builds the
 * address a plugin or page must be given to reach it. The handler runs on the server's own
 * threads, so the map is concurrent and lastQuery is volatile so the test thread sees its writes.
 * The server starts in the constructor and close stops it at once.
 */
package com.draveto.summer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays an update or app server on this machine (127.0.0.1, a free port): it answers each path
 * with the bytes given for it, others with 404, and keeps the last query it was asked with.
 */
public final class LocalServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public volatile String lastQuery;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Recorded before the lookup, so a request that gets 404 still leaves its query; it is
            // null when the URI has none.
            lastQuery = exchange.getRequestURI().getQuery();
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 means no body, which is how the 404 goes out empty.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public LocalServer serve(String path, byte[] body) {
        // A later call for the same path replaces the body, so a test can change what the next
        // request receives.
        files.put(path, body);
        return this;
    }

    public LocalServer serve(String path, String body) {
        return serve(path, body.getBytes());
    }

    /** A zip of the named entries, each holding its name as text. */
    public static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
