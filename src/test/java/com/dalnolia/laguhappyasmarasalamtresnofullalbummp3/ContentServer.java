/*
 * Runs a JDK HttpServer on the loopback address whose root context answers every path. It strips
 * the leading slash from the path and first looks the name up among the bodies registered by
 * answer(). If none is registered, it reads the file of that name under stubs/content, relative to
 * the working directory. When neither exists it sends a 404 with no body. url() builds addresses
 * from the port actually bound, so port 0 works.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP server on loopback that serves stubs/content, and the answers a test puts in it.
 */
final class ContentServer implements AutoCloseable
{
    private final HttpServer server;
    /**
     * Keyed by the request path without its leading slash; each value is {content type, body}, and
     * a later answer() for the same name replaces the earlier one.
     */
    private final Map<String, String[]> answers = new HashMap<>();

    /**
     * @param port 8080 for the content server of the app's sample content, 0 for a free port.
     */
    ContentServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            String[] answer = answers.get(name);
            Path file = Paths.get("stubs/content", name);
            byte[] body = (answer != null) ? answer[1].getBytes(StandardCharsets.UTF_8) : (Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
            // Stub files get their type from the extension: .html and .wav map to their own types,
            // and anything else, such as .m3u, gets audio/x-mpegurl.
            String type = (answer != null) ? answer[0] : (name.endsWith(".html") ? "text/html" : name.endsWith(".wav") ? "audio/wav" : "audio/x-mpegurl");
            exchange.getResponseHeaders().set("Content-Type", type);
            // A length of -1 tells HttpServer that no body follows, which matches the 404 case.
            exchange.sendResponseHeaders((body != null) ? 200 : 404, (body != null) ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody())
            {
                if (body != null)
                {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    ContentServer answer(String name, String type, String body)
    {
        answers.put(name, new String[] { type, body });
        return this;
    }

    String url(String name)
    {
        return "http://localhost:" + server.getAddress().getPort() + "/" + name;
    }

    @Override
    public void close()
    {
        server.stop(0);
    }
}
