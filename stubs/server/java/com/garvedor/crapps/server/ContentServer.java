/*
 * Replacement for the app's content server, which can't be had. A small HTTP server (the JDK's
 * com.sun.net.httpserver plus Gson) that answers the app's "api/?action=..." calls and serves the
 * image files the answers name. Every answer is computed from the JSON data file it is started
 * with (shipped as stubs/server/data/content.json); image paths such as "images/x.png" are files
 * next to that data file. Reviews posted with saveReview are kept in memory only.
 *
 * Run: java com.garvedor.crapps.server.ContentServer <port, 0 = any free one> <data file>
 * Tests: ContentServer.start(0, path), then port() and stop().
 */
package com.garvedor.crapps.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class ContentServer {

    /** The exact success text the app compares the saveReview answer with. */
    private static final String ADDED = "Added to database";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}$");
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] LANGUAGES = {"1", "2", "3", "4"};
    private static final String DEFAULT_LANGUAGE = "1";

    // Keys of each answer object, named after the fields of the app's GSON classes.
    private static final String[] MENU = {"id", "parent_id", "category_id", "action", "title", "color",
            "icon_menu", "icon_home", "cat_image2x", "ad_image", "ad_link"};
    private static final String[] LOCATION_ROW = {"id", "title", "address", "type", "type_order", "lat",
            "lng", "thumb_url2x"};
    private static final String[] LOCATION_DETAIL = {"id", "title", "type", "address", "lat", "lng",
            "phone_number", "email", "website_url", "dinner_url", "oneliner", "debit_card", "credit_card",
            "cash", "cheque", "cost_indication", "touracti_text", "touracti_url", "thumb_url2x"};
    private static final String[] EVENT = {"id", "title", "description", "address", "lat", "lng",
            "phone_number", "email", "website_url", "thumb_url2x", "thumb_url3x", "date_start", "date_end"};
    private static final String[] NEWS = {"id", "title", "summary", "description", "date", "imgUrl"};
    private static final String[] AD = {"id", "title", "url", "file_url", "file_url2x", "type", "typeId",
            "typeOfAd", "app_link_id", "published"};
    private static final String[] FOCUS_AREA = {"id", "title", "description", "action", "location_id",
            "image_url2x"};
    private static final String[] CURRENCY = {"abbr", "exchange_rate"};
    private static final String[] MUST_DO = {"item", "mustdo_item"};
    private static final String[] MARKER = {"id", "file_url"};
    private static final String[] TIP = {"id", "name", "function", "work", "doing", "mean", "favorite_spot",
            "favorite_spot_why", "image2x", "image3x"};
    private static final String[] INTRO = {"title", "description", "url"};
    private static final String[] REVIEW = {"user_name", "created", "content", "rating"};

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path root;
    private final JsonObject data;
    private final int objectId;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private ContentServer(HttpServer http, ExecutorService executor, Path root, JsonObject data) {
        this.http = http;
        this.executor = executor;
        this.root = root;
        this.data = data;
        this.objectId = data.get("object_id").getAsInt();
    }

    /**
     * Reads the data file and starts answering on 127.0.0.1:port (0 picks a free port). Image
     * paths are resolved against the data file's directory.
     */
    public static ContentServer start(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        ContentServer server = new ContentServer(http, executor,
                dataFile.toAbsolutePath().normalize().getParent(), data);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ContentServer <port> <data file>");
            System.exit(2);
        }
        ContentServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Content server at http://127.0.0.1:" + server.port() + "/ from " + args[1]);
    }

    // ---------------------------------------------------------------- HTTP

    /** An answer that is not a success: HTTP status plus the message sent as {"status":false}. */
    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.equals("/api") || path.equals("/api/")) {
                api(ex);
            } else {
                file(ex, ex.getRequestURI().getPath());
            }
        } catch (Failure f) {
            sendJson(ex, f.code, status(false, f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, status(false, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException, Failure {
        Map<String, List<String>> query = parseForm(bytes(ex.getRequestURI().getRawQuery()), null);
        String action = first(query, "action");
        if (action == null || action.isEmpty()) {
            throw new Failure(400, "No action given");
        }
        String method = ex.getRequestMethod();
        JsonElement answer;
        if (action.equals("saveReview")) {
            if (!method.equals("POST")) {
                throw new Failure(405, "saveReview takes a POST");
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, List<String>> form = parseForm(body, charsetOf(ex.getRequestHeaders().getFirst("Content-Type")));
            answer = saveReview(form);
        } else {
            if (!method.equals("GET") && !method.equals("HEAD")) {
                throw new Failure(405, action + " takes a GET");
            }
            answer = answer(action, query);
        }
        sendJson(ex, 200, answer);
    }

    private void file(HttpExchange ex, String path) throws IOException, Failure {
        if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) {
            throw new Failure(405, "Files take a GET");
        }
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file) || file.getFileName().toString().startsWith(".")) {
            throw new Failure(404, "No file " + path);
        }
        byte[] content = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
        send(ex, 200, content);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        send(ex, code, gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject status(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        o.addProperty("message", message);
        return o;
    }

    // ---------------------------------------------------------------- parameters

    private static byte[] bytes(String raw) {
        return raw == null ? new byte[0] : raw.getBytes(StandardCharsets.UTF_8);
    }

    private static Charset charsetOf(String contentType) {
        if (contentType == null) return null;
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                try {
                    return Charset.forName(p.substring(8).replace("\"", "").trim());
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Parses "a=1&b=x+y&cat[]=2" (query or form body). Names and values are percent-decoded in the
     * given charset; without one, UTF-8 when the bytes are valid UTF-8, else ISO-8859-1 (what
     * Apache HttpClient's UrlEncodedFormEntity sends by default).
     */
    private static Map<String, List<String>> parseForm(byte[] raw, Charset charset) throws Failure {
        Map<String, List<String>> params = new LinkedHashMap<>();
        String s = new String(raw, StandardCharsets.ISO_8859_1);
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1), charset);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String decode(String s, Charset charset) throws Failure {
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
        for (int i = 0; i < in.length; i++) {
            byte b = in[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%') {
                if (i + 2 >= in.length) throw new Failure(400, "Bad escape in " + s);
                int hi = Character.digit(in[i + 1], 16);
                int lo = Character.digit(in[i + 2], 16);
                if (hi < 0 || lo < 0) throw new Failure(400, "Bad escape in " + s);
                out.write(hi * 16 + lo);
                i += 2;
            } else {
                out.write(b);
            }
        }
        byte[] decoded = out.toByteArray();
        if (charset != null) return new String(decoded, charset);
        try {
            return StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(decoded)).toString();
        } catch (CharacterCodingException e) {
            return new String(decoded, StandardCharsets.ISO_8859_1);
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Integer intParam(Map<String, List<String>> params, String name) throws Failure {
        String value = first(params, name);
        if (value == null || value.trim().isEmpty()) return null;
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, name + " is not a number: " + value);
        }
    }

    /** The language code "1".."4" (en, nl, de, es); anything else falls back to "1". */
    private static String language(Map<String, List<String>> params) {
        String lang = first(params, "lang");
        for (String l : LANGUAGES) {
            if (l.equals(lang)) return l;
        }
        return DEFAULT_LANGUAGE;
    }

    /** True when no object_id is given or it names this data's object. */
    private boolean forThisObject(Map<String, List<String>> params) throws Failure {
        Integer id = intParam(params, "object_id");
        return id == null || id == objectId;
    }

    /** Category ids from repeated "cat" and "cat[]" parameters. */
    private static Set<Integer> categories(Map<String, List<String>> params) throws Failure {
        Set<Integer> cats = new HashSet<>();
        for (String name : new String[]{"cat", "cat[]"}) {
            List<String> values = params.get(name);
            if (values == null) continue;
            for (String v : values) {
                try {
                    cats.add(Integer.valueOf(v.trim()));
                } catch (NumberFormatException e) {
                    throw new Failure(400, name + " is not a number: " + v);
                }
            }
        }
        return cats;
    }

    // ---------------------------------------------------------------- data helpers

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        JsonArray array = data.getAsJsonArray(name);
        if (array != null) {
            for (JsonElement e : array) items.add(e.getAsJsonObject());
        }
        return items;
    }

    /** A text stored per language ({"1": "...", "2": "..."}) gives the one for lang, else "1". */
    private static JsonElement localized(JsonElement value, String lang) {
        if (value != null && value.isJsonObject() && value.getAsJsonObject().has(DEFAULT_LANGUAGE)) {
            JsonObject texts = value.getAsJsonObject();
            return texts.has(lang) ? texts.get(lang) : texts.get(DEFAULT_LANGUAGE);
        }
        return value;
    }

    private static String text(JsonObject item, String key, String lang) {
        JsonElement v = localized(item.get(key), lang);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    /** Copies the given keys that the item has, with texts in lang. */
    private static JsonObject copy(JsonObject item, String lang, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            JsonElement v = localized(item.get(key), lang);
            if (v != null && !v.isJsonNull()) out.add(key, v.deepCopy());
        }
        return out;
    }

    private static int intOf(JsonObject item, String key) {
        JsonElement v = item.get(key);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private JsonObject findLocation(int id) {
        for (JsonObject loc : list("locations")) {
            if (intOf(loc, "id") == id) return loc;
        }
        return null;
    }

    /** The categories a location is in: its category and its child categories. */
    private static Set<Integer> categoriesOf(JsonObject loc) {
        Set<Integer> cats = new HashSet<>();
        cats.add(intOf(loc, "category"));
        JsonArray children = loc.getAsJsonArray("children");
        if (children != null) {
            for (JsonElement c : children) cats.add(c.getAsInt());
        }
        return cats;
    }

    /** Rounded mean of the location's review ratings; 0 without reviews. */
    private static int rating(JsonObject loc) {
        JsonArray reviews = loc.getAsJsonArray("reviews");
        if (reviews == null || reviews.size() == 0) return 0;
        int sum = 0;
        for (JsonElement r : reviews) sum += intOf(r.getAsJsonObject(), "rating");
        return (int) Math.round(sum / (double) reviews.size());
    }

    /** Featured rows (type_order 0) first, then the rest, each by title. */
    private static final Comparator<JsonObject> LOCATION_ORDER = Comparator
            .<JsonObject>comparingInt(l -> intOf(l, "type_order"))
            .thenComparing(l -> text(l, "title", DEFAULT_LANGUAGE), String.CASE_INSENSITIVE_ORDER);

    // ---------------------------------------------------------------- actions

    private synchronized JsonElement answer(String action, Map<String, List<String>> q) throws Failure {
        String lang = language(q);
        boolean mine = forThisObject(q);
        switch (action) {
            case "getAppMenu":
                return appMenu(q, lang, mine);
            case "getAllLocation":
                return locationRows(new HashSet<>(), null, lang, mine);
            case "getLocation":
                return locationRows(categories(q), intParam(q, "count"), lang, mine);
            case "getLocationDetail":
                return locationDetail(q, lang, mine);
            case "getChildCategory":
                return childCategories(categories(q), lang, mine);
            case "getEvent":
                return events(lang, mine);
            case "getNews":
                return news(lang, mine);
            case "getAds":
                return simple("ads", "ads", AD, lang, mine);
            case "getFocusArea":
                return simple("focus_areas", "focus_area", FOCUS_AREA, lang, mine);
            case "getCurrency":
                return simple("currencies", "currency", CURRENCY, lang, mine);
            case "getMustDo":
                return simple("must_do", "mustDoList", MUST_DO, lang, mine);
            case "getMarker":
                return simple("markers", "markersList", MARKER, lang, mine);
            case "getTips":
                return tips(lang, mine);
            case "getIntro":
                return intros(lang, mine);
            default:
                throw new Failure(400, "Unknown action: " + action);
        }
    }

    private JsonObject simple(String source, String key, String[] fields, String lang, boolean mine) {
        List<JsonObject> out = new ArrayList<>();
        if (mine) {
            for (JsonObject item : list(source)) out.add(copy(item, lang, fields));
        }
        return wrap(key, array(out));
    }

    /** Rows whose parent_id is the given one (0, the root, when none is given), in data order. */
    private JsonObject appMenu(Map<String, List<String>> q, String lang, boolean mine) throws Failure {
        Integer parent = intParam(q, "parent_id");
        int parentId = parent == null ? 0 : parent;
        List<JsonObject> rows = new ArrayList<>();
        if (mine) {
            for (JsonObject m : list("menus")) {
                if (intOf(m, "parent_id") == parentId) rows.add(copy(m, lang, MENU));
            }
        }
        return wrap("list", array(rows));
    }

    /** Locations in any of cats (all when cats is empty), featured first, at most count. */
    private JsonObject locationRows(Set<Integer> cats, Integer count, String lang, boolean mine) {
        Set<Integer> mustDo = new HashSet<>();
        for (JsonObject m : list("must_do")) {
            if ("location".equalsIgnoreCase(m.get("item").getAsString())) mustDo.add(intOf(m, "mustdo_item"));
        }
        List<JsonObject> matching = new ArrayList<>();
        if (mine) {
            for (JsonObject loc : list("locations")) {
                Set<Integer> in = categoriesOf(loc);
                in.retainAll(cats);
                if (cats.isEmpty() || !in.isEmpty()) matching.add(loc);
            }
        }
        matching.sort(LOCATION_ORDER);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject loc : matching) {
            if (count != null && rows.size() >= count) break;
            JsonObject row = copy(loc, lang, LOCATION_ROW);
            row.addProperty("rating", rating(loc));
            row.addProperty("mustDo", mustDo.contains(intOf(loc, "id")) ? 1 : 0);
            rows.add(row);
        }
        return wrap("location", array(rows));
    }

    private JsonObject locationDetail(Map<String, List<String>> q, String lang, boolean mine) throws Failure {
        Integer id = intParam(q, "locID");
        if (id == null) throw new Failure(400, "locID is missing");
        JsonObject loc = mine ? findLocation(id) : null;
        if (loc == null) throw new Failure(404, "No location with id " + id);

        JsonObject out = copy(loc, lang, LOCATION_DETAIL);
        String description = text(loc, "description", lang);
        out.addProperty("description", description == null ? "" : description);
        out.addProperty("rating", rating(loc));

        JsonArray names = new JsonArray();
        Set<Integer> children = categoriesOf(loc);
        for (JsonObject parent : list("categories")) {
            for (JsonElement c : parent.getAsJsonArray("children")) {
                JsonObject child = c.getAsJsonObject();
                if (children.contains(intOf(child, "id"))) names.add(text(child, "name", lang));
            }
        }
        out.add("categories", names);

        JsonArray social = loc.getAsJsonArray("social_media");
        out.add("social_media", social == null ? new JsonArray() : social.deepCopy());

        JsonArray hours = new JsonArray();
        JsonArray stored = loc.getAsJsonArray("hours");
        if (stored != null) {
            for (JsonElement day : stored) {
                JsonObject h = new JsonObject();
                h.add("open", day.getAsJsonArray().get(0));
                h.add("close", day.getAsJsonArray().get(1));
                hours.add(h);
            }
        }
        out.add("business_hours", hours);

        JsonArray images = new JsonArray();
        JsonArray paths = loc.getAsJsonArray("images2x");
        if (paths != null) {
            for (JsonElement p : paths) images.add(wrap("image", p));
        }
        out.add("images2x", images);

        List<JsonObject> reviews = new ArrayList<>();
        JsonArray storedReviews = loc.getAsJsonArray("reviews");
        if (storedReviews != null) {
            for (JsonElement r : storedReviews) reviews.add(copy(r.getAsJsonObject(), lang, REVIEW));
        }
        reviews.sort(Comparator.comparing((JsonObject r) -> r.get("created").getAsString()).reversed());
        out.add("reviews", array(reviews));
        return wrap("location", out);
    }

    /** The child categories of the given categories (of all when none is given). */
    private JsonObject childCategories(Set<Integer> cats, String lang, boolean mine) {
        List<JsonObject> rows = new ArrayList<>();
        if (mine) {
            for (JsonObject parent : list("categories")) {
                int parentId = intOf(parent, "id");
                if (!cats.isEmpty() && !cats.contains(parentId)) continue;
                for (JsonElement c : parent.getAsJsonArray("children")) {
                    JsonObject child = c.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("parent_id", parentId);
                    row.addProperty("category_id", intOf(child, "id"));
                    row.addProperty("name", text(child, "name", lang));
                    row.addProperty("marker_id", intOf(child, "marker_id"));
                    rows.add(row);
                }
            }
        }
        return wrap("child_category", array(rows));
    }

    /** Events by start date. */
    private JsonObject events(String lang, boolean mine) {
        List<JsonObject> rows = new ArrayList<>();
        if (mine) {
            for (JsonObject e : list("events")) rows.add(copy(e, lang, EVENT));
        }
        rows.sort(Comparator.comparing(e -> e.get("date_start").getAsString()));
        return wrap("event", array(rows));
    }

    /** News, newest first. */
    private JsonObject news(String lang, boolean mine) {
        List<JsonObject> rows = new ArrayList<>();
        if (mine) {
            for (JsonObject n : list("news")) rows.add(copy(n, lang, NEWS));
        }
        rows.sort(Comparator.comparing((JsonObject n) -> n.get("date").getAsString()).reversed());
        return wrap("news", array(rows));
    }

    private JsonObject tips(String lang, boolean mine) {
        List<JsonObject> rows = new ArrayList<>();
        if (mine) {
            for (JsonObject t : list("tips")) {
                int id = intOf(t, "id");
                JsonObject row = copy(t, lang, TIP);
                JsonArray images = new JsonArray();
                JsonArray paths = t.getAsJsonArray("images");
                for (int i = 0; paths != null && i < paths.size(); i++) {
                    JsonObject image = new JsonObject();
                    image.addProperty("id", String.valueOf(id * 100 + i + 1));
                    image.addProperty("tipsByLocals_id", String.valueOf(id));
                    image.add("url", paths.get(i));
                    images.add(image);
                }
                row.add("images", images);
                JsonArray links = new JsonArray();
                for (int locationId : linkedLocations(t)) {
                    JsonObject link = new JsonObject();
                    link.addProperty("location_id", locationId);
                    link.addProperty("order", links.size() + 1);
                    links.add(link);
                }
                row.add("location", links);
                rows.add(row);
            }
        }
        return wrap("tips", array(rows));
    }

    /** Intro ids and their location links are strings, as in the app's Intros classes. */
    private JsonObject intros(String lang, boolean mine) {
        List<JsonObject> rows = new ArrayList<>();
        if (mine) {
            for (JsonObject t : list("intros")) {
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(intOf(t, "id")));
                for (Map.Entry<String, JsonElement> e : copy(t, lang, INTRO).entrySet()) {
                    row.add(e.getKey(), e.getValue());
                }
                JsonArray images = new JsonArray();
                JsonArray paths = t.getAsJsonArray("images");
                if (paths != null) {
                    for (JsonElement p : paths) images.add(wrap("url", p));
                }
                row.add("images", images);
                JsonArray links = new JsonArray();
                for (int locationId : linkedLocations(t)) {
                    JsonObject link = new JsonObject();
                    link.add("location_id", new JsonPrimitive(String.valueOf(locationId)));
                    link.add("order", new JsonPrimitive(String.valueOf(links.size() + 1)));
                    links.add(link);
                }
                row.add("location", links);
                rows.add(row);
            }
        }
        return wrap("intro", array(rows));
    }

    /** The item's "locations" ids that name an existing location, in their order. */
    private List<Integer> linkedLocations(JsonObject item) {
        List<Integer> ids = new ArrayList<>();
        JsonArray links = item.getAsJsonArray("locations");
        if (links != null) {
            for (JsonElement l : links) {
                if (findLocation(l.getAsInt()) != null) ids.add(l.getAsInt());
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- saveReview

    /**
     * Form fields as ViewAddReviewFragment posts them: title, content, name, email, rating,
     * language_id, device, object_id, location_id. title, name, email, rating and location_id must
     * be filled in; content must be present but may be empty.
     */
    private synchronized JsonObject saveReview(Map<String, List<String>> form) throws Failure {
        List<String> problems = new ArrayList<>();
        String title = first(form, "title");
        String content = first(form, "content");
        String name = first(form, "name");
        String email = first(form, "email");
        String rating = first(form, "rating");
        String languageId = first(form, "language_id");
        String object = first(form, "object_id");
        String location = first(form, "location_id");

        if (blank(title)) problems.add("title is missing");
        if (content == null) problems.add("content is missing");
        if (blank(name)) problems.add("name is missing");
        if (blank(email)) {
            problems.add("email is missing");
        } else if (!EMAIL.matcher(email.trim()).matches()) {
            problems.add("email is not an e-mail address: " + email);
        }
        int stars = 0;
        if (blank(rating)) {
            problems.add("rating is missing");
        } else {
            try {
                stars = Integer.parseInt(rating.trim());
                if (stars < 1 || stars > 5) problems.add("rating must be from 1 to 5, not " + stars);
            } catch (NumberFormatException e) {
                problems.add("rating is not a number: " + rating);
            }
        }
        if (!blank(languageId) && !Arrays.asList(LANGUAGES).contains(languageId.trim())) {
            problems.add("language_id must be 1, 2, 3 or 4, not " + languageId);
        }
        if (!blank(object)) {
            try {
                if (Integer.parseInt(object.trim()) != objectId) problems.add("object_id " + object + " is unknown");
            } catch (NumberFormatException e) {
                problems.add("object_id is not a number: " + object);
            }
        }
        JsonObject loc = null;
        if (blank(location)) {
            problems.add("location_id is missing");
        } else {
            try {
                loc = findLocation(Integer.parseInt(location.trim()));
                if (loc == null) problems.add("no location with id " + location);
            } catch (NumberFormatException e) {
                problems.add("location_id is not a number: " + location);
            }
        }
        if (!problems.isEmpty()) {
            throw new Failure(400, String.join("; ", problems));
        }

        JsonObject review = new JsonObject();
        review.addProperty("user_name", name.trim());
        review.addProperty("created", LocalDateTime.now().format(CREATED));
        review.addProperty("content", content);
        review.addProperty("rating", stars);
        review.addProperty("title", title.trim());
        review.addProperty("email", email.trim());
        review.addProperty("language_id", blank(languageId) ? DEFAULT_LANGUAGE : languageId.trim());
        review.addProperty("device", first(form, "device"));
        JsonArray reviews = loc.getAsJsonArray("reviews");
        if (reviews == null) {
            reviews = new JsonArray();
            loc.add("reviews", reviews);
        }
        reviews.add(review);
        return status(true, ADDED);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
