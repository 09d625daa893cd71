// Stand-in for the app's content server, which can't be had: a JDK HttpServer on loopback that serves folders of
// content (the json/*.json lists, zip, sound, font and image files that the lists name; a path is looked up in each
// folder in turn) and answers from the request: GetData.php's value=<list> gives json/<list>.json, IsSpecial=true
// json/Special.json; translation, GIF search, sticker updates, web search and transliteration are computed by the
// rules written at their methods (stubs/server/content/README.md). The app reads its address from preference
// BASE_URL (string resource base_url). Run by the tests and the start:
//   java -cp target/classes:<gson jar> server.ContentServer [port] [content folder...]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ContentServer {
    public static final int PORT = 8431;

    private ContentServer() {
    }

    public static void main(String[] args) throws IOException {
        File[] roots = {new File("stubs/server/content")};
        if (args.length > 1) roots = Arrays.stream(args, 1, args.length).map(File::new).toArray(File[]::new);
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, roots);
    }

    /** Starts serving the folders on 127.0.0.1:port and returns the running server. */
    public static HttpServer start(int port, File... roots) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
                switch (path.replaceAll("/+$", "")) {
                    case "/inputtools/request": transliterate(exchange, form(exchange)); return;
                    case "/translate_a/single": translate(exchange, form(exchange), roots); return;
                    case "/v1/gifs/search": searchGifs(exchange, "gifs", form(exchange), roots); return;
                    case "/v1/stickers/search": searchGifs(exchange, "stickers", form(exchange), roots); return;
                    case "/stickerpack/versions": newerStickerPacks(exchange, form(exchange), roots); return;
                    case "/search": search(exchange, form(exchange), roots); return;
                }
                if (path.startsWith("/GetData.")) {
                    Map<String, String> query = form(exchange);
                    path = "/json/" + ("true".equals(query.get("IsSpecial")) ? "Special" : query.get("value")) + ".json";
                }
                File file = served(path, roots);
                if (path.contains("..") || file == null) {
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

    /** The file of a path in the first folder that has it, or null. */
    private static File served(String path, File... roots) {
        for (File root : roots) {
            File file = new File(root, path);
            if (file.isFile()) return file;
        }
        return null;
    }

    /** The lower-case words of a query (none for a missing or blank one). */
    private static List<String> words(String q) {
        List<String> words = new ArrayList<>();
        for (String w : (q == null ? "" : q).toLowerCase().trim().split("\\s+")) if (!w.isEmpty()) words.add(w);
        return words;
    }

    /**
     * The translation answer AMTranslatorView parses: [[["<translated part>","<source part>",null,null,10],...],null,
     * "<sl>"], one part a word of q with what follows it. A word found (in any case) in the table of the tl language,
     * translate_a/<tl>.txt ("word translation" a line), becomes its translation, its first letter upper-cased when
     * the word's was; a word the table lacks, or every word of a tl without a table, passes through. A tl that is no
     * language code gives 400.
     */
    private static void translate(HttpExchange exchange, Map<String, String> form, File[] roots) throws IOException {
        String tl = form.getOrDefault("tl", ""), q = form.getOrDefault("q", "");
        if (!tl.matches("[A-Za-z-]+")) {
            send(exchange, 400, "text/plain", "unknown language".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> table = new HashMap<>();
        File file = served("translate_a/" + tl + ".txt", roots);
        for (String line : file == null ? new ArrayList<String>() : Files.readAllLines(file.toPath())) {
            String[] pair = line.trim().split(" ", 2);
            if (pair.length == 2) table.put(pair[0].toLowerCase(), pair[1]);
        }
        JsonArray parts = new JsonArray();
        Matcher part = Pattern.compile("(\\p{L}*)(\\P{L}*)").matcher(q);
        while (part.find()) {
            if (part.group().isEmpty()) continue;
            String word = part.group(1), to = table.getOrDefault(word.toLowerCase(), word);
            if (!word.isEmpty() && Character.isUpperCase(word.charAt(0))) to = Character.toUpperCase(to.charAt(0)) + to.substring(1);
            JsonArray segment = new JsonArray();
            segment.add(to + part.group(2));
            segment.add(part.group());
            segment.add(JsonNull.INSTANCE);
            segment.add(JsonNull.INSTANCE);
            segment.add(10);
            parts.add(segment);
        }
        JsonArray answer = new JsonArray();
        answer.add(parts);
        answer.add(JsonNull.INSTANCE);
        answer.add(form.get("sl"));
        send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The Giphy search answer: {"data":[{type, id, images:{original, fixed_width:{url, width, height}}}],
     * "pagination":{total_count, count, offset}, "meta"}. The GIFs are giphy/<type>/<name>.gif, listed in
     * giphy/<type>/tags.txt ("name tag tag ..." a line, in that order); a GIF matches when every word of q is its
     * name or one of its tags. The matches from offset (default 0), at most limit (default 25) of them; the size is
     * read from the GIF's header, the url is http://<the request's Host>/giphy/<type>/<name>.gif.
     */
    private static void searchGifs(HttpExchange exchange, String type, Map<String, String> form, File[] roots) throws IOException {
        List<String> q = words(form.get("q"));
        List<String> found = new ArrayList<>();
        File tags = served("giphy/" + type + "/tags.txt", roots);
        for (String line : tags == null ? new ArrayList<String>() : Files.readAllLines(tags.toPath())) {
            List<String> names = words(line);
            if (!q.isEmpty() && !names.isEmpty() && names.containsAll(q)) found.add(names.get(0));
        }
        int offset = Integer.parseInt(form.getOrDefault("offset", "0")), limit = Integer.parseInt(form.getOrDefault("limit", "25"));
        JsonArray data = new JsonArray();
        for (String name : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
            String path = "giphy/" + type + "/" + name + ".gif";
            byte[] gif = Files.readAllBytes(served(path, roots).toPath());
            JsonObject image = new JsonObject();
            image.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + path);
            image.addProperty("width", String.valueOf((gif[6] & 0xff) | (gif[7] & 0xff) << 8));
            image.addProperty("height", String.valueOf((gif[8] & 0xff) | (gif[9] & 0xff) << 8));
            JsonObject images = new JsonObject();
            images.add("original", image);
            images.add("fixed_width", image);
            JsonObject media = new JsonObject();
            media.addProperty("type", type.equals("gifs") ? "gif" : "sticker");
            media.addProperty("id", name);
            media.add("images", images);
            data.add(media);
        }
        JsonObject pagination = new JsonObject(), meta = new JsonObject(), answer = new JsonObject();
        pagination.addProperty("total_count", found.size());
        pagination.addProperty("count", data.size());
        pagination.addProperty("offset", offset);
        meta.addProperty("status", 200);
        meta.addProperty("msg", "OK");
        answer.add("data", data);
        answer.add("pagination", pagination);
        answer.add("meta", meta);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The sticker update answer DownloadService parses: the posted form field versions, [{"id","ver"}], against the
     * served Sticker/<name>/package.json of each pack: every pack whose id was posted with a lower version than its
     * package.json's, as that file's fields plus packJson (the file's text).
     */
    private static void newerStickerPacks(HttpExchange exchange, Map<String, String> form, File[] roots) throws IOException {
        Map<Integer, Integer> installed = new HashMap<>();
        for (JsonElement pack : JsonParser.parseString(form.getOrDefault("versions", "[]")).getAsJsonArray()) {
            installed.put(pack.getAsJsonObject().get("id").getAsInt(), pack.getAsJsonObject().get("ver").getAsInt());
        }
        JsonArray newer = new JsonArray();
        for (File root : roots) {
            File[] packs = new File(root, "Sticker").listFiles();
            if (packs == null) continue;
            Arrays.sort(packs);
            for (File dir : packs) {
                File file = new File(dir, "package.json");
                if (!file.isFile()) continue;
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                JsonObject pack = JsonParser.parseString(text).getAsJsonObject();
                Integer ver = installed.get(pack.get("id").getAsInt());
                if (ver != null && pack.get("version").getAsInt() > ver) {
                    pack.addProperty("packJson", text);
                    newer.add(pack);
                }
            }
        }
        send(exchange, 200, "application/json", newer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The web search answer AnimeSearchGoogleActivity shows: a plain HTML page of the served files whose path (or,
     * for an .html page, whose title) holds every word of q, in path order, each a link to the file.
     */
    private static void search(HttpExchange exchange, Map<String, String> form, File[] roots) throws IOException {
        List<String> q = words(form.get("q"));
        StringBuilder results = new StringBuilder();
        int count = 0;
        for (File root : roots) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root.toPath())) {
                files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            for (Path file : files) {
                String path = root.toPath().relativize(file).toString().replace(File.separatorChar, '/'), title = path;
                if (path.endsWith(".html")) {
                    Matcher t = Pattern.compile("(?is)<title>(.*?)</title>").matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                    if (t.find()) title = t.group(1).trim();
                }
                String text = (path + " " + title).toLowerCase();
                if (q.isEmpty() || !q.stream().allMatch(text::contains)) continue;
                count++;
                results.append("<li><a href=\"/").append(html(path)).append("\">").append(html(title)).append("</a></li>\n");
            }
        }
        String query = html(form.getOrDefault("q", ""));
        String page = "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>" + query + " - search</title></head>\n<body>\n<p>Results for "
                + query + ": " + count + "</p>\n<ul>\n" + results + "</ul>\n</body>\n</html>\n";
        send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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
