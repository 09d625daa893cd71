// Stand-in for the app's content server, which can't be had: a JDK HttpServer on loopback that serves a folder of
// content (the json/*.json lists, zip, sound, font and image files that the lists name) and answers GetData.php's
// queries from the same data: value=<list> gives json/<list>.json, IsSpecial=true gives json/Special.json.
// The app reads its address from preference BASE_URL (string resource base_url). Run by the tests and the start:
//   java -cp target/classes server.ContentServer [port] [content folder]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class ContentServer {
    public static final int PORT = 8431;

    private ContentServer() {
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, new File(args.length > 1 ? args[1] : "stubs/server/content"));
    }

    /** Starts serving the folder on 127.0.0.1:port and returns the running server. */
    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
                if (path.equals("/inputtools/request")) {
                    transliterate(exchange, form(exchange));
                    return;
                }
                if (path.startsWith("/GetData.")) {
                    Map<String, String> query = form(exchange);
                    path = "/json/" + ("true".equals(query.get("IsSpecial")) ? "Special" : query.get("value")) + ".json";
                }
                File file = new File(root, path);
                if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * The transliteration answer TransliterationManager parses: ["SUCCESS",[[text,[candidates...]]]]. A stand-in
     * rule, not a real transliteration: letter a..z of the text becomes the (0x15 + letter)th character of the
     * script block of the itc language (hi-t-i0-und ...), and candidate k shifts every letter k further; num
     * (at most 3) candidates. An unknown itc or an empty text gives 400.
     */
    private static void transliterate(HttpExchange exchange, Map<String, String> form) throws IOException {
        Map<String, Integer> blocks = new HashMap<>();
        String[] codes = {"hi", "bn", "gu", "ta", "te", "kn", "ml", "ar", "ru"};
        int[] bases = {0x0900, 0x0980, 0x0A80, 0x0B80, 0x0C00, 0x0C80, 0x0D00, 0x0600, 0x0400};
        for (int i = 0; i < codes.length; i++) blocks.put(codes[i] + "-t-i0-und", bases[i]);
        String text = form.getOrDefault("text", "").toLowerCase();
        Integer base = blocks.get(form.get("itc"));
        if (base == null || !text.matches("[a-z]+")) {
            send(exchange, 400, "text/plain", "unknown language or text".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder candidates = new StringBuilder();
        int num = Math.max(1, Math.min(3, Integer.parseInt(form.getOrDefault("num", "3"))));
        for (int k = 0; k < num; k++) {
            StringBuilder word = new StringBuilder();
            for (char c : text.toCharArray()) word.append((char) (base + 0x15 + (c - 'a' + k) % 26));
            candidates.append(k == 0 ? "\"" : ",\"").append(word).append('"');
        }
        String json = "[\"SUCCESS\",[[\"" + text + "\",[" + candidates + "]]]]";
        send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The form fields of the query string and of a url-encoded POST body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": return "application/json";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "zip": return "application/zip";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "html": return "text/html";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
