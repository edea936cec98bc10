/*
 * Stand-in for the feedback chat server (com.prilaren.feedback.message.MessageManager), served by
 * LocalServer under /feedback/:
 *   GET  questions?file=<name>                 the app's questions: stubs/localserver/feedback/<name>.json
 *   POST send (a message as JSON)              keeps it with a new msgId and answers it back
 *   GET  messages?uid=&oldest=&size=           that user's messages before msgId "oldest" (0: the
 *                                              newest), at most size, oldest first
 * It keeps the messages in memory; staffReply adds a staff answer (for tests).
 */
package localserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackHandler implements HttpHandler {
    private static final File DATA = new File("stubs/localserver/feedback");

    /** Every message kept, oldest first. */
    private static final List<Map<String, Object>> messages = new ArrayList<>();

    private static final ObjectMapper mapper = new ObjectMapper();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (path.endsWith("/questions")) {
            File file = new File(DATA, query.get("file") + ".json");
            if (!file.isFile()) {
                LocalServer.send(exchange, 404, new byte[0]);
                return;
            }
            LocalServer.send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else if (path.endsWith("/send") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, Object> message = mapper.readValue(exchange.getRequestBody().readAllBytes(), Map.class);
            synchronized (messages) {
                message.put("msgId", (long) messages.size() + 1);
                messages.add(message);
            }
            LocalServer.send(exchange, 200, mapper.writeValueAsBytes(message));
        } else if (path.endsWith("/messages")) {
            long uid = Long.parseLong(query.get("uid"));
            long oldest = Long.parseLong(query.get("oldest"));
            int size = Integer.parseInt(query.get("size"));
            List<Map<String, Object>> page = new ArrayList<>();
            synchronized (messages) {
                for (int i = messages.size() - 1; i >= 0 && page.size() < size; i--) {
                    Map<String, Object> message = messages.get(i);
                    long id = ((Number) message.get("msgId")).longValue();
                    if (((Number) message.get("uid")).longValue() == uid && (oldest == 0 || id < oldest)) {
                        page.add(0, message);
                    }
                }
            }
            LocalServer.send(exchange, 200, mapper.writeValueAsBytes(page));
        } else {
            LocalServer.send(exchange, 404, new byte[0]);
        }
    }

    /** A staff answer to the user who wrote last; boutEnd closes the exchange (no "resolved?" prompt). */
    public static void staffReply(String content, boolean boutEnd) {
        synchronized (messages) {
            Map<String, Object> message = new HashMap<>();
            message.put("msgId", (long) messages.size() + 1);
            message.put("uid", messages.get(messages.size() - 1).get("uid"));
            message.put("senderId", 1);
            message.put("fromMe", false);
            message.put("content", content);
            message.put("sendTime", System.currentTimeMillis());
            message.put("boutEnd", boutEnd ? 1 : 0);
            messages.add(message);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
