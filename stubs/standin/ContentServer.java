/*
 * Stand-in for the app's servers (the configuration at config_link, the download-link list at
 * cloud_download_link, the sound packs and the stats ping at cloud_stat), which can't be had
 * here. It listens on this machine's loopback only and answers the app's plain-http requests as
 * their proxy: a request for http://<any host>/<path> gets the file <folder>/<path>, or 404.
 * Every request is appended to <folder>/requests.log, which is how the stats ping is recorded.
 * The app reaches it through Java's proxy properties (http.proxyHost, http.proxyPort).
 *
 *     java -cp target/classes standin.ContentServer stubs/content 8080
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {
    private final HttpServer server;
    private final File folder;

    public ContentServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's http requests at the server, as a proxy. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        synchronized (this) {
            try (FileWriter log = new FileWriter(new File(folder, "requests.log"), true)) {
                log.write(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n");
            }
        }
        File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + server.folder + " on localhost:" + server.getPort());
    }
}
