/*
 * Stands in for the podcast hosting backend the app calls (show, episode, alert and catalog API,
 * its sign-in service, media and image hosting), for the RSS feeds of custom shows and for the
 * bit.ly link shortener. Listens on loopback only and computes each answer from the request and
 * the data file <dataDir>/backend.json, read again whenever it changes. The sign-in service
 * refuses every request: it never grants access or premium. The media and file URLs of a premium
 * (is_lockable) episode are refused (403) unless they end in "/auth_token/<token>" with the token
 * the data grants for its show, the show's autologin_token (given to the app by the show's init);
 * an empty one grants nothing.
 *
 * The directory build (catalog "1") asks app/search-directory-shows/, answered as
 * app/search-catalog-shows/ but with external=0 leaving out the catalog's shows marked
 * "external": true, and reports follows to
 * app/update-directory-install-count/?show_id&show_type=internal[&add=false], counted up (down with
 * add=false) in that show's install_count, which its app/init answer carries until the data file
 * is read again.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendStandIn {
    public static final int DEFAULT_PORT = 18642;

    /**
     * Episodes per items page; the page after the last one is empty, which ends the app's paging.
     */
    private static final int PAGE_SIZE = 10;

    private static final Gson sGson = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final File mDataFile;

    private JsonObject mData;
    private long mDataModified = -1;
    private long mDataLength = -1;
    /**
     * Sizes of the files behind the /media/ paths, keyed by the path after /media/.
     */
    private volatile Map<String, Long> mFileSizes = new HashMap<>();
    /**
     * The show (dest id) of each premium episode's file, keyed like mFileSizes.
     */
    private volatile Map<String, String> mPremiumFiles = new HashMap<>();
    /**
     * "destId/itemId" of the episodes live in the data when last read.
     */
    private Set<String> mLiveEpisodes = new HashSet<>();
    /**
     * When an episode live earlier was found gone or marked deleted, keyed "destId/itemId".
     */
    private final Map<String, String> mRemovedAt = new HashMap<>();

    private final Map<String, String> mShortLinks = new ConcurrentHashMap<>();

    private BackendStandIn(int port, File dataDir) throws IOException {
        mDataFile = new File(dataDir, "backend.json");
        data();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::dispatch);
    }

    /**
     * Starts the stand-in on 127.0.0.1; port 0 takes any free port.
     */
    public static BackendStandIn start(int port, File dataDir) throws IOException {
        BackendStandIn standIn = new BackendStandIn(port, dataDir);
        standIn.mServer.start();
        return standIn;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * Answers requests under path with handler instead of the stand-in's own answer.
     */
    public void handle(String path, HttpHandler handler) {
        try {
            mServer.removeContext(path);
        } catch (IllegalArgumentException e) {
            // No handler was set for this path yet.
        }
        mServer.createContext(path, handler);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        BackendStandIn standIn = start(port, dataDir);
        System.out.println("Backend stand-in on http://127.0.0.1:" + standIn.getPort() + "/ with " + standIn.mDataFile);
        Thread.currentThread().join();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = parseQuery(rawQuery);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            JsonObject data = data();

            switch (path) {
                case "/app/init/":
                    sendJson(exchange, showInit(data, query.get("destination_id"), base));
                    return;
                case "/app/push-notifications/":
                    sendJson(exchange, alerts(data, query));
                    return;
                case "/catalog/init/":
                    JsonObject catalog = catalog(data, query.get("catalog_id"));
                    sendJson(exchange, catalog != null ? absolute(catalog.get("init"), base) : null);
                    return;
                case "/catalog/categories/":
                    sendJson(exchange, categories(data, query.get("catalog_id"), base));
                    return;
                case "/app/search-directory-shows/":
                case "/app/search-catalog-shows/":
                    sendJson(exchange, searchShows(data, query, base));
                    return;
                case "/app/update-directory-install-count/":
                    sendJson(exchange, installCount(data, query));
                    return;
                case "/my/app/welcome/":
                    sendJson(exchange, success("1"));
                    return;
                case "/my/app/login/":
                case "/app/check-state/":
                    // A refusal: the app takes an empty answer as a failed sign-in or check.
                    sendJson(exchange, new JsonObject());
                    return;
                case "/my/app/register/":
                    JsonObject refused = success("0");
                    refused.addProperty("error", "Registration is closed.");
                    sendJson(exchange, refused);
                    return;
                case "/bitly/v3/shorten":
                    shorten(exchange, query.get("longUrl"), base);
                    return;
                default:
                    break;
            }
            // The app puts a sign-in token at the end of a media or file path, after /auth_token/;
            // "/media/" and "/files/" are of one length.
            int auth = path.indexOf("/auth_token/");
            String file = auth < 0 ? path : path.substring(0, auth);
            String token = auth < 0 ? "" : path.substring(auth + "/auth_token/".length());
            if (path.startsWith("/app/items/")) {
                sendJson(exchange, items(data, path.substring("/app/items/".length()).replace("/", ""), query, base));
            } else if ((file.startsWith("/media/") || file.startsWith("/files/")) && refused(data, file.substring("/media/".length()), token)) {
                send(exchange, 403, "text/plain; charset=utf-8", "Forbidden".getBytes(StandardCharsets.UTF_8));
            } else if (file.startsWith("/media/") && mFileSizes.containsKey(file.substring("/media/".length()))) {
                redirect(exchange, base + "/files/" + path.substring("/media/".length()));
            } else if (file.startsWith("/files/") && mFileSizes.containsKey(file.substring("/files/".length()))) {
                String name = file.substring("/files/".length());
                exchange.getResponseHeaders().set("Content-Type", PlaceholderFiles.contentType(name));
                long size = mFileSizes.get(name);
                exchange.sendResponseHeaders(200, size);
                try (OutputStream out = exchange.getResponseBody()) {
                    PlaceholderFiles.write(out, name, size);
                }
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", PlaceholderFiles.png(path.substring("/images/".length()), 96, 96, 0));
            } else if (path.startsWith("/rss/") && path.endsWith(".xml")) {
                String feed = rss(data, path.substring("/rss/".length(), path.length() - ".xml".length()), base);
                if (feed == null) {
                    notFound(exchange);
                } else {
                    send(exchange, 200, "application/rss+xml; charset=utf-8", feed.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/s/") && mShortLinks.containsKey(path.substring("/s/".length()))) {
                redirect(exchange, mShortLinks.get(path.substring("/s/".length())));
            } else {
                notFound(exchange);
            }
        } catch (IOException e) {
            // The connection broke, nothing more can be sent.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The data file, read again when its time or size changed. Episodes live at the last reading
     * that are now gone or marked deleted are stamped with the time this was noticed, so that the
     * deleted_items pass lists them as recent.
     */
    private synchronized JsonObject data() throws IOException {
        if (mData != null && mDataFile.lastModified() == mDataModified && mDataFile.length() == mDataLength) {
            return mData;
        }
        mDataModified = mDataFile.lastModified();
        mDataLength = mDataFile.length();
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(mDataFile.toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }

        Set<String> live = new HashSet<>();
        Map<String, String> premium = new HashMap<>();
        for (Map.Entry<String, JsonElement> show : data.getAsJsonObject("shows").entrySet()) {
            for (JsonElement episode : show.getValue().getAsJsonObject().getAsJsonArray("episodes")) {
                if (!isDeleted(episode.getAsJsonObject())) {
                    live.add(show.getKey() + "/" + episode.getAsJsonObject().get("item_id").getAsString());
                }
                if (episode.getAsJsonObject().get("is_lockable").getAsInt() != 0) {
                    Map<String, Long> files = new HashMap<>();
                    collectFileSizes(episode, files);
                    for (String name : files.keySet()) {
                        premium.put(name, show.getKey());
                    }
                }
            }
        }
        if (mData != null) {
            String now = utc(new Date());
            for (String key : mLiveEpisodes) {
                if (!live.contains(key)) {
                    mRemovedAt.put(key, now);
                }
            }
        }
        mRemovedAt.keySet().removeAll(live);
        mLiveEpisodes = live;

        Map<String, Long> sizes = new HashMap<>();
        collectFileSizes(data, sizes);
        mFileSizes = sizes;
        mPremiumFiles = premium;
        mData = data;
        return data;
    }

    private static void collectFileSizes(JsonElement element, Map<String, Long> sizes) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectFileSizes(child, sizes);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if (object.has("file_size") && isString(value) && value.getAsString().startsWith("/media/")) {
                    sizes.put(value.getAsString().substring("/media/".length()), object.get("file_size").getAsLong());
                } else {
                    collectFileSizes(value, sizes);
                }
            }
        }
    }

    /**
     * A premium episode's file (the path after /media/ or /files/) without its show's non-empty
     * autologin_token; other files need no token.
     */
    private boolean refused(JsonObject data, String name, String token) {
        String destId = mPremiumFiles.get(name);
        return destId != null && (token.isEmpty() || !token.equals(text(show(data, destId), "autologin_token")));
    }

    private static JsonObject show(JsonObject data, String destId) {
        JsonElement show = destId == null ? null : data.getAsJsonObject("shows").get(destId);
        return show != null ? show.getAsJsonObject() : null;
    }

    private static JsonObject catalog(JsonObject data, String catalogId) {
        JsonElement catalog = catalogId == null ? null : data.getAsJsonObject("catalogs").get(catalogId);
        return catalog != null ? catalog.getAsJsonObject() : null;
    }

    private static List<JsonObject> liveEpisodes(JsonObject show) {
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonElement episode : show.getAsJsonArray("episodes")) {
            if (!isDeleted(episode.getAsJsonObject())) {
                episodes.add(episode.getAsJsonObject());
            }
        }
        return episodes;
    }

    private static boolean isDeleted(JsonObject episode) {
        return episode.has("deleted") && episode.get("deleted").getAsBoolean();
    }

    private static JsonObject showInit(JsonObject data, String destId, String base) {
        JsonObject show = show(data, destId);
        if (show == null) {
            return null;
        }
        JsonObject init = absolute(show, base).getAsJsonObject();
        init.remove("episodes");
        init.remove("alerts");
        init.addProperty("items_url", base + "/app/items/" + destId + "/");
        init.addProperty("item_count", liveEpisodes(show).size());
        return init;
    }

    /**
     * One page of a show's episodes, or with deleted_items=true of its deleted ones, newest
     * last_updated first.
     */
    private synchronized JsonObject items(JsonObject data, String destId, Map<String, String> query, String base) {
        JsonObject show = show(data, destId);
        List<JsonObject> entries = new ArrayList<>();
        if (show != null && "true".equals(query.get("deleted_items"))) {
            Set<String> listed = new HashSet<>();
            for (JsonElement element : show.getAsJsonArray("episodes")) {
                JsonObject episode = element.getAsJsonObject();
                String key = destId + "/" + episode.get("item_id").getAsString();
                if (isDeleted(episode)) {
                    String removedAt = mRemovedAt.get(key);
                    entries.add(deletedEntry(episode.get("item_id"), removedAt != null ? removedAt : episode.get("last_updated").getAsString()));
                    listed.add(key);
                }
            }
            for (Map.Entry<String, String> removed : mRemovedAt.entrySet()) {
                if (removed.getKey().startsWith(destId + "/") && !listed.contains(removed.getKey())) {
                    entries.add(deletedEntry(new JsonPrimitive(Long.parseLong(removed.getKey().substring(destId.length() + 1))), removed.getValue()));
                }
            }
        } else if (show != null) {
            for (JsonObject episode : liveEpisodes(show)) {
                JsonObject copy = absolute(episode, base).getAsJsonObject();
                copy.remove("deleted");
                entries.add(copy);
            }
        }
        entries.sort(Comparator.comparing((JsonObject e) -> e.get("last_updated").getAsString()).reversed());

        int page = Math.max(parseInt(query.get("page"), 1), 1);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, entries.size()); i++) {
            items.add(entries.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private static JsonObject deletedEntry(JsonElement itemId, String lastUpdated) {
        JsonObject entry = new JsonObject();
        entry.add("item_id", itemId);
        entry.addProperty("last_updated", lastUpdated);
        return entry;
    }

    /**
     * A show's alerts from offset, at most size of them, newest first; an empty array past the
     * last.
     */
    private static JsonArray alerts(JsonObject data, Map<String, String> query) {
        JsonObject show = show(data, query.get("destination_id"));
        List<JsonObject> alerts = new ArrayList<>();
        if (show != null && show.has("alerts")) {
            for (JsonElement alert : show.getAsJsonArray("alerts")) {
                alerts.add(alert.getAsJsonObject());
            }
        }
        alerts.sort(Comparator.comparing((JsonObject a) -> a.get("last_updated").getAsString()).reversed());

        int offset = Math.max(parseInt(query.get("offset"), 0), 0);
        int size = parseInt(query.get("size"), 25);
        JsonArray answer = new JsonArray();
        for (int i = offset; i < Math.min(offset + size, alerts.size()); i++) {
            answer.add(alerts.get(i).deepCopy());
        }
        return answer;
    }

    private static JsonArray categories(JsonObject data, String catalogId, String base) {
        JsonObject catalog = catalog(data, catalogId);
        if (catalog == null) {
            return null;
        }
        JsonArray answer = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("categories")) {
            JsonObject category = absolute(element, base).getAsJsonObject();
            int count = 0;
            for (JsonElement show : catalog.getAsJsonArray("shows")) {
                if (show.getAsJsonObject().getAsJsonArray("category_ids").contains(category.get("category_id"))) {
                    count++;
                }
            }
            category.addProperty("destination_count", count);
            answer.add(category);
        }
        return answer;
    }

    /**
     * The catalog's shows matching search (in title or description, any case) and category_id,
     * without those marked external when external=0, in catalog order with sort=position, else
     * newest release first, from start, at most limit.
     */
    private static JsonObject searchShows(JsonObject data, Map<String, String> query, String base) {
        JsonObject catalog = catalog(data, query.get("catalog_id"));
        String search = query.get("search") == null ? "" : query.get("search").toLowerCase(Locale.ROOT);
        String categoryId = query.get("category_id");
        List<JsonObject> results = new ArrayList<>();
        if (catalog != null) {
            for (JsonElement element : catalog.getAsJsonArray("shows")) {
                JsonObject entry = element.getAsJsonObject();
                JsonObject show = show(data, entry.get("destination_id").getAsString());
                if (show == null) {
                    continue;
                }
                String title = show.get("title").getAsString();
                String description = show.get("show_description").getAsString();
                if (!title.toLowerCase(Locale.ROOT).contains(search) && !description.toLowerCase(Locale.ROOT).contains(search)) {
                    continue;
                }
                if (categoryId != null && !entry.getAsJsonArray("category_ids").contains(new JsonPrimitive(Long.parseLong(categoryId)))) {
                    continue;
                }
                if ("0".equals(query.get("external")) && entry.has("external") && entry.get("external").getAsBoolean()) {
                    continue;
                }
                String releaseDate = "";
                boolean premium = false;
                for (JsonObject episode : liveEpisodes(show)) {
                    String released = episode.get("release_date").getAsString();
                    if (released.compareTo(releaseDate) > 0) {
                        releaseDate = released;
                    }
                    premium |= episode.get("is_lockable").getAsInt() != 0;
                }
                JsonObject result = new JsonObject();
                result.add("destination_id", entry.get("destination_id"));
                result.add("show_id", show.get("show_id"));
                result.addProperty("show_title", title);
                result.add("icon_url", absolute(show.get("image_url"), base));
                result.addProperty("show_description", description);
                result.addProperty("has_premium", premium ? "1" : "0");
                result.addProperty("release_date", releaseDate);
                results.add(result);
            }
        }
        if (!"position".equals(query.get("sort"))) {
            results.sort(Comparator.comparing((JsonObject r) -> r.get("release_date").getAsString()).reversed());
        }

        int start = Math.max(parseInt(query.get("start"), 0), 0);
        int limit = parseInt(query.get("limit"), results.size());
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(start + limit, results.size()); i++) {
            page.add(results.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("results", page);
        return answer;
    }

    /**
     * Adds one to the install_count of the show with that show_id, or with add=false takes one
     * away (not below 0), in the data served; null for an unknown show.
     */
    private synchronized JsonObject installCount(JsonObject data, Map<String, String> query) {
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("shows").entrySet()) {
            JsonObject show = entry.getValue().getAsJsonObject();
            if (show.get("show_id").getAsString().equals(query.get("show_id"))) {
                int count = show.has("install_count") ? show.get("install_count").getAsInt() : 0;
                show.addProperty("install_count", Math.max(count + ("false".equals(query.get("add")) ? -1 : 1), 0));
                return success("1");
            }
        }
        return null;
    }

    /**
     * An RSS 2.0 feed with iTunes elements from the data's feeds entry of that name.
     */
    private static String rss(JsonObject data, String name, String base) throws ParseException {
        JsonElement element = data.getAsJsonObject("feeds").get(name);
        if (element == null) {
            return null;
        }
        JsonObject feed = absolute(element, base).getAsJsonObject();
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
        element(xml, "title", text(feed, "title"));
        element(xml, "link", text(feed, "link"));
        element(xml, "description", text(feed, "description"));
        xml.append("<itunes:image href=\"").append(escape(text(feed, "image"))).append("\"/>\n");
        xml.append("<image>\n");
        element(xml, "url", text(feed, "image"));
        element(xml, "title", text(feed, "title"));
        element(xml, "link", text(feed, "link"));
        xml.append("</image>\n<itunes:owner>\n");
        element(xml, "itunes:name", text(feed, "title"));
        element(xml, "itunes:email", text(feed, "email"));
        xml.append("</itunes:owner>\n");
        for (JsonElement itemElement : feed.getAsJsonArray("items")) {
            JsonObject item = itemElement.getAsJsonObject();
            xml.append("<item>\n");
            element(xml, "title", text(item, "title"));
            element(xml, "description", text(item, "description"));
            element(xml, "link", text(item, "link"));
            if (item.has("guid")) {
                xml.append("<guid isPermaLink=\"false\">").append(escape(text(item, "guid"))).append("</guid>\n");
            }
            element(xml, "pubDate", rfc822(text(item, "pub_date")));
            xml.append("<itunes:image href=\"").append(escape(text(item, "image"))).append("\"/>\n");
            xml.append("<enclosure url=\"").append(escape(text(item, "enclosure")))
                    .append("\" length=\"").append(item.get("file_size").getAsLong())
                    .append("\" type=\"").append(escape(text(item, "type"))).append("\"/>\n");
            element(xml, "itunes:duration", text(item, "duration"));
            xml.append("</item>\n");
        }
        xml.append("</channel>\n</rss>\n");
        return xml.toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append(">\n");
    }

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The shorten answer is always the bare short link as plain text, and the query's format
     * argument and any access token are never read, whereas bit.ly's v3 shorten answers JSON
     * unless format=txt is asked for and refuses a request that carries no valid access token.
     */
    private void shorten(HttpExchange exchange, String longUrl, String base) throws Exception {
        if (longUrl == null || longUrl.isEmpty()) {
            send(exchange, 500, "text/plain; charset=utf-8", "MISSING_ARG_LONGURL".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The code comes from the long URL's digest, so the same URL always gets the same link.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(longUrl.getBytes(StandardCharsets.UTF_8));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            code.append("abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt((digest[i] & 0xff) % 57));
        }
        // Short links are kept only in memory, so after a restart a /s/ code made earlier answers
        // 404 until the same long URL is shortened again, unlike bit.ly links, which keep
        // redirecting.
        mShortLinks.put(code.toString(), longUrl);
        send(exchange, 200, "text/plain; charset=utf-8", (base + "/s/" + code).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject success(String value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", value);
        return answer;
    }

    /**
     * A copy of element in which every string beginning with "/" is made a URL on this stand-in.
     */
    private static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue(), base));
            }
            return copy;
        } else if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement child : element.getAsJsonArray()) {
                copy.add(absolute(child, base));
            }
            return copy;
        } else if (isString(element) && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + element.getAsString());
        }
        return element;
    }

    private static boolean isString(JsonElement element) {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String rfc822(String utcDate) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        return out.format(in.parse(utcDate));
    }

    /**
     * Sends answer as JSON; a null answer (unknown show or catalog) is a 404 with an empty object.
     */
    private static void sendJson(HttpExchange exchange, JsonElement answer) throws IOException {
        send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                sGson.toJson(answer == null ? new JsonObject() : answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
