/*
 * Stand-in for the app's REST web service (the person/event/asset API behind R.string.mulesoft_url_prefix),
 * the Janrain photo-upload widget (R.string.janrain_config_url_prefix) and the recall check
 * (R.string.recall_web_url), which can't be had here. It serves HTTPS on localhost, keeps people,
 * friendships, events and uploads in memory, answers from what it stored, and loads its assets from
 * assets.json beside this file. Not part of the app: tests start it in process, the README's start
 * command starts it first.
 */
package standin.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServiceStandIn {

    public static final int DEFAULT_PORT = 8443;
    /**
     * These are the path prefixes route() tests, in the order files, notices, recall, photo
     * widget, then api; FILES and NOTICES end in a slash, so whatever follows is taken whole as
     * the file or page name.
     */
    private static final String API = "/api";
    private static final String JANRAIN = "/janrain";
    private static final String RECALL = "/recall/status";
    private static final String FILES = "/files/";
    private static final String NOTICES = "/notices/";
    private static final Gson GSON = new Gson();
    /** The one form the app parses times in (DateUtils.parseUtcTimestamp). */
    private static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneId.of("UTC"));

    /**
     * People are keyed by the id stored in their record, in creation order, so an email lookup
     * lists matches in the order they were created.
     */
    private final Map<String, JsonObject> persons = new LinkedHashMap<>();
    /**
     * Maps each registration code to the person it belongs to; codeOf scans the values to find a
     * person's existing code, so each person keeps at most one code.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Maps a person's id to the ids they added, one direction only: adding B to A's set leaves B's
     * set unchanged. LinkedHashSet keeps adding order and drops duplicates.
     */
    private final Map<String, Set<String>> quitters = new HashMap<>();
    private final Map<String, Set<String>> supporters = new HashMap<>();
    /**
     * Events are keyed by the UUID event() assigns, in posting order; groupEvents reverses this
     * order so the newest comes first.
     */
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    /**
     * Uploaded photos, keyed by "<transaction>.jpg", which is also the name file() serves them
     * under after FILES.
     */
    private final Map<String, byte[]> photos = new HashMap<>();
    private final List<JsonObject> assets = new ArrayList<>();
    private final JsonObject notices;
    /**
     * Not final, because a PUT to RECALL, answerRecall and take replace it.
     */
    private JsonObject recall;
    /**
     * The whole Authorization header value that /api requests must send, compared after trimming.
     */
    private final String basicAuth;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    public WebServiceStandIn(int port) throws IOException {
        // Assets, notices, recall and credentials all come from assets.json on the classpath
        // beside this class, so a missing file or key makes construction throw. Each new instance
        // starts with empty people, events and photos.
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                WebServiceStandIn.class.getResourceAsStream("assets.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        basicAuth = "Basic " + Base64.getEncoder().encodeToString(
                data.get("basicCredentials").getAsString().getBytes(StandardCharsets.UTF_8));
        recall = data.getAsJsonObject("recall");
        notices = data.getAsJsonObject("notices");
        baseUrl = "https://localhost:" + port;
        for (JsonElement asset : data.getAsJsonArray("assets")) {
            // "{files}" in an asset points at this server's own placeholder image.
            assets.add(JsonParser.parseString(asset.toString().replace("{files}", baseUrl + FILES)).getAsJsonObject());
        }
    }

    /** The stand-in of each port started in this process (kept while it does not listen), and the server of each port it listens on. */
    private static final Map<Integer, WebServiceStandIn> standIns = new HashMap<>();
    private static final Map<Integer, HttpsServer> servers = new HashMap<>();

    /** Starts the stand-in on the given port (again with what it held, after stop), or does nothing when the port is already served. */
    public static synchronized void ensureStarted(int port) throws Exception {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        // The keystore is read again on every start, so a missing file fails here before anything
        // listens.
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        if (!standIns.containsKey(port)) {
            standIns.put(port, new WebServiceStandIn(port));
        }
        server.createContext("/", standIns.get(port)::handle);
        // The four worker threads are daemons, so they never keep the JVM alive on their own; main
        // blocks in join to stay up.
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "web-service-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        servers.put(port, server);
    }

    /** Stops listening on the port, so that connections to it are refused, as when the network is down. */
    public static synchronized void stop(int port) {
        HttpsServer server = servers.remove(port);
        if (server != null) {
            // A delay of 0 closes the listener at once. The cast holds because ensureStarted
            // always installs a fixed thread pool, which must be shut down here or its threads
            // linger.
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdown();
        }
    }

    /** Sets what the recall check on the port answers from now on, whether or not the port is listening. */
    public static synchronized void answerRecall(int port, String status) throws IOException {
        WebServiceStandIn standIn = standIns.get(port);
        if (standIn == null) {
            standIns.put(port, standIn = new WebServiceStandIn(port));
        }
        // This takes the same instance lock that handle holds while routing, so the swap never
        // lands in the middle of a request.
        synchronized (standIn) {
            standIn.recall = JsonParser.parseString(status).getAsJsonObject();
        }
    }

    /** All that the stand-in on the port holds, as JSON, for a stand-in in another process to go on with (take). */
    public static synchronized String held(int port) {
        WebServiceStandIn standIn = standIns.get(port);
        JsonObject held = new JsonObject();
        // The snapshot is taken under the instance lock so it matches a single point between
        // requests. Maps of sets serialise as objects of arrays, which take() reads back. Photos
        // are written as Base64 text, which take() decodes.
        synchronized (standIn) {
            held.add("persons", GSON.toJsonTree(standIn.persons));
            held.add("codes", GSON.toJsonTree(standIn.codes));
            held.add("quitters", GSON.toJsonTree(standIn.quitters));
            held.add("supporters", GSON.toJsonTree(standIn.supporters));
            held.add("events", GSON.toJsonTree(standIn.events));
            JsonObject photos = new JsonObject();
            standIn.photos.forEach((name, bytes) -> photos.addProperty(name, Base64.getEncoder().encodeToString(bytes)));
            held.add("photos", photos);
            held.add("recall", standIn.recall);
        }
        return held.toString();
    }

    /** Has the stand-in on the port (before it starts) hold what held gave: it goes on where that one stopped. */
    public static synchronized void take(int port, String held) throws IOException {
        WebServiceStandIn standIn = new WebServiceStandIn(port);
        JsonObject from = JsonParser.parseString(held).getAsJsonObject();
        from.getAsJsonObject("persons").entrySet().forEach(e -> standIn.persons.put(e.getKey(), e.getValue().getAsJsonObject()));
        from.getAsJsonObject("codes").entrySet().forEach(e -> standIn.codes.put(e.getKey(), e.getValue().getAsString()));
        // Both circles share the same JSON shape, an object of id to array of ids, and are rebuilt
        // here as ordered sets.
        for (String circle : new String[] {"quitters", "supporters"}) {
            for (Map.Entry<String, JsonElement> e : from.getAsJsonObject(circle).entrySet()) {
                Set<String> ids = new LinkedHashSet<>();
                e.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
                (circle.equals("quitters") ? standIn.quitters : standIn.supporters).put(e.getKey(), ids);
            }
        }
        from.getAsJsonObject("events").entrySet().forEach(e -> standIn.events.put(e.getKey(), e.getValue().getAsJsonObject()));
        from.getAsJsonObject("photos").entrySet().forEach(e -> standIn.photos.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString())));
        standIn.recall = from.getAsJsonObject("recall");
        standIns.put(port, standIn);
    }

    public static void main(String[] args) throws Exception {
        // The port comes from the system property standin.port and falls back to 8443.
        int port = Integer.getInteger("standin.port", DEFAULT_PORT);
        ensureStarted(port);
        System.out.println("Web service stand-in on https://localhost:" + port);
        // Joining the current thread never returns, which keeps the process, and the daemon server
        // threads with it, running until it is killed.
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        // The keystore path and password can be overridden by system properties; the PKCS12 store
        // must hold the server's key under that same password.
        String path = System.getProperty("standin.keystore", "target/standin-keystore.p12");
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its own certificate; null trust
        // managers and random source leave the JSSE defaults in place.
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * A reply carries a status and either text or raw bytes, with bytes taking precedence when
     * set. The content type defaults to JSON, and the extra headers are sent in sorted name order.
     */
    private static final class Reply {
        int status = 200;
        String body = "";
        byte[] bytes;
        String contentType = "application/json";
        final Map<String, String> headers = new TreeMap<>();

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            // The body is read before the lock is taken, so a slow upload does not hold up other
            // requests; route then runs under the instance lock, one request at a time.
            byte[] requestBody = readAll(exchange.getRequestBody());
            synchronized (this) {
                reply = route(exchange, requestBody);
            }
        } catch (Exception e) {
            // Any failure while routing, such as malformed JSON, a missing body or an unparsable
            // number, becomes a 400 with the exception message ("null" when there is none).
            reply = new Reply(400, error(String.valueOf(e.getMessage())));
        }
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneId.of("GMT"))));
        // The status code is also repeated in an "http.status" response header.
        exchange.getResponseHeaders().set("http.status", String.valueOf(reply.status));
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        // HttpExchange takes -1 to mean no body, so an empty reply sends only headers; any other
        // value is the exact length written next.
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The order of these checks matters. Files, notices, recall and the photo widget are served
     * without credentials; only /api requires the Basic header. On /api, every method but GET also
     * needs a non-blank session-token header, whose value is never compared with anything.
     */
    private Reply route(HttpExchange exchange, byte[] requestBody) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());

        // Only GET serves files. Any other method falls through and, since "/files/" does not
        // start with "/api", ends as a 404 "unknown path".
        if (path.startsWith(FILES) && method.equals("GET")) {
            return file(path.substring(FILES.length()));
        }
        if (path.startsWith(NOTICES) && method.equals("GET")) {
            // The take-over screen's pages (R.string.str_notice_*), kept in assets.json.
            JsonElement page = notices.get(path.substring(NOTICES.length()));
            if (page == null) {
                return new Reply(404, error("no notice " + path));
            }
            Reply reply = new Reply(200, page.getAsString());
            reply.contentType = "text/html; charset=utf-8";
            return reply;
        }
        // Any method other than PUT only reads the status; a PUT stores the body and answers with
        // it.
        if (path.equals(RECALL)) {
            if (method.equals("PUT")) {
                // Lets whoever runs the stand-in set the status the check answers with.
                recall = JsonParser.parseString(new String(requestBody, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            return new Reply(200, recall.toString());
        }
        if (path.startsWith(JANRAIN)) {
            return janrain(method, path.substring(JANRAIN.length()), query, exchange, requestBody);
        }
        if (!path.startsWith(API)) {
            return new Reply(404, error("unknown path " + path));
        }
        // A missing header trims to null, which never equals basicAuth, so the reply is 401.
        if (!basicAuth.equals(trimmed(exchange.getRequestHeaders().getFirst("Authorization")))) {
            return new Reply(401, error("bad client credentials"));
        }
        boolean write = !method.equals("GET");
        String token = exchange.getRequestHeaders().getFirst("X-JANRAIN-TOKEN-ID");
        if (write && (token == null || token.trim().isEmpty())) {
            return new Reply(401, error("no session token"));
        }
        // Slashes are stripped at both ends before splitting: "/api/person/abc/events/" gives
        // ["person", "abc", "events"], while a bare "/api" gives [""] and ends in the default 404.
        String[] seg = path.substring(API.length()).replaceAll("^/+|/+$", "").split("/");
        // The body is parsed only when bytes arrived; handlers that call getAsJsonObject on a null
        // body throw, and handle turns that into a 400.
        JsonElement body = requestBody.length == 0 ? null : JsonParser.parseString(new String(requestBody, StandardCharsets.UTF_8));

        switch (seg[0]) {
            case "person":
                return person(method, seg, query, body);
            case "event":
                return event(method, seg, body);
            case "events":
                return groupEvents(query);
            case "asset":
                return asset(seg, query);
            default:
                return new Reply(404, error("unknown resource " + seg[0]));
        }
    }

    // ---- people and their circles ----

    private Reply person(String method, String[] seg, Map<String, String> query, JsonElement body) {
        // With no id segment, POST creates a person. Every other method searches by the email
        // query parameter, ignoring case, and gives 404 when that parameter is absent or nothing
        // matches.
        if (seg.length == 1) {
            if (method.equals("POST")) {
                return createPerson(body.getAsJsonObject());
            }
            String email = query.get("email");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : persons.values()) {
                if (email != null && email.equalsIgnoreCase(string(p, "email"))) {
                    found.add(p);
                }
            }
            return found.isEmpty() ? new Reply(404, error("no person with that email")) : new Reply(200, array(found).toString());
        }
        if (seg[1].equals("quittercode") && seg.length == 3) {
            // Generated codes contain only upper-case letters and digits, so upper-casing the
            // segment makes the lookup case-insensitive: "abcd2345" finds "ABCD2345".
            String id = codes.get(seg[2].toUpperCase());
            return id == null ? new Reply(404, error("unknown quitter code")) : new Reply(200, persons.get(id).toString());
        }
        String id = seg[1];
        JsonObject person = persons.get(id);
        if (person == null) {
            return new Reply(404, error("unknown person " + id));
        }
        if (seg.length == 2) {
            if (method.equals("PUT")) {
                // PUT replaces the whole record and writes the path id into it, so the map key and
                // the stored id always agree.
                JsonObject updated = body.getAsJsonObject();
                updated.addProperty("janrainId", id);
                persons.put(id, updated);
                return new Reply(200, updated.toString());
            }
            return new Reply(200, person.toString());
        }
        switch (seg[2]) {
            case "quittercode": {
                JsonObject reply = new JsonObject();
                // codeOf returns the person's existing code when there is one, so this request is
                // repeatable and does not issue a new code each time.
                reply.addProperty("registrationCode", codeOf(id));
                return new Reply(200, reply.toString());
            }
            case "quitters":
            case "supporters": {
                Map<String, Set<String>> circle = seg[2].equals("quitters") ? quitters : supporters;
                // The listed ids are added in order, and the loop stops at the first unknown id
                // with a 404; ids before it stay added. Any other method lists the set through
                // page().
                if (method.equals("POST")) {
                    for (String other : ids(body)) {
                        if (!persons.containsKey(other)) {
                            return new Reply(404, error("unknown person " + other));
                        }
                        circle.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(other);
                    }
                    return new Reply(201, "{}");
                }
                JsonObject reply = new JsonObject();
                reply.add(seg[2].equals("quitters") ? "quitterIds" : "supporterIds",
                        page(new ArrayList<>(circle.getOrDefault(id, new LinkedHashSet<>())), query));
                return new Reply(200, reply.toString());
            }
            case "removequitters":
            case "removesupporters": {
                Map<String, Set<String>> circle = seg[2].equals("removequitters") ? quitters : supporters;
                // For a person with no set, the removal runs on a throwaway empty set; unknown ids
                // are ignored, and the reply is 200 either way.
                circle.getOrDefault(id, new LinkedHashSet<>()).removeAll(ids(body));
                return new Reply(200, "{}");
            }
            case "events": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject e : events.values()) {
                    // Only the person's own events are listed, optionally narrowed to one
                    // eventType, in posting order; page() treats offset as an item index here.
                    if (id.equals(string(e, "janrainId")) && (query.get("eventType") == null || query.get("eventType").equals(string(e, "eventType")))) {
                        found.add(e);
                    }
                }
                return new Reply(200, page(found, query).toString());
            }
            case "smokemetrics":
                return new Reply(200, smokeMetrics(person).toString());
            default:
                return new Reply(404, error("unknown person resource " + seg[2]));
        }
    }

    private Reply createPerson(JsonObject person) {
        // The record's id is required and must be new. The stored object is the body exactly as
        // given.
        String id = string(person, "janrainId");
        if (id == null || id.isEmpty()) {
            return new Reply(400, error("janrainId is required"));
        }
        if (persons.containsKey(id)) {
            return new Reply(409, error("person exists"));
        }
        persons.put(id, person);
        Reply reply = new Reply(201, person.toString());
        reply.headers.put("Location", API + "/person/" + id);
        reply.headers.put("QuitterRegCode", codeOf(id));
        String email = string(person, "email");
        if (email != null) {
            reply.headers.put("EmailBase64", Base64.getEncoder().encodeToString(email.getBytes(StandardCharsets.UTF_8)));
        }
        return reply;
    }

    private String codeOf(String id) {
        // A linear scan finds any code already issued for this id.
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (e.getValue().equals(id)) {
                return e.getKey();
            }
        }
        // The 32 symbols omit I, O, 0 and 1; eight of them give 32^8, about 1.1 trillion codes,
        // and the loop draws again on the rare clash with an issued code.
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                b.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            code = b.toString();
        } while (codes.containsKey(code));
        codes.put(code, id);
        return code;
    }

    private static List<String> ids(JsonElement body) {
        List<String> ids = new ArrayList<>();
        // The body must be an object whose id key holds either a single string or an array of
        // strings; when the key is missing, value is null and the resulting exception becomes a
        // 400.
        JsonElement value = body.getAsJsonObject().get("janrainId");
        if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) {
                ids.add(e.getAsString());
            }
        } else {
            ids.add(value.getAsString());
        }
        return ids;
    }

    // ---- events ----

    private Reply event(String method, String[] seg, JsonElement body) {
        // A POST always gets a new random UUID, overwriting any id in the body. createTime is
        // filled in, in the app's one time format, only when the client sent none.
        if (method.equals("POST") && seg.length == 1) {
            JsonObject event = body.getAsJsonObject();
            String id = UUID.randomUUID().toString();
            event.addProperty("id", id);
            if (!event.has("createTime")) {
                event.addProperty("createTime", APP_TIME.format(Instant.now()));
            }
            events.put(id, event);
            Reply reply = new Reply(201, event.toString());
            reply.headers.put("Location", API + "/event/" + id);
            return reply;
        }
        // GET and PUT work only on an existing event. PUT replaces the whole event and keeps the
        // path id, any other method returns it unchanged, and a PUT to an unknown id is a 404
        // rather than a create.
        if (seg.length == 2 && events.containsKey(seg[1])) {
            if (method.equals("PUT")) {
                JsonObject event = body.getAsJsonObject();
                event.addProperty("id", seg[1]);
                events.put(seg[1], event);
            }
            return new Reply(200, events.get(seg[1]).toString());
        }
        return new Reply(404, error("unknown event"));
    }

    /** The events a person's circle sees: their own, their quitters' and supporters', and those sent to them. */
    private Reply groupEvents(Map<String, String> query) {
        String me = query.get("groupId");
        Set<String> circle = new LinkedHashSet<>();
        circle.add(me);
        // Only the sets stored under this person are read, so someone who added this person but
        // was not added back is left out.
        circle.addAll(quitters.getOrDefault(me, new LinkedHashSet<>()));
        circle.addAll(supporters.getOrDefault(me, new LinkedHashSet<>()));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : events.values()) {
            JsonObject attributes = e.has("attributes") && e.get("attributes").isJsonObject() ? e.getAsJsonObject("attributes") : new JsonObject();
            // The check looks for the quoted id anywhere in the recipientList's JSON text,
            // whatever shape that list has.
            boolean recipient = attributes.has("recipientList") && attributes.get("recipientList").toString().contains("\"" + me + "\"");
            if (circle.contains(string(e, "janrainId")) || recipient) {
                // Inserting at the front reverses posting order, so the newest events come first.
                found.add(0, e);
            }
        }
        // offset counts pages of limit events.
        int limit = Integer.parseInt(query.getOrDefault("limit", "200"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0")) * limit;
        // With limit 20 and offset 2, this returns items 40 to 59. Both ends are clamped to the
        // list size, so an offset past the end gives an empty array rather than an error.
        return new Reply(200, array(found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))).toString());
    }

    /** Smoke-free days, streaks, goals and money saved, from the quit date and the check-ins stored. */
    private JsonObject smokeMetrics(JsonObject person) {
        String id = string(person, "janrainId");
        JsonObject attributes = person.has("attributes") ? person.getAsJsonObject("attributes") : new JsonObject();
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        LocalDate quitDate = null;
        Map<LocalDate, Integer> smoked = new TreeMap<>();
        int goalsSet = 0, goalsAchieved = 0;
        for (JsonObject e : events.values()) {
            // Events without attributes are skipped entirely, so goals recorded without attributes
            // are not counted.
            if (!id.equals(string(e, "janrainId")) || !e.has("attributes")) {
                continue;
            }
            JsonObject a = e.getAsJsonObject("attributes");
            String type = string(e, "eventType");
            // A later matching milestone overrides an earlier one, since events are scanned in
            // posting order. Check-ins are summed per local day, and the conditions are tried in
            // this order, so one event feeds only one of them.
            if ("addMilestone".equals(type) && a.has("milestoneType") && a.get("milestoneType").getAsInt() == 3 && a.has("milestoneDate")) {
                quitDate = day(a.get("milestoneDate").getAsString());
            } else if (a.has("numberOfCigarettes") && a.has("smokedTimestamp")) {
                smoked.merge(day(a.get("smokedTimestamp").getAsString()), a.get("numberOfCigarettes").getAsInt(), Integer::sum);
            } else if ("addGoal".equals(type)) {
                goalsSet++;
            } else if ("completedGoal".equals(type)) {
                goalsAchieved++;
            }
        }
        int smokeFree = 0, streak = 0, longest = 0, daysToQuit = 0;
        // Days from the quit date up to yesterday are counted; today is left out. With the quit
        // date three days ago and cigarettes logged only two days ago, smokeFree is 2, the current
        // streak ending yesterday is 1, and longest is 1. A quit date of today leaves all of them
        // at 0.
        if (quitDate != null && !quitDate.isAfter(today)) {
            for (LocalDate d = quitDate; d.isBefore(today); d = d.plusDays(1)) {
                if (smoked.getOrDefault(d, 0) == 0) {
                    smokeFree++;
                    longest = Math.max(longest, ++streak);
                } else {
                    streak = 0;
                }
            }
        } else if (quitDate != null) {
            // A future quit date yields only the number of days until it.
            daysToQuit = (int) ChronoUnit.DAYS.between(today, quitDate);
        }
        double perDay = number(attributes, "quitHistoryAnswer2");
        double pricePerPack = number(attributes, "quitHistoryAnswer6");
        // number() gives 0 for a missing or non-numeric answer, and that zeroes the amount saved.
        // With 2 free days, 10 for quitHistoryAnswer2 and 8 for quitHistoryAnswer6, saved is 2 ×
        // 10 / 20 × 8 = 8.00.
        double saved = smokeFree * perDay / 20.0 * pricePerPack;
        JsonObject report = new JsonObject();
        report.addProperty("id", id);
        // Every count goes out as a string.
        report.addProperty("daysSmokeFreeCount", String.valueOf(smokeFree));
        report.addProperty("daysSmokeFreeContCount", String.valueOf(streak));
        report.addProperty("longestStreak", String.valueOf(longest));
        report.addProperty("daysToQuitCount", String.valueOf(daysToQuit));
        report.addProperty("goalSetCount", String.valueOf(goalsSet));
        report.addProperty("goalAchievedCount", String.valueOf(goalsAchieved));
        // Locale.US keeps "." as the decimal separator whatever the default locale is.
        report.addProperty("moneySavedCount", String.format(java.util.Locale.US, "%.2f", saved));
        // LocalDate.MIN sets no lower bound, so every logged cigarette is counted.
        int smokedInAll = sumSince(smoked, LocalDate.MIN);
        report.addProperty("moneySpentCount", String.format(java.util.Locale.US, "%.2f", smokedInAll / 20.0 * pricePerPack));
        long memberSince = 0;
        try {
            memberSince = ChronoUnit.DAYS.between(day(string(attributes, "registrationTimestamp")), today);
        } catch (Exception noRegistrationTime) {
            // Left at 0 when the profile holds no ISO registration time.
        }
        report.addProperty("memberSinceDays", String.valueOf(memberSince));
        report.add("badgeTiles", new JsonArray());
        report.addProperty("createTime", APP_TIME.format(Instant.now()));
        report.addProperty("reportType", "smokeMetrics");
        // Each window includes today: daily covers today only, weekly the last 7 days, monthly 30
        // and yearly 365. Entries dated after today fall inside every window.
        report.addProperty("cigaretteCountDaily", String.valueOf(sumSince(smoked, today)));
        report.addProperty("cigaretteCountWeekly", String.valueOf(sumSince(smoked, today.minusDays(6))));
        report.addProperty("cigaretteCountMonthly", String.valueOf(sumSince(smoked, today.minusDays(29))));
        report.addProperty("cigaretteCountYearly", String.valueOf(sumSince(smoked, today.minusDays(364))));
        return report;
    }

    /**
     * Sums the counts of all days on or after from, with no upper bound.
     */
    private static int sumSince(Map<LocalDate, Integer> smoked, LocalDate from) {
        int sum = 0;
        for (Map.Entry<LocalDate, Integer> e : smoked.entrySet()) {
            if (!e.getKey().isBefore(from)) {
                sum += e.getValue();
            }
        }
        return sum;
    }

    // ---- assets ----

    private Reply asset(String[] seg, Map<String, String> query) {
        // "asset/type/<t>" lists every asset of that type. When lastUpdatedTimestamp is given,
        // only assets whose updatedTime is strictly later are kept; both sides are read by
        // instant().
        if (seg.length == 3 && seg[1].equals("type")) {
            Instant since = query.containsKey("lastUpdatedTimestamp") ? instant(query.get("lastUpdatedTimestamp")) : null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : assets) {
                if (seg[2].equals(string(a, "type")) && (since == null || instant(string(a, "updatedTime")).isAfter(since))) {
                    found.add(a);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("assets", array(found));
            return new Reply(200, reply.toString());
        }
        if (seg.length == 2) {
            for (JsonObject a : assets) {
                // "asset/<id>" returns the first asset whose id matches, ignoring case.
                if (seg[1].equalsIgnoreCase(string(a, "id"))) {
                    return new Reply(200, a.toString());
                }
            }
        }
        return new Reply(404, error("unknown asset"));
    }

    private Reply file(String name) {
        byte[] photo = photos.get(name);
        // Any name without an upload, whatever it is, gets the classpath placeholder.png.
        InputStream in = photo == null ? WebServiceStandIn.class.getResourceAsStream("placeholder.png") : null;
        Reply reply = new Reply(200, "");
        try {
            reply.bytes = photo != null ? photo : readAll(in);
        } catch (IOException e) {
            return new Reply(404, error("no file"));
        }
        // The type is chosen from the name alone: ".png" gives image/png and everything else
        // image/jpeg, including the uploaded "<transaction>.jpg" files.
        reply.contentType = name.endsWith(".png") ? "image/png" : "image/jpeg";
        return reply;
    }

    // ---- Janrain photo widget ----

    private Reply janrain(String method, String path, Map<String, String> query, HttpExchange exchange, byte[] body) {
        if (method.equals("POST") && path.startsWith("/widget/photo/upload_photo.jsonp")) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> parts = multipart(body, contentType);
            // An upload needs the transaction id and photo parts and a non-blank access_token
            // part. The token is checked only for being present and non-blank.
            if (!parts.containsKey("capture_transactionId") || !parts.containsKey("photo")
                    || new String(parts.getOrDefault("access_token", new byte[0]), StandardCharsets.UTF_8).trim().isEmpty()) {
                return new Reply(400, error("transaction id, access token and photo are required"));
            }
            String transaction = new String(parts.get("capture_transactionId"), StandardCharsets.UTF_8).trim();
            // A second upload with the same transaction replaces the first.
            photos.put(transaction + ".jpg", parts.get("photo"));
            return new Reply(200, "{\"stat\":\"ok\"}");
        }
        if (method.equals("GET") && path.startsWith("/widget/get_result.jsonp")) {
            String transaction = query.get("transactionId");
            if (transaction == null || !photos.containsKey(transaction + ".jpg")) {
                return new Reply(404, error("unknown transaction"));
            }
            // Slashes are escaped as "\/", valid inside a JSON string. On port 8443, transaction
            // t1 gives "https:\/\/localhost:8443\/files\/t1.jpg", which the client then fetches
            // through FILES.
            String url = (baseUrl + FILES + transaction + ".jpg").replace("/", "\\/");
            Reply reply = new Reply(200, "callback({\"fields\":{\"photoManager\":{\"value\":[{\"type\":\"normal\",\"value\":\"" + url + "\"}]}}})");
            reply.contentType = "application/javascript";
            return reply;
        }
        return new Reply(404, error("unknown widget call"));
    }

    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        // The boundary may appear quoted or bare. Without one the map stays empty, and the upload
        // is refused with a 400.
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return parts;
        }
        byte[] boundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to exactly one char and back, so binary photo bytes come
        // through splitting and substring unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            // The preamble and the closing "--" piece have no blank line after their headers and
            // are skipped here.
            if (headerEnd < 0) {
                continue;
            }
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part.substring(0, headerEnd));
            if (name.find()) {
                String content = part.substring(headerEnd + 4);
                // The CRLF that precedes the next delimiter belongs to the framing, not the
                // content, so it is dropped. If two parts share a name, the later one wins.
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    // ---- helpers ----

    private static JsonArray page(List<?> items, Map<String, String> query) {
        // Here offset is an item index, not a page number. The default limit is Integer.MAX_VALUE,
        // and the long cast keeps offset + limit from overflowing: offset 5 with that default
        // would otherwise wrap negative and return nothing.
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        JsonArray array = new JsonArray();
        for (int i = offset; i < items.size() && i < (long) offset + limit; i++) {
            Object item = items.get(i);
            if (item instanceof JsonElement) {
                array.add((JsonElement) item);
            } else {
                // Plain ids become JSON strings; JSON elements are added as they are.
                array.add(String.valueOf(item));
            }
        }
        return array;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Primitives come back as their text, objects and arrays as JSON text, and a missing key
        // or JSON null as null.
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double number(JsonObject o, String key) {
        try {
            // A null from string() makes parseDouble throw, so a missing value also comes back as
            // 0.
            return Double.parseDouble(string(o, key));
        } catch (Exception e) {
            return 0;
        }
    }

    private static Instant instant(String text) {
        try {
            // A full ISO instant is tried first; otherwise the first ten characters are read as a
            // date at UTC midnight. Null or shorter text throws from the fallback.
            return Instant.parse(text);
        } catch (Exception e) {
            return LocalDate.parse(text.substring(0, 10)).atStartOfDay(ZoneId.of("UTC")).toInstant();
        }
    }

    private static LocalDate day(String text) {
        // The UTC instant is moved into the system zone, so in zones west of UTC a date-only value
        // lands on the previous day.
        return instant(text).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String trimmed(String s) {
        return s == null ? null : s.trim();
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // The app appends values (an e-mail address, a timestamp) without encoding them, so a "+" is itself.
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop; the buffer size only sets
        // the chunk length.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
