package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the voiceprint server, which cannot be had here: keeps each group's user IDs in
 * memory, in order, one store for the primary and the secondary paths. POST
 * /{primary|secondary}/{query|delete|enroll} with form fields groupId and userId. Voiceprint
 * matching is not rebuilt. Run (port 8090 unless given):
 * mvn -B test-compile exec:java -Dexec.mainClass=server.VoiceprintServer -Dexec.classpathScope=test -Dexec.args=8090
 */
public class VoiceprintServer {
    public static final Map<String, List<String>> groups = new HashMap<>();
    public static final List<String> served = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] field = pair.split("=", 2);
                    form.put(field[0], URLDecoder.decode(field.length > 1 ? field[1] : "", StandardCharsets.UTF_8));
                }
                String path = exchange.getRequestURI().getPath();
                byte[] reply = answer(path.substring(path.lastIndexOf('/') + 1), form.get("groupId"), form.get("userId"));
                System.out.println("voiceprint server: " + path + " " + form + " -> " + (reply == null ? 404 : new String(reply, StandardCharsets.UTF_8)));
                synchronized (served) {
                    served.add(path);
                }
                if (reply == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, reply.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(reply);
                    }
                }
                exchange.close();
            }
        };
        server.createContext("/primary/", handler);
        server.createContext("/secondary/", handler);
        server.start();
        return server;
    }

    private static synchronized byte[] answer(String op, String groupId, String userId) {
        List<String> users = groups.computeIfAbsent(groupId, k -> new ArrayList<>());
        boolean done;
        if (op.equals("query")) {
            done = true;
        } else if (op.equals("delete")) {
            done = users.remove(userId);
        } else if (op.equals("enroll")) {
            done = userId != null && !userId.isEmpty() && !users.contains(userId) && users.add(userId);
        } else {
            return null;
        }
        Map<String, Object> reply = Map.of("head", Map.of("status", 0), "body", Map.of("status", done ? "success" : "fail",
                "errorCode", done ? "0" : "1", "userIds", String.join(",", users)));
        return new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
    }
}
