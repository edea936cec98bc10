/*
 * Stand-in for the licence server that PostManLicense asks for a commercial licence number
 * (POST <cdn_base_url>license, form field "email"). No licence is issued on this host: every
 * request is refused with 403 {"code":1,"message":...}. The request bodies are kept in requests.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenseHandler implements HttpHandler {
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        LocalServer.send(exchange, 403,
                "{\"code\":1,\"message\":\"no licence is issued on this host\"}".getBytes(StandardCharsets.UTF_8));
    }
}
