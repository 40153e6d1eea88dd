package com.lantano.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the Lantano servers, which can't be had here. Run from the project's root:
 * java stubs/com/lantano/server/LantanoServer.java [port]
 * <ul>
 * <li>GET /offers?mktId=ID: the offers of that market id from stubs/offers.tsv as a JSON array of
 * {title, imageUrl, link}, or 404 for an unknown market id.</li>
 * <li>GET /icons/NAME: a placeholder icon from stubs/icons; imageUrl points here, at whatever host
 * and port the request came to.</li>
 * <li>GET /register?reg=&amp;app=&amp;user=: records and prints the registration and answers "1",
 * or "0" when a value is missing.</li>
 * </ul>
 */
public final class LantanoServer {

    private static final Path STUBS = Paths.get("stubs");

    /** Each recorded registration as "app=A user=U reg=R". */
    public static final List<String> registrations = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("LantanoServer listening on http://127.0.0.1:" + port);
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        Map<String, List<String[]>> offers = readOffers();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/offers", exchange -> serveOffers(exchange, offers));
        server.createContext("/icons/", LantanoServer::serveIcon);
        server.createContext("/register", LantanoServer::register);
        server.start();
        return server;
    }

    /** Lines of mktId, title, icon and link, tab-separated; lines starting with # are comments. */
    private static Map<String, List<String[]>> readOffers() throws IOException {
        Map<String, List<String[]>> offers = new HashMap<>();
        for (String line : Files.readAllLines(STUBS.resolve("offers.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isBlank()) {
                String[] fields = line.split("\t", -1);
                offers.computeIfAbsent(fields[0], mktId -> new ArrayList<>()).add(fields);
            }
        }
        return offers;
    }

    private static void serveOffers(HttpExchange exchange, Map<String, List<String[]>> offers) throws IOException {
        List<String[]> marketOffers = offers.get(query(exchange).get("mktId"));
        if (marketOffers == null) {
            send(exchange, 404, "unknown mktId".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String iconBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
        StringBuilder json = new StringBuilder("[");
        for (String[] offer : marketOffers) {
            json.append(json.length() > 1 ? "," : "")
                    .append("{\"title\":").append(quote(offer[1]))
                    .append(",\"imageUrl\":").append(quote(iconBase + offer[2]))
                    .append(",\"link\":").append(quote(offer[3])).append('}');
        }
        send(exchange, 200, json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void serveIcon(HttpExchange exchange) throws IOException {
        Path icon = STUBS.resolve("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(icon)) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, Files.readAllBytes(icon));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void register(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String answer = "0";
        if (!query.getOrDefault("reg", "").isEmpty() && !query.getOrDefault("app", "").isEmpty()
                && !query.getOrDefault("user", "").isEmpty()) {
            String registration = "app=" + query.get("app") + " user=" + query.get("user") + " reg=" + query.get("reg");
            registrations.add(registration);
            System.out.println("LantanoServer registered " + registration);
            answer = "1";
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
