/*
 * Stand-in for the app's servers, run on this machine (127.0.0.1): the CDN that ResManager
 * downloads covers, thumbnails, stickers, materials, backgrounds, fonts and logo<id>.json
 * templates from (R.string.cdn_base_url points here). It serves the files under
 * stubs/localserver/cdn/ at the same relative paths. The other stand-in endpoints are listed in
 * handlers.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalServer {
    /** The served folder, relative to the project directory (where the app start and tests run). */
    private static final File ROOT = new File("stubs/localserver/cdn");

    private static final Map<String, HttpHandler> handlers = new LinkedHashMap<>();
    private static HttpServer server;

    static {
        handlers.put("/", LocalServer::serveFile);
        handlers.put("/license", new LicenseHandler());
        handlers.put("/feedback/", new FeedbackHandler());
        handlers.put("/bugtrace/report", new BugReportHandler());
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Map.Entry<String, HttpHandler> entry : handlers.entrySet()) {
            server.createContext(entry.getKey(), entry.getValue());
        }
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The file at the request path under ROOT, or 404. */
    private static void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(ROOT, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    /** Writes a whole answer with its length (DownloadTask needs the length for its progress). */
    public static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
