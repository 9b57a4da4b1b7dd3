// Stand-in for the vendor's web page that tells the newest app version (an element id="version").
// A small HTTPS server on this machine with its own certificate for the page's host: a run gives
// the version, the JVM's proxy settings (https.proxyHost / https.proxyPort, which OkHttp honours)
// tunnel the app's request here, and trust() makes the JVM trust the certificate, so the URL in
// the app stays as it is. It answers only HTTPS; a plain http request gets no page.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class UpdatePage {
    private static final String HOST = "www.vendor.example";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static File keyStore;
    public volatile String version;
    public volatile String requested;
    private final ServerSocket server;
    private final SSLContext tls;

    /**
     * Makes the page's key and certificate once (with the JDK's keytool) and has the JVM trust it.
     * OkHttp reads the trust store when its client is built, so this runs before the app's first
     * request.
     */
    public static synchronized void trust() throws IOException, InterruptedException {
        if (keyStore == null) {
            File file = new File(Files.createTempDirectory("update-page").toFile(), "page.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "page", "-keyalg", "RSA", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            file.deleteOnExit();
            keyStore = file;
        }
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
    }

    public UpdatePage(String version) throws Exception {
        this.version = version;
        trust();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (IOException ignored) {
                    // a refused handshake or a closed server ends only this connection
                }
            }
        }, "update-page");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
    }

    /** Opens the CONNECT tunnel, then answers the one request that comes through it over TLS. */
    private void serve(Socket socket) throws IOException {
        String connect = head(socket.getInputStream());
        if (!connect.startsWith("CONNECT " + HOST + ":443 ")) return;
        OutputStream plain = socket.getOutputStream();
        plain.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        plain.flush();
        try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, HOST, 443, false)) {
            secure.setUseClientMode(false);
            String request = head(secure.getInputStream());
            if (!request.startsWith("GET ")) return;
            requested = "https://" + HOST + request.substring(4, request.indexOf(' ', 4));
            byte[] body = ("<html><body><p>Download</p><span id=\"version\">" + version + "</span></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            OutputStream out = secure.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        }
    }

    /** Reads a request line and its headers, up to the empty line. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1) head.append((char) c);
        return head.toString();
    }

    public void stop() throws IOException {
        server.close();
    }
}
