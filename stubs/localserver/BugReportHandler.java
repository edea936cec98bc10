/*
 * Stand-in for the report server's "bugtrace/report" endpoint, where PostMan posts the advice that
 * users send from the home and the sticker filter: it keeps each report body and answers
 * {"code":0}. LocalServer serves it at /bugtrace/report.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BugReportHandler implements HttpHandler {
    /** The bodies received, oldest first. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.send(exchange, 405, new byte[0]);
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        reports.add(new String(body, StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        LocalServer.send(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
    }
}
