// Stand-in for the app's REST backend: its in-memory data (accounts, sessions, pools, locations,
// requests, notifications) and the JSON shapes it answers with.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * In-memory state of the stand-in server. Not thread-safe on its own: StubServer runs every
 * request while holding this object's lock.
 */
class Store {

    /** The one radius of every "near" search. */
    static final double RADIUS_METERS = 5000;

    static final String JOIN = "join_pool_request";
    static final String LEAVE = "leave_pool_request";
    static final String INVITE = "invite_to_pool_request";
    static final String ADD_PICKUP = "add_pickup_point_request";
    static final String REMOVE_PICKUP = "remove_pickup_point_request";
    static final String MESSAGE = "message_request";

    static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    /** An account; its saved locations are the Pooler's "locations". */
    static class User {
        String id, email, password, name, gender, mobileNumber, status, createdAt, updatedAt;
        boolean verified;
        boolean profileActive = true;
        boolean emailSuggestions = true;
        boolean notificationSuggestions = true;
        final List<String> savedLocationIds = new ArrayList<>();
        final List<String> deviceTokens = new ArrayList<>();
    }

    /** A PoolLocation, made from a Google place. */
    static class Location {
        String id, name, googlePlaceId;
        double latitude, longitude;
        final List<String> formattedAddress = new ArrayList<>();
        final Set<String> poolIds = new LinkedHashSet<>();
        final Set<String> poolerIds = new LinkedHashSet<>();
    }

    /** A pool; memberIds holds the owner first, pickupIds holds source and destination. */
    static class PoolRec {
        String id, name, description, startTime, endTime, vehicleInfo, ownerId, sourceId, destinationId;
        String oddEvenType = "all";
        String amountMessage = "";
        String createdAt, updatedAt;
        final boolean[] days = new boolean[7];
        boolean vehicleAvailable, prefAc, prefNoSmoking, prefWomenOnly;
        boolean active = true;
        int totalSeats;
        final List<String> memberIds = new ArrayList<>();
        final List<String> pickupIds = new ArrayList<>();
    }

    /** A Request between two poolers. */
    static class Req {
        String id, type, status, senderId, receiverId, poolId, addressId, message, createdAt, updatedAt;
    }

    /** A Notification for one user. */
    static class Note {
        String id, userId, title, message, createdAt;
    }

    // Maps keep insertion order, so reversing a values() list gives "newest first".
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> userIdByEmail = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> activationTokens = new HashMap<>();
    final Map<String, Location> locations = new LinkedHashMap<>();
    final Map<String, PoolRec> pools = new LinkedHashMap<>();
    final Map<String, Req> requests = new LinkedHashMap<>();
    final List<Note> notes = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();

    String newId() {
        return hex(12);
    }

    String newToken() {
        return hex(16);
    }

    String newPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** The current time in the format Utils.parseDate reads. */
    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    static <T> List<T> newestFirst(Collection<T> items) {
        List<T> list = new ArrayList<>(items);
        Collections.reverse(list);
        return list;
    }

    User userByEmail(String email) {
        String id = userIdByEmail.get(email.trim().toLowerCase(Locale.US));
        return id == null ? null : users.get(id);
    }

    void addUser(User u) {
        users.put(u.id, u);
        userIdByEmail.put(u.email.trim().toLowerCase(Locale.US), u.id);
    }

    int poolsOwned(String userId) {
        int n = 0;
        for (PoolRec p : pools.values()) {
            if (p.ownerId.equals(userId)) {
                n++;
            }
        }
        return n;
    }

    List<Location> savedLocations(User u) {
        List<Location> list = new ArrayList<>();
        for (String id : u.savedLocationIds) {
            list.add(locations.get(id));
        }
        return list;
    }

    List<Location> pickups(PoolRec p) {
        List<Location> list = new ArrayList<>();
        for (String id : p.pickupIds) {
            list.add(locations.get(id));
        }
        return list;
    }

    /**
     * The PoolLocation of a GooglePlace JSON object ({id, name, lat, lng, formattedAddress}); one
     * location per Google place id.
     */
    Location locationFor(JsonObject place) {
        String googleId = str(place, "id");
        if (googleId != null) {
            for (Location l : locations.values()) {
                if (googleId.equals(l.googlePlaceId)) {
                    return l;
                }
            }
        }
        Location l = new Location();
        l.id = newId();
        l.googlePlaceId = googleId;
        l.name = str(place, "name");
        Double lat = dbl(place, "lat");
        Double lng = dbl(place, "lng");
        l.latitude = lat == null ? 0 : lat;
        l.longitude = lng == null ? 0 : lng;
        String address = str(place, "formattedAddress");
        if (address != null) {
            l.formattedAddress.add(address);
        }
        locations.put(l.id, l);
        return l;
    }

    /** Great-circle distance in meters (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Smallest distance from the point to any of the locations; infinity for none. */
    static double distance(Collection<Location> locs, double lat, double lng) {
        double best = Double.POSITIVE_INFINITY;
        for (Location l : locs) {
            best = Math.min(best, distance(l.latitude, l.longitude, lat, lng));
        }
        return best;
    }

    /** Smallest distance between any location of a and any of b; infinity if either is empty. */
    static double distance(Collection<Location> a, Collection<Location> b) {
        double best = Double.POSITIVE_INFINITY;
        for (Location l : b) {
            best = Math.min(best, distance(a, l.latitude, l.longitude));
        }
        return best;
    }

    /** The keys sorted by their distance, nearest first (ties keep the map's order). */
    static <T> List<T> nearestFirst(final Map<T, Double> distances) {
        List<T> list = new ArrayList<>(distances.keySet());
        Collections.sort(list, (x, y) -> Double.compare(distances.get(x), distances.get(y)));
        return list;
    }

