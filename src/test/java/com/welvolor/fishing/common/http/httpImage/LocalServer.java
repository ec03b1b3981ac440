/*
 * Wraps the JDK HttpServer as a JUnit rule: before binds a loopback port chosen by the system and
 * routes every path to the answer, url builds addresses on that port, and after stops the server.
 * url only works once before has run.
 */
package com.welvolor.fishing.common.http.httpImage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * An HTTP server on 127.0.0.1 for the length of one test. Each request gets 200 with the body
 * that the answer returns, or 404 with no body when it returns null.
 */
class LocalServer extends ExternalResource {
    interface Answer {
        byte[] body(HttpExchange exchange) throws IOException;
    }

    private final Answer answer;
    private HttpServer server;

    LocalServer(Answer answer) {
        this.answer = answer;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.body(exchange);
            if (body == null) {
                // Length -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The exact length is sent first, then the body; closing the stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @Override
    protected void after() {
        // A delay of zero stops the server at once.
        server.stop(0);
    }
}
