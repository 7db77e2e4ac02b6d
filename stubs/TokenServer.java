// Stand-in for the app's server: takes the push tokens that Api.saveNewToken posts, keeps the
// latest per device id and prints each one it stores. Run: java stubs/TokenServer.java [port]
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parses the form-encoded body sent to /token. Only a POST carrying both token and deviceId is
 * kept and answered 200; anything else gets 400, with no response body.
 */
public class TokenServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        Map<String, String> tokens = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/token", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            String token = form.get("token"), deviceId = form.get("deviceId");
            boolean stored = "POST".equals(exchange.getRequestMethod()) && token != null && deviceId != null;
            if (stored) {
                tokens.put(deviceId, token);
            }
            exchange.sendResponseHeaders(stored ? 200 : 400, -1);
            exchange.close();
            if (stored) {
                System.out.println("stored token " + token + " for device " + deviceId);
            }
        });
        server.start();
        System.out.println("listening on port " + port);
    }
}