    /** Stores a notification and logs the push a real server would send to the user's devices. */
    void notify(String userId, String title, String message) {
        Note n = new Note();
        n.id = newId();
        n.userId = userId;
        n.title = title;
        n.message = message;
        n.createdAt = now();
        notes.add(n);
        for (String token : users.get(userId).deviceTokens) {
            System.out.println("[stub push] to device " + token + " title=" + title + " message=" + message);
        }
    }

    // ---- reading the JSON bodies the app sends (absent or null keys read as null) ----

    static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : null;
    }

    static Double dbl(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsDouble() : null;
    }

    static Integer integer(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsInt() : null;
    }

    static Boolean bool(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsBoolean() : null;
    }

    static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    static JsonArray strings(Collection<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(s);
        }
        return a;
    }

    // ---- JSON shapes ----

    /** A Pooler; email and mobile_number only when self is true (the caller's own Pooler). */
    JsonObject pooler(User u, boolean self) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("gender", u.gender);
        o.addProperty("status", u.status);
        if (self) {
            o.addProperty("email", u.email);
            o.addProperty("mobile_number", u.mobileNumber);
        }
        o.addProperty("poolsOwnedSize", poolsOwned(u.id));
        o.add("locations", locations(savedLocations(u)));
        o.addProperty("is_profile_active", u.profileActive);
        o.addProperty("is_email_suggestions_active", u.emailSuggestions);
        o.addProperty("is_notification_suggestions_active", u.notificationSuggestions);
        o.addProperty("created_at", u.createdAt);
        o.addProperty("updated_at", u.updatedAt);
        return o;
    }

    JsonArray poolers(Collection<User> list) {
        JsonArray a = new JsonArray();
        for (User u : list) {
            a.add(pooler(u, false));
        }
        return a;
    }

    JsonObject location(Location l) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", l.id);
        o.addProperty("name", l.name);
        o.addProperty("latitude", l.latitude);
        o.addProperty("longitude", l.longitude);
        o.add("formattedAddress", strings(l.formattedAddress));
        o.addProperty("categoryName", "");
        o.addProperty("foursquare_venue_id", l.googlePlaceId);
        o.add("pool_ids", strings(l.poolIds));
        o.add("pooler_ids", strings(l.poolerIds));
        return o;
    }

    JsonArray locations(Collection<Location> list) {
        JsonArray a = new JsonArray();
        for (Location l : list) {
            a.add(location(l));
        }
        return a;
    }

    JsonObject pool(PoolRec p) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("description", p.description);
        o.addProperty("start_time", p.startTime);
        o.addProperty("end_time", p.endTime);
        for (int i = 0; i < DAYS.length; i++) {
            o.addProperty(DAYS[i], p.days[i]);
        }
        o.addProperty("vehicle_available", p.vehicleAvailable);
        o.addProperty("vehicle_info", p.vehicleInfo);
        o.addProperty("total_seats", p.totalSeats);
        o.addProperty("pref_ac", p.prefAc);
        o.addProperty("pref_no_smoking", p.prefNoSmoking);
        o.addProperty("pref_women_only", p.prefWomenOnly);
        o.addProperty("odd_even_type", p.oddEvenType);
        o.addProperty("active", p.active);
        o.addProperty("amountMessage", p.amountMessage);
        o.addProperty("pool_owner_id", p.ownerId);
        o.add("owner", pooler(users.get(p.ownerId), false));
        List<User> members = new ArrayList<>();
        int male = 0;
        for (String id : p.memberIds) {
            User m = users.get(id);
            members.add(m);
            male += "male".equals(m.gender) ? 1 : 0;
        }
        o.add("member_poolers", poolers(members));
        o.addProperty("maleCount", male);
        o.addProperty("femaleCount", members.size() - male);
        o.addProperty("source_id", p.sourceId);
        o.addProperty("destination_id", p.destinationId);
        o.add("source", location(locations.get(p.sourceId)));
        o.add("destination", location(locations.get(p.destinationId)));
        o.add("pickup_point_ids", strings(p.pickupIds));
        o.add("pickup_points", locations(pickups(p)));
        o.addProperty("created_at", p.createdAt);
        o.addProperty("updated_at", p.updatedAt);
        return o;
    }

    JsonArray pools(Collection<PoolRec> list) {
        JsonArray a = new JsonArray();
        for (PoolRec p : list) {
            a.add(pool(p));
        }
        return a;
    }

    JsonObject request(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", r.id);
        o.addProperty("request_type", r.type);
        o.addProperty("request_status", r.status);
        o.add("request_sender", pooler(users.get(r.senderId), false));
        o.add("request_receiver", pooler(users.get(r.receiverId), false));
        o.addProperty("message", r.message);
        if (r.poolId != null) {
            o.add("pool", pool(pools.get(r.poolId)));
        }
        if (r.addressId != null) {
            o.add("address", location(locations.get(r.addressId)));
        }
        o.addProperty("created_at", r.createdAt);
        o.addProperty("updated_at", r.updatedAt);
        return o;
    }

    JsonArray requests(Collection<Req> list) {
        JsonArray a = new JsonArray();
        for (Req r : list) {
            a.add(request(r));
        }
        return a;
    }

    JsonObject note(Note n) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", n.id);
        o.addProperty("title", n.title);
        o.addProperty("message", n.message);
        o.addProperty("created_at", n.createdAt);
        o.addProperty("updated_at", n.createdAt);
        return o;
    }
}
