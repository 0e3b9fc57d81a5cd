/*
 * Stand-in for the web sites that BetStrat's page scrapers read (www.fcstats.com, www.soccerstats.com,
 * www.zerozero.pt, www.fctables.com, www.betexplorer.com, www.hockeytables.com): an HTTP proxy that answers each
 * requested URL with the page stored in its folder as <host>/<path>[?<query>] ("index.html" for a path ending
 * in "/"), and 404 where there is none. It reaches no site.
 * BetStrat is started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so its code keeps the sites' names.
 *
 * Usage: java stubs/WebPagesProxyStub.java [port] [folder]   (8888 and stubs/pages by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

public class WebPagesProxyStub {

    static Path folder;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        folder = Path.of(args.length > 1 ? args[1] : "stubs/pages");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", WebPagesProxyStub::handle);
        server.start();
        System.out.println("web pages proxy on port " + port + ", pages from " + folder);
    }

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        String path = uri.getRawPath().endsWith("/") ? uri.getRawPath() + "index.html" : uri.getRawPath();
        Path page = folder.resolve(host + path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));

        boolean found = Files.isRegularFile(page);
        System.out.println(exchange.getRequestMethod() + " http://" + host + uri.getRawPath()
                + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "") + (found ? " -> " + page : " -> 404"));
        byte[] body = found ? Files.readAllBytes(page) : "<html><body>Not Found</body></html>".getBytes();
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
