// Stand-in for the operator's backend (the UTunes ringback-tone service), which these machines
// cannot reach. The tests and the start example run the app against it. It is a real HTTP server
// on a free loopback port: every reply is computed from the request, the catalogue
// (/backend/catalogue.json) and the subscribers' state kept in memory.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class BackendStandIn {

    private static final String SERVICES = "/UTunesMobileAPI/utunes/utunesservices/";
    private static final String SEARCH = "/UTunesMobileAPI/search/httpsearch/";
    private static final String NAMAZ = "/UTunesMobileAPI/service/namaz/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new Gson();
    private static final byte[] PNG = solidPng();
    private static final byte[] WAV = silentWav();

    // ---- The catalogue, as read from catalogue.json ----------------------------------------

    static final class Tone { String id, name, code, singer, image, preview; }
    static final class SubCategory { String catID, name; List<String> tones; }
    static final class CategoryDef { String catID, name, image; List<SubCategory> subcategories; List<String> tones; }
    static final class Album {
        String toneBoxID, toneBoxCode, toneBoxName, toneBoxDescription, spCode, spName, languageID;
        List<String> tones;
    }
    static final class City { String localID, cityName, image; }
    static final class Catalogue {
        List<Tone> tones;
        List<CategoryDef> categories;
        List<String> recommended, hottest, weekly, latest;
        List<Album> albums;
        List<City> cities;
    }

    // ---- What the server knows about each number -------------------------------------------

    /** A tone or album in a number's library, under its own personId. */
    private static final class Entry {
        final String id, personId;
        Entry(String id, String personId) { this.id = id; this.personId = personId; }
    }

    private static final class Subscriber {
        String pin, pinUuid, uuid, currentTone, currentAlbum, namazCity;
        boolean subscribed;
        Long namazOrder;
        final List<Entry> tones = new ArrayList<>(), albums = new ArrayList<>();
        final List<String> recommended = new ArrayList<>();
    }

    private final Catalogue catalogue = loadCatalogue();
    private final Map<String, Subscriber> subscribers = new HashMap<>();
    private final Map<String, Integer> toneDownloads = new HashMap<>();
    private final Map<String, Integer> albumOrders = new HashMap<>();
    private final Map<String, Integer> albumSets = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Random random = new Random();
    private long nextPersonId = 900001;
    private long nextNamazOrder = 70001;
    private volatile boolean failing;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    // ---- Public API ------------------------------------------------------------------------

    /** Binds 127.0.0.1 on a free port, starts serving and returns the running server. */
    public static BackendStandIn start() {
        try {
            BackendStandIn backend = new BackendStandIn();
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base address, with a trailing slash, e.g. "http://127.0.0.1:41234/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** While true every request is answered with HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The PIN last issued to that number, or null. */
    public synchronized String pinFor(String msisdn) {
        Subscriber s = subscribers.get(msisdn);
        return s == null ? null : s.pin;
    }

    /** The paths and queries received so far, in order, images and previews included. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            synchronized (this) {
                requests.add(uri.toString());
            }
            String path = uri.getRawPath();
            if (failing) {
                send(exchange, 500, "text/plain; charset=utf-8", "Internal Server Error");
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", PNG);
            } else if (path.startsWith("/rl/") || path.startsWith("/al/")) {
                send(exchange, 200, "audio/wav", WAV);
            } else {
                String json = answer(path, parseQuery(uri.getRawQuery()));
                if (json == null) send(exchange, 404, "text/plain; charset=utf-8", "Not Found: " + path);
                else send(exchange, 200, JSON, json);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // -1 tells the JDK server "no body": it then sends Content-Length: 0.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** The JSON text answering the request, or null for an unknown path. */
    private synchronized String answer(String path, Map<String, String> q) {
        if (path.startsWith(SERVICES)) return services(path.substring(SERVICES.length()), q);
        if (path.startsWith(SEARCH)) return search(path.substring(SEARCH.length()), q);
        if (path.startsWith(NAMAZ)) return namaz(path.substring(NAMAZ.length()), q);
        return null;
    }

    // ---- utunesservices ----------------------------------------------------------------------

    private String services(String action, Map<String, String> q) {
        switch (action) {
            case "registration": return register(param(q, "msisdn"), param(q, "uuid"));
            case "subscribe": return subscribe(param(q, "msisdn"), param(q, "uuid"), param(q, "pin"));
            case "getdefaultcategory": return json(Map.of("categories", categories()));
            case "getcategorycontent": return page(categoryTones(param(q, "cat")), q);
            case "albums":
                if ("getalbumdata".equals(param(q, "actiontype"))) return albumData(param(q, "toneboxid"));
                return json(Map.of("albumsData", catalogue.albums.stream().map(a -> albumJson(a, null)).toList()));
            case "albumorderset": return orderAlbum(q);
            case "setrbt": return setTone(q);
            case "userLibraryManage": return library(q);
            case "giftrbt": return giftOrRecommend(q, true);
            case "recommendrbt": return giftOrRecommend(q, false);
            default: return null;
        }
    }

    private String register(String msisdn, String uuid) {
        if (!isNumber(msisdn)) return status(0, "Invalid number");
        Subscriber s = subscriber(msisdn);
        s.pin = String.format("%04d", random.nextInt(10000));
        s.pinUuid = uuid;
        System.out.println("[backend] PIN for " + msisdn + " is " + s.pin);
        return status(1, "PIN sent to " + msisdn);
    }

    private String subscribe(String msisdn, String uuid, String pin) {
        Subscriber s = subscribers.get(msisdn);
        if (s == null || s.pin == null) return status(0, "Please register first");
        if (!s.pin.equals(pin)) return status(3, "Invalid PIN");
        boolean already = s.subscribed;
        s.subscribed = true;
        s.uuid = uuid.isEmpty() ? s.pinUuid : uuid;
        return already ? status(2, "Already subscribed") : status(1, "Subscription successful");
    }

    private List<Object> categories() {
        List<Object> out = new ArrayList<>();
        for (CategoryDef c : catalogue.categories) {
            List<Object> subs = null;
            if (c.subcategories != null) {
                subs = new ArrayList<>();
                for (SubCategory sub : c.subcategories) subs.add(object("catID", sub.catID, "name", sub.name));
            }
            List<Tone> firstTones = tones(c.tones.subList(0, Math.min(4, c.tones.size())));
            out.add(object("catID", c.catID, "name", c.name, "categoryImage", url() + c.image,
                    "subcategories", subs, "contents", contents(firstTones)));
        }
        return out;
    }

    /** The tones behind a category, subcategory or special list id; empty when unknown. */
    private List<Tone> categoryTones(String cat) {
        switch (cat) {
            case "-1000": return tones(catalogue.recommended);
            case "-1001": return tones(catalogue.hottest);
            case "-1002": return tones(catalogue.weekly);
            case "-1004": return tones(catalogue.latest);
            default:
        }
        for (CategoryDef c : catalogue.categories) {
            if (c.catID.equals(cat)) return tones(c.tones);
            if (c.subcategories == null) continue;
            for (SubCategory sub : c.subcategories) if (sub.catID.equals(cat)) return tones(sub.tones);
        }
        return List.of();
    }

    private String albumData(String toneBoxId) {
        Album album = album(toneBoxId);
        List<Map<String, Object>> tones = album == null ? List.of() : contents(tones(album.tones));
        return json(Map.of("albumContentHolder", tones));
    }

    private String orderAlbum(Map<String, String> q) {
        String refusal = refusal(q);
        if (refusal != null) return refusal;
        if (!"orderset".equals(param(q, "actiontype"))) return status(0, "Unknown action");
        Album album = album(param(q, "toneboxid"));
        if (album == null) album = catalogue.albums.stream()
                .filter(a -> a.toneBoxCode.equals(param(q, "toneboxcode"))).findFirst().orElse(null);
        if (album == null) return status(0, "Album not found");
        Subscriber s = subscribers.get(param(q, "msisdn"));
        if (find(s.albums, album.toneBoxID) == null) s.albums.add(new Entry(album.toneBoxID, newPersonId()));
        s.currentAlbum = album.toneBoxID;
        albumOrders.merge(album.toneBoxID, 1, Integer::sum);
        albumSets.merge(album.toneBoxID, 1, Integer::sum);
        return status(1, "Album " + album.toneBoxName + " set successfully");
    }

    private String setTone(Map<String, String> q) {
        String refusal = refusal(q);
        if (refusal != null) return refusal;
        Tone tone = tone(param(q, "rbtid"));
        if (tone == null) return status(0, "Tone not found");
        Subscriber s = subscribers.get(param(q, "msisdn"));
        addTone(s, tone);
        s.currentTone = tone.id;
        return status(1, "Tone " + tone.name + " set as your UTune");
    }

    private String library(Map<String, String> q) {
        String queryType = param(q, "queryType");
        String refusal = refusal(q);
        boolean isList = queryType.equals("queryUserLibrary") || queryType.equals("queryUserLibraryAlbums");
        if (refusal != null) return isList ? "[]" : refusal;
        Subscriber s = subscribers.get(param(q, "msisdn"));
        String toneId = param(q, "toneId");
        switch (queryType) {
            case "queryUserLibrary": {
                List<Object> out = new ArrayList<>();
                for (Entry e : s.tones) out.add(contentJson(tone(e.id), e.personId));
                return json(out);
            }
            case "queryUserLibraryAlbums": {
                List<Object> out = new ArrayList<>();
                for (Entry e : s.albums) out.add(albumJson(album(e.id), e.personId));
                return json(out);
            }
            case "setToneFromLibrary": {
                if (find(s.tones, toneId) == null) return status(0, "Tone not in your library");
                s.currentTone = toneId;
                String name = param(q, "tonename").isEmpty() ? tone(toneId).name : param(q, "tonename");
                return status(1, "Tone " + name + " set as your UTune");
            }
            case "setAlbumFromLibrary": {
                if (find(s.albums, toneId) == null) return status(0, "Album not in your library");
                s.currentAlbum = toneId;
                albumSets.merge(toneId, 1, Integer::sum);
                return status(1, "Album " + album(toneId).toneBoxName + " set successfully");
            }
            case "deleteToneFromLibrary": {
                if (s.tones.remove(find(s.tones, toneId))) {
                    if (toneId.equals(s.currentTone)) s.currentTone = null;
                    return status(1, "Deleted");
                }
                if (s.albums.remove(find(s.albums, toneId))) {
                    if (toneId.equals(s.currentAlbum)) s.currentAlbum = null;
                    return status(1, "Deleted");
                }
                return status(0, "Not found in your library");
            }
            default: return status(0, "Unknown queryType " + queryType);
        }
    }

    private String giftOrRecommend(Map<String, String> q, boolean gift) {
        String refusal = refusal(q);
        if (refusal != null) return refusal;
        String receiver = param(q, "receiver");
        if (receiver.isEmpty()) return status(0, "Enter a number");
        if (!isNumber(receiver)) return status(0, "Invalid number");
        Tone tone = tone(param(q, "rbtid"));
        if (tone == null) return status(0, "Tone not found");
        Subscriber r = subscriber(receiver);
        if (gift) {
            addTone(r, tone);
            return status(1, "Tone gifted to " + receiver);
        }
        r.recommended.add(tone.id);
        return status(1, "Tone recommended to " + receiver);
    }

    // ---- Search ------------------------------------------------------------------------------

    private String search(String kind, Map<String, String> q) {
        String term = param(q, kind).trim().toLowerCase(Locale.ROOT);
        Predicate<Tone> match;
        switch (kind) {
            case "tonename": match = t -> t.name.toLowerCase(Locale.ROOT).contains(term); break;
            case "tonecode": match = t -> t.code.toLowerCase(Locale.ROOT).startsWith(term); break;
            case "singer": match = t -> t.singer.toLowerCase(Locale.ROOT).contains(term); break;
            default: return null;
        }
        List<Tone> found = new ArrayList<>();
        if (!term.isEmpty()) for (Tone t : catalogue.tones) if (match.test(t)) found.add(t);
        return page(found, q);
    }

    // ---- Namaz alerts -------------------------------------------------------------------------

    private String namaz(String action, Map<String, String> q) {
        if (action.equals("getlocation")) {
            return json(Map.of("locations", catalogue.cities.stream()
                    .map(c -> object("localID", c.localID, "cityName", c.cityName, "cityImage", url() + c.image)).toList()));
        }
        if (!List.of("getinfo", "subscribe", "unsubscribe", "edituser").contains(action)) return null;
        String refusal = refusal(q);
        Subscriber s = subscribers.get(param(q, "msisdn"));
        if (action.equals("getinfo")) {
            return refusal != null || s.namazOrder == null ? "" : String.valueOf(s.namazOrder);
        }
        if (refusal != null) return refusal;
        switch (action) {
            case "subscribe":
                if (s.namazOrder != null) return status(2, "Already subscribed to Namaz alerts");
                s.namazOrder = nextNamazOrder++;
                City islamabad = city(c -> c.cityName.equals("Islamabad"));
                s.namazCity = islamabad.localID;
                return status(1, "Subscribed to Namaz alerts for " + islamabad.cityName);
            case "unsubscribe":
                if (s.namazOrder == null || !String.valueOf(s.namazOrder).equals(param(q, "orderid"))) {
                    return status(0, "Unknown order");
                }
                s.namazOrder = null;
                s.namazCity = null;
                return status(1, "Unsubscribed from Namaz alerts");
            default: // edituser
                if (s.namazOrder == null) return status(0, "Not subscribed to Namaz alerts");
                City city = city(c -> c.localID.equals(param(q, "localid")));
                if (city == null) return status(0, "Unknown city");
                s.namazCity = city.localID;
                return status(1, "Namaz alerts set for " + city.cityName);
        }
    }

    // ---- Helpers -------------------------------------------------------------------------------

    /** The reply refusing a per-user request, or null when the number is subscribed on this uuid. */
    private String refusal(Map<String, String> q) {
        Subscriber s = subscribers.get(param(q, "msisdn"));
        if (s == null || !s.subscribed) return status(4, "Your subscription has expired");
        if (!s.uuid.equals(param(q, "uuid"))) return status(5, "Registered on another device");
        return null;
    }

    private Subscriber subscriber(String msisdn) {
        return subscribers.computeIfAbsent(msisdn, m -> new Subscriber());
    }

    private void addTone(Subscriber s, Tone tone) {
        if (find(s.tones, tone.id) == null) s.tones.add(new Entry(tone.id, newPersonId()));
        toneDownloads.merge(tone.id, 1, Integer::sum);
    }

    private String newPersonId() {
        return String.valueOf(nextPersonId++);
    }

    private static Entry find(List<Entry> entries, String id) {
        for (Entry e : entries) if (e.id.equals(id)) return e;
        return null;
    }

    private static boolean isNumber(String s) {
        return !s.isEmpty() && s.chars().allMatch(Character::isDigit);
    }

    private static String param(Map<String, String> q, String name) {
        return q.getOrDefault(name, "");
    }

    private Tone tone(String id) {
        return catalogue.tones.stream().filter(t -> t.id.equals(id)).findFirst().orElse(null);
    }

    private List<Tone> tones(List<String> ids) {
        return ids.stream().map(this::tone).toList();
    }

    private Album album(String toneBoxId) {
        return catalogue.albums.stream().filter(a -> a.toneBoxID.equals(toneBoxId)).findFirst().orElse(null);
    }

    private City city(Predicate<City> which) {
        return catalogue.cities.stream().filter(which).findFirst().orElse(null);
    }

    /** A ContentListModel holding page `pageid` (1 when missing) of the tones. */
    private String page(List<Tone> tones, Map<String, String> q) {
        long page;
        try {
            page = Math.max(1, Long.parseLong(param(q, "pageid")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        long from = (page - 1) * PAGE_SIZE;
        List<Tone> slice = from >= tones.size() ? List.of()
                : tones.subList((int) from, (int) Math.min(tones.size(), from + PAGE_SIZE));
        return json(Map.of("contents", contents(slice)));
    }

    private List<Map<String, Object>> contents(List<Tone> tones) {
        return tones.stream().map(t -> contentJson(t, null)).toList();
    }

    private Map<String, Object> contentJson(Tone t, String personId) {
        return object("trackName", t.name, "trackPreview", url() + t.preview, "image", url() + t.image,
                "rbtID", t.id, "downloadTime", String.valueOf(toneDownloads.getOrDefault(t.id, 0)),
                "searchToneCode", t.code, "singer", t.singer, "toneID", t.id, "personId", personId);
    }

    private Map<String, Object> albumJson(Album a, String personId) {
        return object("downloadTimes", String.valueOf(albumOrders.getOrDefault(a.toneBoxID, 0)),
                "languageID", a.languageID, "ownerID", a.spCode, "ownerType", "1",
                "setTimes", String.valueOf(albumSets.getOrDefault(a.toneBoxID, 0)),
                "spCode", a.spCode, "spName", a.spName, "toneBoxCode", a.toneBoxCode,
                "toneBoxDescription", a.toneBoxDescription, "toneBoxID", a.toneBoxID,
                "toneBoxName", a.toneBoxName, "personId", personId);
    }

    private static String status(int status, String description) {
        return json(object("status", status, "description", description));
    }

    /** A JSON object from name, value pairs, in that order; null values are left out. */
    private static Map<String, Object> object(Object... namesAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) m.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return m;
    }

    private static String json(Object value) {
        return GSON.toJson(value);
    }

    // ---- Resources -----------------------------------------------------------------------------

    private static Catalogue loadCatalogue() {
        try (InputStream in = BackendStandIn.class.getResourceAsStream("/backend/catalogue.json")) {
            if (in == null) throw new IllegalStateException("/backend/catalogue.json is not on the class path");
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalogue.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A 16x16 PNG in one colour, served for every image. */
    private static byte[] solidPng() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Half a second of silence: 8 kHz, 16-bit, mono PCM in a RIFF/WAVE container. */
    private static byte[] silentWav() {
        int rate = 8000, dataBytes = rate; // 0.5 s of 2-byte samples
        ByteBuffer b = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes);
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1);  // PCM, mono
        b.putInt(rate).putInt(rate * 2);             // sample rate, byte rate
        b.putShort((short) 2).putShort((short) 16);  // block align, bits per sample
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        return b.array();                            // the samples are already zero
    }
}
