// Stand-in for the Modrinth and CurseForge sites: an HTTPS server that answers the requests MCM sends to
// api.modrinth.com, cdn.modrinth.com and www.curseforge.com, computed from a JSON data file of projects.
package stub.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * {@code SiteServer <data.json> <keystore.p12> <password> [port]}, on 127.0.0.1 (port 443 by default).
 * The data file is read again for every request. Answers go by the Host header; unknown paths and
 * projects get 404. Data file: {"projects": [{"title", "description", "body" (Markdown), "categories",
 * "authors": [{"username", "name"}], "modrinth": {"id", "slug"}, "curseforge": {"id" (number), "slug"},
 * "versions": [{"version", "date" (ISO instant), "loaders", "game_versions", "changelog"}]}]}; a project
 * without "modrinth" or "curseforge" is not on that site.
 */
public final class SiteServer {
    private static final Gson GSON = new Gson();
    private final Path dataFile;
    private final String cdn;

    private record Reply(int status, String type, byte[] body) {
        static Reply json(int status, Object json) {
            return new Reply(status, "application/json", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private SiteServer(Path dataFile, int port) {
        this.dataFile = dataFile;
        this.cdn = "https://cdn.modrinth.com" + (port == 443 ? "" : ":" + port);
    }

    public static void main(String[] args) throws Exception {
        JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject().getAsJsonArray("projects").size();
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new SiteServer(Path.of(args[0]), port)::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String[] parts = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/");
        Reply reply;
        try {
            List<JsonObject> projects = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject().getAsJsonArray("projects")
                    .asList().stream().map(JsonElement::getAsJsonObject).toList();
            reply = switch (host) {
                case "api.modrinth.com" -> modrinth(projects, parts, query(exchange.getRequestURI().getRawQuery()));
                case "cdn.modrinth.com" -> icon(projects, parts);
                case "www.curseforge.com" -> curseForge(projects, parts);
                case "curseforge.com" -> {
                    exchange.getResponseHeaders().set("Location", "https://www.curseforge.com" + exchange.getRequestURI());
                    yield Reply.html(301, "");
                }
                default -> null;
            };
        } catch (IOException | RuntimeException exception) {
            reply = Reply.html(500, String.valueOf(exception));
        }
        if (reply == null) reply = host.endsWith("modrinth.com") ? Reply.json(404, Map.of("error", "not_found")) : Reply.html(404, "<h1>Not found</h1>");
        System.out.println(host + " " + exchange.getRequestURI() + " -> " + reply.status());
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (var out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    // api.modrinth.com: /v2/project/<id|slug>, .../members, .../version?loaders=[..]&game_versions=[..], /v2/search
    private Reply modrinth(List<JsonObject> projects, String[] parts, Map<String, String> query) {
        if (parts.length == 2 && parts[0].equals("v2") && parts[1].equals("search")) return search(projects, query);
        // Only the search, project, members and version endpoints exist here; any other Modrinth
        // path, unlike on the real API, falls through to the 404 answer.
        if (parts.length < 3 || parts.length > 4 || !parts[0].equals("v2") || !parts[1].equals("project")) return null;
        JsonObject project = projects.stream().filter(p -> p.has("modrinth")
                && (id(p).equals(parts[2]) || str(p.getAsJsonObject("modrinth"), "slug").equalsIgnoreCase(parts[2]))).findFirst().orElse(null);
        if (project == null) return null;
        if (parts.length == 3) {
            // A project answer carries only these seven fields, far fewer than Modrinth's project
            // object, and icon_url always points at this server's generated icon rather than an
            // uploaded image.
            return Reply.json(200, map("id", id(project), "slug", slug(project, "modrinth"), "title", str(project, "title"),
                    "description", str(project, "description"), "body", str(project, "body"), "icon_url", cdn + "/data/" + id(project) + "/icon.png"));
        }
        if (parts[3].equals("members")) {
            // Each member holds only a user with username and name, where Modrinth's team members
            // also carry ids, roles and avatar links.
            return Reply.json(200, project.getAsJsonArray("authors").asList().stream().map(author -> map("user", map("username",
                    str(author.getAsJsonObject(), "username"), "name", str(author.getAsJsonObject(), "name")))).toList());
        }
        if (!parts[3].equals("version")) return null;
        Set<String> loaders = jsonSet(query.get("loaders"));
        Set<String> gameVersions = jsonSet(query.get("game_versions"));
        if (loaders == null || gameVersions == null) return Reply.json(400, Map.of("error", "invalid_input"));
        List<Object> answer = new ArrayList<>();
        for (JsonObject version : newestFirst(project)) {
            if (!loaders.isEmpty() && Collections.disjoint(loaders, list(version, "loaders"))) continue;
            if (!gameVersions.isEmpty() && Collections.disjoint(gameVersions, list(version, "game_versions"))) continue;
            // Versions here have no id and no files list, so unlike Modrinth's version answer
            // there is nothing to download from them.
            answer.add(map("version_number", str(version, "version"), "changelog", str(version, "changelog"),
                    "date_published", str(version, "date"), "loaders", list(version, "loaders"), "game_versions", list(version, "game_versions")));
        }
        return Reply.json(200, answer);
    }

    /**
     * Like Modrinth's "last" matching: a hit holds the query's first n words in its title, slug,
     * description or author, largest n first. Facets are ANDed lists of ORed "key:value".
     */
    private Reply search(List<JsonObject> projects, Map<String, String> query) {
        int limit;
        JsonArray facets;
        try {
            // No offset parameter is read: the answer always says offset 0 and starts at the first
            // hit, where Modrinth skips that many hits; a limit outside 0 to 100 is clamped, not
            // refused.
            limit = Math.max(0, Math.min(100, Integer.parseInt(query.getOrDefault("limit", "10"))));
            facets = JsonParser.parseString(query.getOrDefault("facets", "[]")).getAsJsonArray();
        } catch (RuntimeException exception) {
            return Reply.json(400, Map.of("error", "invalid_input"));
        }
        List<String> words = Arrays.stream(lower(query.getOrDefault("query", "")).split("[^a-z0-9]+")).filter(w -> !w.isEmpty()).toList();
        List<Map.Entry<Integer, Object>> hits = new ArrayList<>();
        for (JsonObject project : projects) {
            if (!project.has("modrinth")) continue;
            String author = author(project);
            String text = lower(String.join(" ", str(project, "title"), slug(project, "modrinth"), str(project, "description"), author));
            Set<String> values = new HashSet<>(Set.of("project_type:mod", "project_id:" + lower(id(project))));
            list(project, "categories").forEach(value -> values.add("categories:" + value));
            union(project, "loaders").forEach(value -> values.add("categories:" + value));
            union(project, "game_versions").forEach(value -> values.add("versions:" + value));
            int matched = 0;
            while (matched < words.size() && text.contains(words.get(matched))) matched++;
            boolean matches = words.isEmpty() || matched > 0;
            for (JsonElement group : facets) {
                matches &= group.getAsJsonArray().asList().stream().anyMatch(facet -> values.contains(lower(facet.getAsString())));
            }
            if (matches) {
                // Each hit has only these four fields, while a Modrinth search hit also carries
                // downloads, icon, categories and more.
                hits.add(Map.entry(matched, map("project_id", id(project), "slug", slug(project, "modrinth"), "title", str(project, "title"), "author", author)));
            }
        }
        hits.sort(Map.Entry.comparingByKey(Comparator.reverseOrder()));
        return Reply.json(200, map("hits", hits.stream().limit(limit).map(Map.Entry::getValue).toList(), "offset", 0, "limit", limit, "total_hits", hits.size()));
    }

    // cdn.modrinth.com: /data/<project id>/icon.png, a square in a colour computed from the id
    private Reply icon(List<JsonObject> projects, String[] parts) throws IOException {
        if (parts.length != 3 || !parts[0].equals("data") || !parts[2].equals("icon.png")
                || projects.stream().noneMatch(p -> p.has("modrinth") && id(p).equals(parts[1]))) return null;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // Unlike Modrinth's uploaded icons, the image is drawn here: a 64 x 64 square in a colour
        // taken from the id's hash, with a 4 px border in the inverted colour.
        int rgb = parts[1].hashCode() & 0xFFFFFF;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, Math.min(Math.min(x, y), Math.min(63 - x, 63 - y)) < 4 ? ~rgb : rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    // www.curseforge.com: /minecraft/mc-mods/<slug>[/description], .../files, .../files/<file id>
    private Reply curseForge(List<JsonObject> projects, String[] parts) {
        if (parts.length < 3 || parts.length > 5 || !parts[0].equals("minecraft") || !parts[1].equals("mc-mods")) return null;
        JsonObject project = projects.stream().filter(p -> p.has("curseforge") && slug(p, "curseforge").equalsIgnoreCase(parts[2])).findFirst().orElse(null);
        if (project == null) return null;
        String title = str(project, "title");
        String base = "/minecraft/mc-mods/" + slug(project, "curseforge");
        // The description page is a bare HTML skeleton with a title, description meta tags,
        // author, description and a Files link, far simpler than CurseForge's own pages.
        if (parts.length == 3 || parts.length == 4 && parts[3].equals("description")) {
            return Reply.html(200, page(title, str(project, "description"), "<p>By " + esc(author(project)) + "</p><p>"
                    + esc(str(project, "description")) + "</p><a href=\"" + base + "/files\">Files</a>"));
        }
        if (!parts[3].equals("files")) return null;
        if (parts.length == 4) {
            // The file list as links, and as the page's embedded JSON data with the file names.
            StringBuilder html = new StringBuilder("<h2>Files</h2><ul>");
            List<Object> files = new ArrayList<>();
            for (JsonObject version : newestFirst(project)) {
                html.append("<li><a href=\"").append(base).append("/files/").append(fileId(project, version)).append("\">")
                        .append(esc(fileName(project, version))).append("</a></li>");
                files.add(map("id", fileId(project, version), "fileName", fileName(project, version), "dateCreated", str(version, "date")));
            }
            html.append("</ul><script id=\"__NEXT_DATA__\" type=\"application/json\">").append(GSON.toJson(Map.of("files", files))).append("</script>");
            return Reply.html(200, page(title + " - Files", str(project, "description"), html.toString()));
        }
        for (JsonObject version : newestFirst(project)) {
            if (!String.valueOf(fileId(project, version)).equals(parts[4])) continue;
            String changelog = str(version, "changelog");
            return Reply.html(200, page(title + " - " + fileName(project, version), changelog, "<h2>" + esc(fileName(project, version))
                    + "</h2><section><h3>Changelog</h3><pre>" + esc(changelog) + "</pre></section>"));
        }
        return null;
    }

    private static String page(String title, String description, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + " - CurseForge</title>\n"
                + "<meta property=\"og:title\" content=\"" + esc(title) + "\">\n"
                + "<meta name=\"description\" content=\"" + esc(description) + "\">\n"
                + "<meta property=\"og:description\" content=\"" + esc(description) + "\">\n</head><body>" + body + "</body></html>\n";
    }

    /** The project id times 1000 plus the version's place in the data file. */
    private static long fileId(JsonObject project, JsonObject version) {
        return project.getAsJsonObject("curseforge").get("id").getAsLong() * 1000 + project.getAsJsonArray("versions").asList().indexOf(version) + 1;
    }

    private static String fileName(JsonObject project, JsonObject version) {
        return slug(project, "curseforge") + "-" + String.join("-", list(version, "loaders")) + "-" + str(version, "version") + ".jar";
    }

    private static List<JsonObject> newestFirst(JsonObject project) {
        return project.getAsJsonArray("versions").asList().stream().map(JsonElement::getAsJsonObject)
                .sorted(Comparator.comparing((JsonObject version) -> Instant.parse(str(version, "date"))).reversed()).toList();
    }

    /** A list field of all the project's versions together. */
    private static Set<String> union(JsonObject project, String key) {
        Set<String> values = new TreeSet<>();
        project.getAsJsonArray("versions").forEach(version -> values.addAll(list(version.getAsJsonObject(), key)));
        return values;
    }

    private static String id(JsonObject project) {
        return str(project.getAsJsonObject("modrinth"), "id");
    }

    private static String author(JsonObject project) {
        return str(project.getAsJsonArray("authors").get(0).getAsJsonObject(), "username");
    }

    private static String slug(JsonObject project, String site) {
        return str(project.getAsJsonObject(site), "slug");
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    /** A string or an array of strings, lower-cased. */
    private static List<String> list(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null) return List.of();
        return (value.isJsonArray() ? value.getAsJsonArray().asList() : List.of(value)).stream().map(e -> lower(e.getAsString())).toList();
    }

    /** A JSON array of strings as a lower-case set; empty when absent, null when malformed. */
    private static Set<String> jsonSet(String json) {
        try {
            return json == null ? Set.of() : new HashSet<>(JsonParser.parseString(json).getAsJsonArray().asList().stream().map(e -> lower(e.getAsString())).toList());
        } catch (RuntimeException exception) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
