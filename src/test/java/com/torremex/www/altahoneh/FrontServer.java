package com.torremex.www.altahoneh;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * A server in front of the replacement backend, for answers the backend never gives: each call
 * ("Branch/GetBranches?merchantId=1&pageNumber=2") goes to {@link #answer}, whose JSON body is
 * sent back; where it gives null the call goes on to the backend unchanged. Calls run on their
 * own threads, so a slow answer holds back no other.
 */
final class FrontServer {

    /** Every call, in the order they came. */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because server threads read it while the test sets it. A null answer passes the
     * call on to the backend.
     */
    volatile Function<String, String> answer = call -> null;

    private final HttpServer http;
    private final String backend;

    FrontServer(String backendUrl) throws IOException {
        backend = backendUrl;
        // Port 0 picks any free port. Backlog 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        // substring(5) drops "/api/", so the call matches the backend's path under its base. The
        // raw query is forwarded still encoded.
        String call = exchange.getRequestURI().getPath().substring(5) + (query == null ? "" : "?" + query);
        calls.add(call);
        byte[] in = exchange.getRequestBody().readAllBytes();
        String body = answer.apply(call);
        int status = 200;
        byte[] out;
        if (body != null) {
            out = body.getBytes(StandardCharsets.UTF_8);
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend + call).openConnection();
            connection.setRequestMethod(exchange.getRequestMethod());
            // These three headers are the only ones forwarded.
            for (String header : new String[]{"Authorization", "UserLanguage", "Content-Type"})
                if (exchange.getRequestHeaders().getFirst(header) != null)
                    connection.setRequestProperty(header, exchange.getRequestHeaders().getFirst(header));
            if (in.length > 0) {
                // The output stream is opened only when there is a body. With doOutput set,
                // HttpURLConnection turns a GET into a POST.
                connection.setDoOutput(true);
                connection.getOutputStream().write(in);
            }
            status = connection.getResponseCode();
            // getInputStream throws for a status of 400 or more, so error bodies are read from the
            // error stream.
            try (InputStream answered = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                out = answered.readAllBytes();
            }
        }
        // Every reply, forwarded or not, is marked as UTF-8 JSON.
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
