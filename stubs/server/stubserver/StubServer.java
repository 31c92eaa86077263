// Stand-in for the app's REST backend: serves the 40 AppService calls under /v1/api
// from memory, on the JDK's HttpServer with Gson.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Location;
import stubserver.Store.Note;
import stubserver.Store.PoolRec;
import stubserver.Store.Req;
import stubserver.Store.User;

/**
 * In-memory stand-in for the app's REST backend. Every answer is computed from the stored state
 * and the request. The mails a real backend would send (activation link, new password) are printed
 * to stdout and kept in {@link #outbox()}; the activation link is served by this server.
 */
public class StubServer {

    private static final String API = "/v1/api";

    private static final String OK = "ok";

    private static final Set<String> PUBLIC_PATHS = new HashSet<>(Arrays.asList("/login.json",
            "/register.json", "/forgot_password.json", "/resendActivateMail.json",
            "/latest_app_version.json", "/activate.json"));

    private static final Pattern POOL = Pattern.compile("/pools/([^/]+)\\.json");
    private static final Pattern POOL_ACTION = Pattern.compile("/pools/([^/]+)/([a-z_]+)\\.json");
    private static final Pattern INVITE = Pattern.compile("/pools/([^/]+)/invite/([^/]+)\\.json");
    private static final Pattern POOLS_OWNED = Pattern.compile("/poolers/([^/]+)/pools_owned\\.json");
    private static final Pattern PROCESS = Pattern.compile("/requests/([^/]+)/([^/]+)\\.json");

    private final Store store = new Store();
    private final List<String> outbox = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int requestedPort;
    private int latestAppVersion = Integer.getInteger("stub.app.version", 0);
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    /** A refusal: the status and a short plain-text body without ':'. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;

        ApiError(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    public StubServer(int port) {
        this.requestedPort = port;
    }

    /** Runs the server on port args[0] (default 8080) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stub.start();
        System.out.println("Stub server listening on " + stub.baseUrl());
    }

    /** Binds 127.0.0.1 and starts serving; returns the bound port (a free one for port 0). */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext(API, this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + API;
    }

    /** The "android" value of /latest_app_version.json (default 0, or system property stub.app.version). */
    public void setLatestAppVersion(int version) {
        synchronized (store) {
            latestAppVersion = version;
        }
    }

    /** Every mail sent so far, oldest first; each starts with "To: <email>". */
    public List<String> outbox() {
        synchronized (store) {
            return new ArrayList<>(outbox);
        }
    }

    /** The newest mail sent to the address, or null. */
    public String lastMailTo(String email) {
        synchronized (store) {
            for (String mail : Store.newestFirst(outbox)) {
                if (mail.startsWith("To: " + email + "\n")) {
                    return mail;
                }
            }
            return null;
        }
    }

    /** The push device tokens that the user's app registered (F2), oldest first. */
    public List<String> deviceTokensOf(String email) {
        synchronized (store) {
            return new ArrayList<>(store.userByEmail(email).deviceTokens);
        }
    }

