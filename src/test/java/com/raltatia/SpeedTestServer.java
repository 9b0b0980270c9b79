/*
 * Serves the HTTP endpoints that the speed, video, traceroute and scheduler tests run against,
 * from a JDK HttpServer on a free loopback port. Handlers run on a cached thread pool, so a
 * delayed ping or a long download does not hold up other requests. Each handler updates the shared
 * atomic counters that tests read afterwards. The delay fields are volatile because tests set them
 * after construction while handler threads read them.
 */
package com.raltatia;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Test speed-test server on 127.0.0.1: GET /down serves downloadBytes bytes after firstByteDelayMs, POST /up reads and
 * counts the body then answers 200, HEAD /ping answers 200 after pingDelayMs, and GET /ip answers the caller's address.
 */
final class SpeedTestServer implements AutoCloseable {
    final HttpServer server;
    final AtomicLong uploaded = new AtomicLong();
    final AtomicLong downloaded = new AtomicLong();
    final AtomicLong pings = new AtomicLong();
    volatile long pingDelayMs;
    volatile long firstByteDelayMs;

    SpeedTestServer(long downloadBytes) throws IOException {
        // Port 0 asks the OS for a free port and backlog 0 takes the system default; url reads the
        // actual port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/down", ex -> {
            sleep(firstByteDelayMs);
            ex.sendResponseHeaders(200, downloadBytes);
            byte[] chunk = new byte[16384];
            try (OutputStream out = ex.getResponseBody()) {
                // Writes whole 16384-byte chunks and then a short last one. For example, 2_000_000
                // bytes go out as 122 full chunks (1,998,848 bytes) plus 1,152. downloaded grows
                // by exactly what was written before any failure.
                for (long left = downloadBytes; left > 0; left -= chunk.length) {
                    int n = (int) Math.min(chunk.length, left);
                    out.write(chunk, 0, n);
                    downloaded.addAndGet(n);
                }
            } catch (IOException clientStopped) {
                // the client stops reading when its test ends
            }
        });
        server.createContext("/up", ex -> {
            byte[] buf = new byte[65536];
            try (InputStream in = ex.getRequestBody()) {
                for (int n; (n = in.read(buf)) != -1; ) {
                    uploaded.addAndGet(n);
                }
            }
            // The length 2 matches the ok body written next. The body is drained first, so
            // uploaded is final for this request before the client sees the reply.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        server.createContext("/ping", ex -> {
            pings.incrementAndGet();
            sleep(pingDelayMs);
            // Length -1 sends the 200 with no body, which fits a HEAD ping.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.createContext("/ip", ex -> {
            // Answers with the caller's address as the server sees it, which here is the loopback
            // address.
            byte[] body = ex.getRemoteAddress().getAddress().getHostAddress().getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag, so the handler thread still sees the interruption after
            // its delay is cut short.
            Thread.currentThread().interrupt();
        }
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops at once without waiting for open exchanges, which is how tests take a
        // server down during a connection.
        server.stop(0);
    }
}
