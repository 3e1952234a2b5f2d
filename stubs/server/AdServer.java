// Stand-in for the ad service that the library talks to; the real service is not rebuilt here.
// It serves as the HTTP proxy that the example points at, prints each request it gets and answers
// from it. Plain JDK only. Run: java stubs/server/AdServer.java [port]   (default 8080)

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class AdServer {

    private static final String[] SHOWN_HEADERS = {
            "User", "User-Agent", "Api-Key", "Sdk-Version", "Connectivity", "Timezone", "Content-Encoding"};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        System.out.println("Ad service stand-in listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        if ("gzip".equalsIgnoreCase(headers.getFirst("Content-Encoding"))) {
            raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
        }
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        String method = exchange.getRequestMethod();
        System.out.println(method + " " + exchange.getRequestURI());
        for (String name : SHOWN_HEADERS) {
            if (headers.getFirst(name) != null) {
                System.out.println("  " + name + ": " + headers.getFirst(name));
            }
        }
        System.out.println("  body: " + body);

        boolean hasBody = method.equals("POST") || method.equals("PUT");
        if (hasBody && !(body.startsWith("{") && body.endsWith("}"))) {
            byte[] message = ("a " + method + " needs a JSON object as its body").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, message.length);
            exchange.getResponseBody().write(message);
        } else {
            String answer = "{\"endpoint\":\"" + exchange.getRequestURI().getPath() + "\",\"received\":"
                    + (body.isEmpty() ? "null" : body) + "}";
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (OutputStream gzip = new GZIPOutputStream(packed)) {
                gzip.write(answer.getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.getResponseHeaders().set("x-amz-meta-content-encoding", "gzip");
            exchange.sendResponseHeaders(200, packed.size());
            packed.writeTo(exchange.getResponseBody());
        }
        exchange.close();
    }
}
