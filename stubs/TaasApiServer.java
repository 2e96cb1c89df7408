/*
 * Stand-in for the progress API at taas.api.url, which can't be had here. It takes what
 * ProgressListener and LinePolling send, answers each, and prints one line per request: method,
 * path and body. Run: java stubs/TaasApiServer.java 8090
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TaasApiServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean testCase = path.startsWith("/testcases/") && (method.equals("POST") || method.equals("PUT"));
            boolean execStack = path.equals("/exec_stack") && method.equals("PUT");
            System.out.println(method + " " + path + " " + body);
            exchange.sendResponseHeaders(testCase || execStack ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        System.out.println("TaasApiServer: stand-in for the progress API on http://127.0.0.1:" + port);
    }
}
