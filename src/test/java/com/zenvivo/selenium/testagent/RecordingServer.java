package com.zenvivo.selenium.testagent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: an HTTP endpoint on 127.0.0.1 that records each request as "METHOD path body" and
 * answers it with a new WebDriver session.
 */
public class RecordingServer implements AutoCloseable {
    /**
     * Copy-on-write, because the server's thread adds requests while the test thread reads them.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public RecordingServer() throws IOException {
        // Answers without the delayed-ACK pause, so that quick tests run as quickly as with a real
        // API.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        // Port 0 takes a free port; address() reports the one given.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            // Every request, whatever its path, gets the same new-session answer with session id
            // s1, so a driver can be created and quit against it.
            byte[] answer = "{\"value\":{\"sessionId\":\"s1\",\"capabilities\":{}}}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
