/*
 * Stand-in for the remote servers the app talks to (store and entitlement pages, vendor sign-in,
 * cloud sync and analytics, OPDS feeds, book files, video lookup): one small HTTP server on this
 * machine, at the address the URL settings in res/values name (http://127.0.0.1:8089/).
 * Each area is a handler of its own in this package. Not part of the app.
 */
package com.talviria.reader.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int PORT = 8089;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    private static HttpServer server;

    private StandInServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/cloud/", new CloudHandler());
        for (String p : new String[] {"/store/", "/entitlements/", "/books/", "/opds/"}) server.createContext(p, new BookStoreHandler());
        for (String p : new String[] {"/help/", "/eula/", "/about/"}) server.createContext(p, new InfoPagesHandler());
        for (String p : new String[] {"/store/login", "/vendor/", "/account/"}) server.createContext(p, new SignInHandler());
        server.createContext("/feeds/mobile/videos/", new VideoLookupHandler());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static boolean isRunning() {
        return server != null;
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }
}
