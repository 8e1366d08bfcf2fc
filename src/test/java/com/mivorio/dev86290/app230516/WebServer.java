/*
 * Test HTTP server on a free loopback port that the JVM's http proxy properties point to.
 * Plain-HTTP requests from this process therefore arrive here whatever host they name, and are
 * answered by path alone. serve and serveSlowly register a 200 answer per path, and handle looks
 * the path up on the server's thread, falling back to 404. Construct it before the app makes
 * requests and call stop afterwards, which also clears the proxy properties.
 */
package com.mivorio.dev86290.app230516;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A local HTTP server that the app reaches as its http proxy: the example hosts named in the
 * app's data are answered here by path. An answer may be sent slowly, in 1 KiB pieces.
 */
final class WebServer {
    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final long pieceDelayMillis;

        Answer(int status, String type, byte[] body, long pieceDelayMillis) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.pieceDelayMillis = pieceDelayMillis;
        }
    }

    /**
     * Concurrent because the test thread registers answers while the server's thread reads them.
     */
    private final Map<String, Answer> answers = new ConcurrentHashMap<String, Answer>();
    private final HttpServer server;

    WebServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back for the proxy setting;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    WebServer serve(String path, String type, byte[] body) {
        answers.put(path, new Answer(200, type, body, 0));
        return this;
    }

    /**
     * With a delay of d ms, a 5000-byte body goes out as four 1024-byte pieces and one of 904,
     * with a pause after each, about 5d ms in all.
     */
    WebServer serveSlowly(String path, String type, byte[] body, long pieceDelayMillis) {
        answers.put(path, new Answer(200, type, body, pieceDelayMillis));
        return this;
    }

    void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer = answers.get(exchange.getRequestURI().getPath());
        if (answer == null) answer = new Answer(404, "text/plain", "not found".getBytes("UTF-8"), 0);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        // The full length is sent first, so the client knows the size before the slow pieces
        // arrive; an empty body gives length 0, which HttpServer sends as chunked with nothing
        // written.
        exchange.sendResponseHeaders(answer.status, answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < answer.body.length; i += 1024) {
                out.write(answer.body, i, Math.min(1024, answer.body.length - i));
                out.flush();
                // The pause follows every piece, the last one too, so the stream closes one delay
                // after the final bytes.
                if (answer.pieceDelayMillis > 0) AndroidHost.pause(answer.pieceDelayMillis);
            }
        } catch (IOException e) {
            // the client hung up, as a cancelled download does
        }
    }
}