    private void mail(String to, String subject, String text) {
        String mail = "To: " + to + "\nSubject: " + subject + "\n\n" + text + "\n";
        outbox.add(mail);
        System.out.println("[stub mail]\n" + mail);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().substring(API.length());
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        String reply;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = readBody(ex.getRequestBody());
            synchronized (store) {
                if ("GET".equals(method) && "/activate.json".equals(path)) {
                    reply = activate(q);
                    contentType = "text/plain; charset=UTF-8";
                } else {
                    String token = sessionToken(ex.getRequestHeaders());
                    User me = PUBLIC_PATHS.contains(path) ? null : session(token);
                    reply = gson.toJson(route(method, path, q, body, me, token));
                }
            }
        } catch (ApiError e) {
            status = e.status;
            reply = e.getMessage();
            contentType = "text/plain; charset=UTF-8";
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = "Internal server error";
            contentType = "text/plain; charset=UTF-8";
        }
        System.out.println("[stub] " + method + " " + path + " -> " + status);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A query or form body: query names arrive unencoded (registration[email]), values URL-encoded (+ for space). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "Malformed URL encoding");
        }
    }

    /** The value of the session_id cookie, or null. */
    private static String sessionToken(Headers headers) {
        List<String> cookies = headers.get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    part = part.trim();
                    if (part.startsWith("session_id=")) {
                        return part.substring("session_id=".length());
                    }
                }
            }
        }
        return null;
    }

    /** The caller; "null", "" or an unknown token give 401. */
    private User session(String token) {
        String userId = token == null ? null : store.sessions.get(token);
        refuseIf(userId == null, 401, "Not logged in");
        return store.users.get(userId);
    }

    private JsonElement route(String method, String path, Map<String, String> q, String body, User me, String token) {
        switch (method + " " + path) {
            case "POST /register.json":
                return register(q, query(body));
            case "POST /login.json":
                return login(q, query(body));
            case "POST /forgot_password.json":
                return forgotPassword(q);
            case "POST /resendActivateMail.json":
                return resendActivation(q);
            case "GET /latest_app_version.json":
                JsonObject version = new JsonObject();
                version.addProperty("android", latestAppVersion);
                return version;
            case "POST /logout.json":
                store.sessions.remove(token);
                me.deviceTokens.clear();
                return new JsonPrimitive(OK);
            case "PUT /profile.json":
                return updateProfile(me, q);
            case "GET /pools/my.json":
                return myPools(me);
            case "GET /pools/nearby.json":
                return poolsNear(q, null);
            case "GET /pools/nearby/source.json":
                return poolsNear(q, true);
            case "GET /pools/nearby/destination.json":
                return poolsNear(q, false);
            case "GET /pools/sugesstions.json":
                return poolSuggestions(me);
            case "GET /pools/similar.json":
                return similar(num(q, "source_latitude"), num(q, "source_longitude"),
                        num(q, "destination_latitude"), num(q, "destination_longitude"), null);
            case "POST /pools.json":
                return createPool(me, body);
            case "GET /poolers/nearby.json":
                return poolersNear(me, q);
            case "GET /poolers/sugesstions.json":
                return poolerSuggestions(me);
            case "POST /message/send.json":
                return sendMessage(me, q);
            case "GET /requests.json":
                return requests(me);
            case "GET /notifications.json":
                return notifications(me);
            case "POST /notifications/register.json":
                String device = q.get("device_token");
                if (device != null && !me.deviceTokens.contains(device)) {
                    me.deviceTokens.add(device);
                }
                return new JsonPrimitive(OK);
            case "POST /notifications/unregister.json":
                me.deviceTokens.clear();
                return new JsonPrimitive(OK);
            case "GET /locations/my.json":
                return store.locations(store.savedLocations(me));
            case "GET /locations/search.json":
                return searchLocations(q);
            case "GET /locations/nearby.json":
                return nearbyLocations(q);
            case "PUT /locations.json":
                return saveLocation(me, q, true);
            case "DELETE /locations.json":
                return saveLocation(me, q, false);
            default:
                break;
        }
        Matcher m = POOL.matcher(path);
        if (m.matches() && "PUT".equals(method)) {
            return updatePool(me, pool(decode(m.group(1))), body);
        }
        m = POOL_ACTION.matcher(path);
        if (m.matches()) {
            String poolId = decode(m.group(1));
            switch (method + " " + m.group(2)) {
                case "GET similar":
                    PoolRec p = pool(poolId);
                    Location source = store.locations.get(p.sourceId);
                    Location destination = store.locations.get(p.destinationId);
                    return similar(source.latitude, source.longitude, destination.latitude, destination.longitude, p);
                case "GET potential_poolers":
                    return potentialPoolers(me, pool(poolId));
                case "POST toggle_status":
                    return toggle(me, pool(poolId));
                case "POST add_location":
                    return addPickupPoint(me, pool(poolId), body);
                case "POST remove_location":
                    return removePickupPoints(me, pool(poolId), body);
                case "POST join":
                    return join(me, pool(poolId), q.get("message"));
                case "POST leave":
                    return leave(me, pool(poolId), q.get("message"));
                default:
                    break;
            }
        }
        m = INVITE.matcher(path);
        if (m.matches() && "POST".equals(method)) {
            return invite(me, pool(decode(m.group(1))), decode(m.group(2)), q.get("message"));
        }
        m = POOLS_OWNED.matcher(path);
        if (m.matches() && "GET".equals(method)) {
            return poolsOwned(decode(m.group(1)));
        }
        m = PROCESS.matcher(path);
        if (m.matches() && "POST".equals(method)) {
            return process(me, decode(m.group(1)), decode(m.group(2)));
        }
        throw new ApiError(404, "Unknown endpoint " + method + " " + path);
    }

    // ---- parameters ----

    private static String need(Map<String, String> q, String name, String label) {
        String value = q.get(name);
        refuseIf(value == null || value.trim().isEmpty(), 422, "Missing " + label);
        return value;
    }

    private static double num(Map<String, String> q, String name) {
        String value = need(q, name, name);
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ApiError(422, "Invalid " + name);
        }
    }

    private static Boolean flag(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) {
            return null;
        }
        refuseIf(!"true".equals(value) && !"false".equals(value), 422, "Invalid " + name);
        return Boolean.valueOf(value);
    }

    private static JsonObject parseBody(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw new ApiError(400, "Invalid JSON body");
    }

    private static JsonObject object(JsonObject o, String key, String label) {
        if (!Store.has(o, key) || !o.get(key).isJsonObject()) {
            if (label == null) {
                return null;
            }
            throw new ApiError(422, "Missing " + label);
        }
        return o.get(key).getAsJsonObject();
    }

    // ---- lookups and small helpers ----

    private static void refuseIf(boolean condition, int status, String text) {
        if (condition) {
            throw new ApiError(status, text);
        }
    }

    private PoolRec pool(String id) {
        PoolRec p = store.pools.get(id);
        refuseIf(p == null, 404, "Pool not found");
        return p;
    }

    private static boolean isFull(PoolRec p) {
        return p.memberIds.size() >= p.totalSeats + 1;
    }

    private double distance(String locationId, double lat, double lng) {
        Location l = store.locations.get(locationId);
        return Store.distance(l.latitude, l.longitude, lat, lng);
    }

    private static <T> void putIfNear(Map<T, Double> distances, T key, double d) {
        if (d <= Store.RADIUS_METERS) {
            distances.put(key, d);
        }
    }

    private static <T> T or(T value, T old) {
        return value == null ? old : value;
    }

    /** The PoolLocation of a GooglePlace from a request body; lat and lng are required. */
    private Location place(JsonElement place) {
        try {
            JsonObject o = place.getAsJsonObject();
            if (Store.dbl(o, "lat") != null && Store.dbl(o, "lng") != null) {
                return store.locationFor(o);
            }
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw new ApiError(422, "Invalid place");
    }

    private boolean hasPending(String type, String senderId, String receiverId, String poolId) {
        for (Req r : store.requests.values()) {
            if (r.type.equals(type) && r.senderId.equals(senderId) && r.receiverId.equals(receiverId)
                    && poolId.equals(r.poolId) && "pending".equals(r.status)) {
                return true;
            }
        }
        return false;
    }

    private Req newRequest(String type, User sender, String receiverId, PoolRec pool, Location address,
                           String message, String status) {
        Req r = new Req();
        r.id = store.newId();
        r.type = type;
        r.status = status;
        r.senderId = sender.id;
        r.receiverId = receiverId;
        r.poolId = pool == null ? null : pool.id;
        r.addressId = address == null ? null : address.id;
        r.message = message;
        r.createdAt = r.updatedAt = Store.now();
        store.requests.put(r.id, r);
        return r;
    }

    // ---- A: account ----

    private JsonObject loginResponse(User u, String sessionId) {
        JsonObject o = new JsonObject();
        o.add("pooler", store.pooler(u, true));
        o.addProperty("session_id", sessionId);
        return o;
    }

    /** The password comes in the form body, the other fields in the query. */
    private JsonElement register(Map<String, String> q, Map<String, String> form) {
        String email = need(q, "registration[email]", "email").trim();
        String password = need(form, "registration[password]", "password");
        String name = need(q, "registration[name]", "name");
        String gender = need(q, "registration[gender]", "gender");
        String mobile = need(q, "registration[mobile_number]", "mobile number");
        String status = need(q, "registration[status]", "status");
        refuseIf(store.userByEmail(email) != null, 409, "Email already registered");
        User u = new User();
        u.id = store.newId();
        u.email = email;
        u.password = password;
        u.name = name;
        u.gender = gender;
        u.mobileNumber = mobile;
        u.status = status;
        u.createdAt = u.updatedAt = Store.now();
        store.addUser(u);
        sendActivationMail(u);
        return loginResponse(u, null);
    }

    /** A new activation link replaces the user's older ones. */
    private void sendActivationMail(User u) {
        store.activationTokens.values().removeIf(u.id::equals);
        String token = store.newToken();
        store.activationTokens.put(token, u.id);
        mail(u.email, "Activate your account", "Hi " + u.name + ", open this link to verify your email\n"
                + baseUrl() + "/activate.json?token=" + token);
    }

    private String activate(Map<String, String> q) {
        String userId = store.activationTokens.get(q.get("token"));
        refuseIf(userId == null, 404, "Unknown activation link");
        User u = store.users.get(userId);
        u.verified = true;
        return "ok, " + u.email + " is verified, you can log in now\n";
    }

    private User knownEmail(Map<String, String> q) {
        User u = store.userByEmail(need(q, "email", "email"));
        refuseIf(u == null, 404, "Email not registered");
        return u;
    }

    private JsonElement login(Map<String, String> q, Map<String, String> form) {
        User u = knownEmail(q);
        refuseIf(!u.password.equals(need(form, "password", "password")), 401, "Invalid credentials");
        String token = null;
        if (u.verified) {
            token = store.newToken();
            store.sessions.put(token, u.id);
        }
        return loginResponse(u, token);
    }

    private JsonElement forgotPassword(Map<String, String> q) {
        User u = knownEmail(q);
        u.password = store.newPassword();
        mail(u.email, "Your new password", "Hi " + u.name + ", your new password is " + u.password);
        return new JsonPrimitive(OK);
    }

    private JsonElement resendActivation(Map<String, String> q) {
        sendActivationMail(knownEmail(q));
        return new JsonPrimitive(OK);
    }

    // ---- B: profile (only the parameters present change) ----

    private JsonElement updateProfile(User me, Map<String, String> q) {
        me.name = or(q.get("name"), me.name);
        me.gender = or(q.get("gender"), me.gender);
        me.mobileNumber = or(q.get("mobile_number"), me.mobileNumber);
        me.status = or(q.get("status"), me.status);
        Boolean profile = flag(q, "is_profile_active");
        Boolean email = flag(q, "is_email_suggestions_active");
        Boolean notification = flag(q, "is_notification_suggestions_active");
        me.profileActive = or(profile, me.profileActive);
        me.emailSuggestions = or(email, me.emailSuggestions);
        me.notificationSuggestions = or(notification, me.notificationSuggestions);
        me.updatedAt = Store.now();
        return store.pooler(me, true);
    }

    // ---- C: pools ----

    /** Owned pools (inactive too) and active pools the caller is a member of, newest first. */
    private JsonElement myPools(User me) {
        List<PoolRec> list = new ArrayList<>();
        for (PoolRec p : Store.newestFirst(store.pools.values())) {
            if (p.ownerId.equals(me.id) || (p.active && p.memberIds.contains(me.id))) {
                list.add(p);
            }
        }
        return store.pools(list);
    }

    /** Active pools with any pickup point (ends null), the source (true) or destination (false) near. */
    private JsonElement poolsNear(Map<String, String> q, Boolean source) {
        double lat = num(q, "latitude");
        double lng = num(q, "longitude");
        Map<PoolRec, Double> found = new LinkedHashMap<>();
        for (PoolRec p : store.pools.values()) {
            if (p.active) {
                double d = source == null ? Store.distance(store.pickups(p), lat, lng)
                        : distance(source ? p.sourceId : p.destinationId, lat, lng);
                putIfNear(found, p, d);
            }
        }
        return store.pools(Store.nearestFirst(found));
    }

    /** Active pools the caller is not in, with a pickup point near one of the caller's saved locations. */
    private JsonElement poolSuggestions(User me) {
        List<Location> saved = store.savedLocations(me);
        Map<PoolRec, Double> found = new LinkedHashMap<>();
        for (PoolRec p : store.pools.values()) {
            if (p.active && !p.memberIds.contains(me.id)) {
                putIfNear(found, p, Store.distance(saved, store.pickups(p)));
            }
        }
        return store.pools(Store.nearestFirst(found));
    }

    /** Active pools whose source and destination are both near the given ends, by summed distance. */
    private JsonElement similar(double sLat, double sLng, double dLat, double dLng, PoolRec except) {
        Map<PoolRec, Double> found = new LinkedHashMap<>();
        for (PoolRec p : store.pools.values()) {
            double ds = distance(p.sourceId, sLat, sLng);
            double dd = distance(p.destinationId, dLat, dLng);
            if (p.active && p != except && ds <= Store.RADIUS_METERS && dd <= Store.RADIUS_METERS) {
                found.put(p, ds + dd);
            }
        }
        return store.pools(Store.nearestFirst(found));
    }

    private JsonElement poolsOwned(String poolerId) {
        refuseIf(!store.users.containsKey(poolerId), 404, "Pooler not found");
        List<PoolRec> list = new ArrayList<>();
        for (PoolRec p : Store.newestFirst(store.pools.values())) {
            if (p.ownerId.equals(poolerId)) {
                list.add(p);
            }
        }
        return store.pools(list);
    }

    /** Copies the editable fields present in the body's pool; absent keys keep their value. */
    private static void applyPoolFields(PoolRec p, JsonObject o) {
        try {
            p.name = or(Store.str(o, "name"), p.name);
            p.description = or(Store.str(o, "description"), p.description);
            p.startTime = or(Store.str(o, "start_time"), p.startTime);
            p.endTime = or(Store.str(o, "end_time"), p.endTime);
            for (int i = 0; i < Store.DAYS.length; i++) {
                p.days[i] = or(Store.bool(o, Store.DAYS[i]), p.days[i]);
            }
            p.vehicleAvailable = or(Store.bool(o, "vehicle_available"), p.vehicleAvailable);
            p.vehicleInfo = or(Store.str(o, "vehicle_info"), p.vehicleInfo);
            p.totalSeats = or(Store.integer(o, "total_seats"), p.totalSeats);
            p.prefAc = or(Store.bool(o, "pref_ac"), p.prefAc);
            p.prefNoSmoking = or(Store.bool(o, "pref_no_smoking"), p.prefNoSmoking);
            p.prefWomenOnly = or(Store.bool(o, "pref_women_only"), p.prefWomenOnly);
            p.oddEvenType = or(Store.str(o, "odd_even_type"), p.oddEvenType);
        } catch (RuntimeException e) {
            throw new ApiError(422, "Invalid pool data");
        }
    }

    private JsonElement createPool(User me, String body) {
        JsonObject b = parseBody(body);
        JsonObject fields = object(b, "pool", "pool");
        JsonObject sourcePlace = object(b, "source_google_place", "source place");
        JsonObject destinationPlace = object(b, "destination_google_place", "destination place");
        refuseIf(store.poolsOwned(me.id) >= 5, 409, "Only 5 pools allowed per user");
        PoolRec p = new PoolRec();
        applyPoolFields(p, fields);
        Location source = place(sourcePlace);
        Location destination = place(destinationPlace);
        p.id = store.newId();
        p.ownerId = me.id;
        p.memberIds.add(me.id);
        p.sourceId = source.id;
        p.destinationId = destination.id;
        p.pickupIds.add(source.id);
        if (!destination.id.equals(source.id)) {
            p.pickupIds.add(destination.id);
        }
        source.poolIds.add(p.id);
        destination.poolIds.add(p.id);
        p.name = or(p.name, "From " + source.name + "- To " + destination.name);
        p.createdAt = p.updatedAt = Store.now();
        store.pools.put(p.id, p);
        return store.pool(p);
    }

    private JsonElement updatePool(User me, PoolRec p, String body) {
        refuseIf(!p.ownerId.equals(me.id), 403, "Only the owner can edit this pool");
        JsonObject b = parseBody(body);
        JsonObject fields = object(b, "pool", "pool");
        PoolRec check = new PoolRec();
        check.totalSeats = p.totalSeats;
        applyPoolFields(check, fields);
        refuseIf(check.totalSeats + 1 < p.memberIds.size(), 409, "Too few seats for the current members");
        JsonObject sourcePlace = object(b, "source_google_place", null);
        JsonObject destinationPlace = object(b, "destination_google_place", null);
        Location source = sourcePlace == null ? null : place(sourcePlace);
        Location destination = destinationPlace == null ? null : place(destinationPlace);
        applyPoolFields(p, fields);
        if (source != null) {
            p.sourceId = replaceEnd(p, p.sourceId, source);
        }
        if (destination != null) {
            p.destinationId = replaceEnd(p, p.destinationId, destination);
        }
        p.updatedAt = Store.now();
        return store.pool(p);
    }

    /** Swaps the old source or destination for the new location in the pickup points. */
    private String replaceEnd(PoolRec p, String oldId, Location next) {
        if (oldId.equals(next.id)) {
            return oldId;
        }
        p.pickupIds.remove(next.id);
        int i = p.pickupIds.indexOf(oldId);
        if (i < 0) {
            p.pickupIds.add(next.id);
        } else {
            p.pickupIds.set(i, next.id);
        }
        if (!p.pickupIds.contains(oldId)) {
            store.locations.get(oldId).poolIds.remove(p.id);
        }
        next.poolIds.add(p.id);
        return next.id;
    }

    private JsonElement toggle(User me, PoolRec p) {
        refuseIf(!p.ownerId.equals(me.id), 403, "Only the owner can change this pool");
        p.active = !p.active;
        p.updatedAt = Store.now();
        return store.pool(p);
    }

    private void requireMember(User me, PoolRec p) {
        refuseIf(!p.memberIds.contains(me.id), 403, "Only pool members can change pickup points");
    }

    /** The owner adds places[0] at once; another member asks the owner with a request. */
    private JsonElement addPickupPoint(User me, PoolRec p, String body) {
        requireMember(me, p);
        JsonObject b = parseBody(body);
        boolean hasPlace = Store.has(b, "places") && b.get("places").isJsonArray() && b.getAsJsonArray("places").size() > 0;
        refuseIf(!hasPlace, 422, "Missing place");
        Location l = place(b.getAsJsonArray("places").get(0));
        refuseIf(p.pickupIds.contains(l.id), 409, "Pickup point already added");
        if (p.ownerId.equals(me.id)) {
            p.pickupIds.add(l.id);
            l.poolIds.add(p.id);
            p.updatedAt = Store.now();
        } else {
            newRequest(Store.ADD_PICKUP, me, p.ownerId, p, l, null, "pending");
            store.notify(p.ownerId, "Pickup point request", me.name + " wants to add " + l.name + " to your pool " + p.name);
        }
        return store.pool(p);
    }

    /** Reads only pool.pickup_point_ids of the body; source and destination stay. */
    private JsonElement removePickupPoints(User me, PoolRec p, String body) {
        requireMember(me, p);
        JsonObject fields = object(parseBody(body), "pool", "pool");
        List<String> ids = new ArrayList<>();
        try {
            for (JsonElement e : fields.getAsJsonArray("pickup_point_ids")) {
                ids.add(e.getAsString());
            }
        } catch (RuntimeException e) {
            throw new ApiError(422, "Invalid pickup points");
        }
        refuseIf(ids.isEmpty(), 422, "Missing pickup point");
        for (String id : ids) {
            refuseIf(id.equals(p.sourceId) || id.equals(p.destinationId), 409, "Source or destination cannot be removed");
            refuseIf(!p.pickupIds.contains(id), 404, "Pickup point not in this pool");
        }
        for (String id : ids) {
            Location l = store.locations.get(id);
            if (p.ownerId.equals(me.id)) {
                p.pickupIds.remove(id);
                l.poolIds.remove(p.id);
                p.updatedAt = Store.now();
            } else {
                newRequest(Store.REMOVE_PICKUP, me, p.ownerId, p, l, null, "pending");
                store.notify(p.ownerId, "Pickup point request", me.name + " wants to remove " + l.name + " from your pool " + p.name);
            }
        }
        return store.pool(p);
    }

    // ---- D: poolers ----

    private JsonElement poolersNear(User me, Map<String, String> q) {
        double lat = num(q, "latitude");
        double lng = num(q, "longitude");
        Map<User, Double> found = new LinkedHashMap<>();
        for (User u : store.users.values()) {
            if (u != me && u.profileActive) {
                putIfNear(found, u, Store.distance(store.savedLocations(u), lat, lng));
            }
        }
        return store.poolers(Store.nearestFirst(found));
    }

    private JsonElement poolerSuggestions(User me) {
        List<Location> saved = store.savedLocations(me);
        Map<User, Double> found = new LinkedHashMap<>();
        for (User u : store.users.values()) {
            if (u != me && u.profileActive) {
                putIfNear(found, u, Store.distance(saved, store.savedLocations(u)));
            }
        }
        return store.poolers(Store.nearestFirst(found));
    }

    /** Active-profile non-members near a pickup point, without those already invited. */
    private JsonElement potentialPoolers(User me, PoolRec p) {
        refuseIf(!p.ownerId.equals(me.id), 403, "Only the owner can see pooler suggestions");
        Map<User, Double> found = new LinkedHashMap<>();
        for (User u : store.users.values()) {
            if (u.profileActive && !p.memberIds.contains(u.id) && !hasPending(Store.INVITE, me.id, u.id, p.id)) {
                putIfNear(found, u, Store.distance(store.savedLocations(u), store.pickups(p)));
            }
        }
        return store.poolers(Store.nearestFirst(found));
    }

    // ---- E: requests ----

    private JsonElement join(User me, PoolRec p, String message) {
        refuseIf(p.memberIds.contains(me.id), 409, "You are already a member of this pool");
        refuseIf(!p.active, 409, "This pool is not active");
        refuseIf(isFull(p), 409, "This pool is full");
        refuseIf(hasPending(Store.JOIN, me.id, p.ownerId, p.id), 409, "Join request already sent");
        Req r = newRequest(Store.JOIN, me, p.ownerId, p, null, message, "pending");
        store.notify(p.ownerId, "Join request", me.name + " wants to join your pool " + p.name);
        return store.request(r);
    }

    /** Leaving takes effect at once and is recorded as an accepted leave request. */
    private JsonElement leave(User me, PoolRec p, String message) {
        refuseIf(p.ownerId.equals(me.id), 409, "The owner cannot leave the pool");
        refuseIf(!p.memberIds.remove(me.id), 409, "You are not a member of this pool");
        p.updatedAt = Store.now();
        Req r = newRequest(Store.LEAVE, me, p.ownerId, p, null, message, "accepted");
        store.notify(p.ownerId, "Pool left", me.name + " left your pool " + p.name);
        return store.request(r);
    }

    private JsonElement invite(User me, PoolRec p, String poolerId, String message) {
        refuseIf(!p.ownerId.equals(me.id), 403, "Only the owner can invite to this pool");
        User u = store.users.get(poolerId);
        refuseIf(u == null, 404, "Pooler not found");
        refuseIf(!u.profileActive, 409, "This pooler does not accept requests");
        refuseIf(p.memberIds.contains(u.id), 409, "Already a member of this pool");
        refuseIf(!p.active, 409, "This pool is not active");
        refuseIf(isFull(p), 409, "This pool is full");
        refuseIf(hasPending(Store.INVITE, me.id, u.id, p.id), 409, "Invitation already sent");
        Req r = newRequest(Store.INVITE, me, u.id, p, null, message, "pending");
        store.notify(u.id, "Pool invitation", me.name + " invited you to join the pool " + p.name);
        return store.request(r);
    }

    private JsonElement sendMessage(User me, Map<String, String> q) {
        User u = store.users.get(need(q, "id", "pooler id"));
        refuseIf(u == null, 404, "Pooler not found");
        refuseIf(u == me, 409, "You cannot message yourself");
        refuseIf(!u.profileActive, 409, "This pooler does not accept requests");
        String message = q.get("message");
        Req r = newRequest(Store.MESSAGE, me, u.id, null, null, message, "pending");
        store.notify(u.id, "Message from " + me.name, message == null ? "" : message);
        return store.request(r);
    }

    private JsonElement requests(User me) {
        List<Req> received = new ArrayList<>();
        List<Req> sent = new ArrayList<>();
        for (Req r : Store.newestFirst(store.requests.values())) {
            if (r.receiverId.equals(me.id)) {
                received.add(r);
            }
            if (r.senderId.equals(me.id)) {
                sent.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("received", store.requests(received));
        o.add("sent", store.requests(sent));
        return o;
    }

    /** accept/reject by the receiver, withdraw by the sender, only while pending. */
    private JsonElement process(User me, String id, String action) {
        Req r = store.requests.get(id);
        refuseIf(r == null, 404, "Request not found");
        refuseIf(!Arrays.asList("accept", "reject", "withdraw").contains(action), 404, "Unknown action");
        boolean withdraw = "withdraw".equals(action);
        if (!(withdraw ? r.senderId : r.receiverId).equals(me.id)) {
            throw new ApiError(403, withdraw ? "Only the sender can withdraw this request"
                    : "Only the receiver can answer this request");
        }
        refuseIf(Store.MESSAGE.equals(r.type), 409, "A message cannot be " + (withdraw ? "withdrawn" : action + "ed"));
        refuseIf(!"pending".equals(r.status), 409, "This request is already " + r.status);
        PoolRec p = store.pools.get(r.poolId);
        if ("accept".equals(action)) {
            accept(r, p);
        }
        r.status = withdraw ? "withdrawn" : action + "ed";
        r.updatedAt = Store.now();
        String what = Store.JOIN.equals(r.type) ? "join request"
                : Store.INVITE.equals(r.type) ? "invitation" : "pickup point request";
        store.notify(withdraw ? r.receiverId : r.senderId, "Request " + r.status,
                me.name + " " + (withdraw ? "withdrew" : r.status) + " the " + what + " for the pool " + p.name);
        return store.request(r);
    }

    private void accept(Req r, PoolRec p) {
        if (Store.JOIN.equals(r.type) || Store.INVITE.equals(r.type)) {
            String joiner = Store.JOIN.equals(r.type) ? r.senderId : r.receiverId;
            refuseIf(p.memberIds.contains(joiner), 409, "Already a member of this pool");
            refuseIf(!p.active, 409, "This pool is not active");
            refuseIf(isFull(p), 409, "This pool is full");
            p.memberIds.add(joiner);
        } else if (Store.ADD_PICKUP.equals(r.type)) {
            if (!p.pickupIds.contains(r.addressId)) {
                p.pickupIds.add(r.addressId);
                store.locations.get(r.addressId).poolIds.add(p.id);
            }
        } else if (!r.addressId.equals(p.sourceId) && !r.addressId.equals(p.destinationId)) {
            p.pickupIds.remove(r.addressId);
            store.locations.get(r.addressId).poolIds.remove(p.id);
        }
        p.updatedAt = Store.now();
    }

    // ---- F: notifications ----

    private JsonElement notifications(User me) {
        JsonArray a = new JsonArray();
        for (Note n : Store.newestFirst(store.notes)) {
            if (n.userId.equals(me.id)) {
                a.add(store.note(n));
            }
        }
        return a;
    }

    // ---- G: locations ----

    /** Locations whose name or address contains the query (case-insensitive), nearest first. */
    private JsonElement searchLocations(Map<String, String> q) {
        double lat = num(q, "latitude");
        double lng = num(q, "longitude");
        String query = or(q.get("query"), "").toLowerCase(Locale.US);
        Map<Location, Double> found = new LinkedHashMap<>();
        for (Location l : store.locations.values()) {
            String text = (l.name == null ? "" : l.name) + " " + String.join(" ", l.formattedAddress);
            if (text.toLowerCase(Locale.US).contains(query)) {
                found.put(l, Store.distance(l.latitude, l.longitude, lat, lng));
            }
        }
        return store.locations(Store.nearestFirst(found));
    }

    private JsonElement nearbyLocations(Map<String, String> q) {
        double lat = num(q, "latitude");
        double lng = num(q, "longitude");
        Map<Location, Double> found = new LinkedHashMap<>();
        for (Location l : store.locations.values()) {
            putIfNear(found, l, Store.distance(l.latitude, l.longitude, lat, lng));
        }
        return store.locations(Store.nearestFirst(found));
    }

    /** Saves (PUT) or removes (DELETE) a location; returns the caller's saved list after the change. */
    private JsonElement saveLocation(User me, Map<String, String> q, boolean save) {
        Location l = store.locations.get(need(q, "id", "location id"));
        refuseIf(l == null, 404, "Location not found");
        if (save) {
            if (!me.savedLocationIds.contains(l.id)) {
                me.savedLocationIds.add(l.id);
            }
            l.poolerIds.add(me.id);
        } else {
            me.savedLocationIds.remove(l.id);
            l.poolerIds.remove(me.id);
        }
        return store.locations(store.savedLocations(me));
    }
}
