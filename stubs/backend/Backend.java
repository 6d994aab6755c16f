/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's login, list and log calls and serves the catalogue
 * files from the data folder beside it. Run from the project's root:
 *     java stubs/backend/Backend.java [port, 8089] [data folder, stubs/backend/data]
 * data/users.csv: email (the login),password,name,list group
 * data/lists.csv: list group,list file that the group downloads now
 * data/contents/: list files (JSON arrays of {"code","name","image"}) and product images
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data").toAbsolutePath();
        Path contents = data.resolve("contents");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        server.createContext("/login", exchange -> {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (String[] user : rows(data.resolve("users.csv"))) {
                if (user[0].equals(form.get("login_auth")) && user[1].equals(form.get("password_auth"))) {
                    reply(exchange, "{\"status\":\"SUCCESS\",\"name\":" + quote(user[2]) + ",\"email\":" + quote(user[0]) + ",\"list\":" + quote(user[3]) + "}");
                    return;
                }
            }
            reply(exchange, "{\"status\":\"INVALID_LOGIN\"}");
        });

        server.createContext("/list", exchange -> {
            String group = parse(exchange.getRequestURI().getRawQuery()).get("list_group_auth");
            for (String[] list : rows(data.resolve("lists.csv"))) {
                if (list[0].equals(group)) {
                    String key = Base64.getEncoder().encodeToString(list[1].getBytes(StandardCharsets.UTF_8));
                    reply(exchange, "{\"status\":\"SUCCESS\",\"key\":" + quote(key) + "}");
                    return;
                }
            }
            reply(exchange, "{\"status\":\"LIST_NOT_FOUND\"}");
        });

        server.createContext("/log", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String action = query.getOrDefault("action_log", "");
            String message = query.getOrDefault("message_log", "");
            System.out.println("LOG " + query.get("login_auth") + " " + action + ": " + message);
            reply(exchange, action.isEmpty() || message.isEmpty() ? "{\"status\":\"INSUFFICIENT_DATA\"}" : "{\"status\":\"SUCCESS\"}");
        });

        server.createContext("/contents/", exchange -> {
            Path file = contents.resolve(exchange.getRequestURI().getPath().substring("/contents/".length()));
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            send(exchange, Files.readAllBytes(file));
        });

        server.start();
        System.out.println("Backend stand-in on http://localhost:" + port + "/ with " + data);
    }

    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                rows.add(line.split(","));
            }
        }
        return rows;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
