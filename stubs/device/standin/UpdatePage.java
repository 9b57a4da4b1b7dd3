// Stand-in for the vendor's web page that tells the newest app version (an element id="version").
// A small HTTP server on this machine; a run gives the version, and the JVM's proxy settings
// (http.proxyHost / http.proxyPort, which OkHttp honours) point the app's request here, so the
// URL in the app stays as it is.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdatePage {
    public volatile String version;
    public volatile String requested;
    private final HttpServer server;

    public UpdatePage(String version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requested = exchange.getRequestURI().toString();
            byte[] body = ("<html><body><p>Download</p><span id=\"version\">" + this.version + "</span></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
