/*
 * Stand-in for KafkIO's update and issue API (own code, for running and testing the program
 * locally; not the vendor's server). build.properties points latestReleaseVersionUrl,
 * submitIssueUrl and the other vendor links at http://localhost:8099/.
 *
 * Start (JDK 25, single-file source launch):
 *   java stubs/update-api/UpdateApiStandIn.java [--port 8099] [--versions-file FILE] [VERSION ...]
 *
 * GET  /api/latest-version   the released versions as a JSON array of texts: the VERSION
 *                            arguments, or the lines of FILE (read again on every request)
 * POST /api/issues           stores the plain-text report in memory and answers
 *                            {"ticketId":"KIO-<n>"}
 * GET  /api/issues           the stored reports as JSON
 * GET  /api/issues/KIO-<n>   the text of one report
 * GET  anything else         a small HTML page (help pages, download, contact, change log)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class UpdateApiStandIn {

    private final List<String> versions = new ArrayList<>();
    private Path versionsFile;
    private final Map<String, String> issues = new ConcurrentHashMap<>();
    private final AtomicInteger nextTicket = new AtomicInteger(1);

    public static void main(String[] args) throws IOException {
        UpdateApiStandIn standIn = new UpdateApiStandIn();
        int port = 8099;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--versions-file" -> standIn.versionsFile = Path.of(args[++i]);
                default -> standIn.versions.add(args[i]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/latest-version", standIn::latestVersion);
        server.createContext("/api/issues", standIn::issues);
        server.createContext("/", standIn::page);
        server.start();
        System.out.println("Update/issue API stand-in on http://localhost:" + port + "/, versions " + standIn.versions()
                + (standIn.versionsFile != null ? " from " + standIn.versionsFile : ""));
    }

    private List<String> versions() throws IOException {
        if (versionsFile == null) {
            return versions;
        }
        return Files.readAllLines(versionsFile).stream().map(String::trim).filter(line -> !line.isEmpty()).toList();
    }

    private void latestVersion(HttpExchange exchange) throws IOException {
        System.out.println("Version check " + exchange.getRequestURI().getRawQuery());
        String json = versions().stream().map(UpdateApiStandIn::quote).collect(Collectors.joining(",", "[", "]"));
        send(exchange, 200, "application/json", json);
    }

    private void issues(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (text.isBlank()) {
                send(exchange, 400, "application/json", "{\"error\":\"empty report\"}");
                return;
            }
            String ticketId = "KIO-" + nextTicket.getAndIncrement();
            issues.put(ticketId, text);
            System.out.println("Issue " + ticketId + " received:\n" + text + "\n");
            send(exchange, 201, "application/json", "{\"ticketId\":" + quote(ticketId) + "}");
        } else if (path.equals("/api/issues") || path.equals("/api/issues/")) {
            String json = issues.entrySet().stream()
                    .map(e -> "{\"ticketId\":" + quote(e.getKey()) + ",\"text\":" + quote(e.getValue()) + "}")
                    .collect(Collectors.joining(",", "[", "]"));
            send(exchange, 200, "application/json", json);
        } else {
            String text = issues.get(path.substring(path.lastIndexOf('/') + 1));
            if (text == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "No such ticket");
            } else {
                send(exchange, 200, "text/plain; charset=utf-8", text);
            }
        }
    }

    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replace("<", "&lt;");
        send(exchange, 200, "text/html; charset=utf-8",
                "<html><body><h1>KafkIO</h1><p>Local stand-in page for <code>" + path + "</code>.</p></body></html>");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }
        return sb.append('"').toString();
    }
}
