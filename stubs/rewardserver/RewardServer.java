package rewardserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's reward server, which can't be had here: a small HTTP server on this
 * machine. It takes the POST of idx and gameid and answers, in one line, the reward waiting for
 * that idx, once, and 0 after. The rewards waiting are given when it starts:
 *
 *   java -cp target/classes rewardserver.RewardServer PORT IDX=AMOUNT...
 */
public class RewardServer {
    private final Map<String, Integer> waiting = new HashMap<>();
    private final HttpServer server;

    public RewardServer(int port, Map<String, Integer> rewards) throws IOException {
        waiting.putAll(rewards);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String idx = form.get("idx");
        if (!"POST".equals(exchange.getRequestMethod()) || idx == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        Integer reward;
        synchronized (waiting) {
            reward = waiting.remove(idx);
        }
        int amount = reward != null ? reward : 0;
        System.out.println("reward " + idx + " game " + form.get("gameid") + ": " + amount);
        byte[] answer = (amount + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, Integer> rewards = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            rewards.put(pair[0], Integer.parseInt(pair[1]));
        }
        RewardServer server = new RewardServer(Integer.parseInt(args[0]), rewards);
        System.out.println("reward server on port " + server.getPort() + ", waiting: " + rewards);
    }
}
