/* Stand-in for the app's backend (its state): members, sessions, routes and stops, positions,
 * notes and uploads, activities, address book, and the address data that geocoding and zip
 * lookups search. Held in memory, seeded from seed.json. */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import standin.geocoding.GeocodingServer;

public final class Store {

    /** Where route changes go (the Pusher stand-in subscribes here); socketId is the sender's. */
    public interface EventSink {
        void publish(String channel, String event, JsonObject data, String socketId);
    }

    public static final class Member {
        public long id;
        public Long ownerId;
        public String email, password, firstName, lastName, phone, type = "PRIMARY_ACCOUNT";
        public boolean readOnly;
        /** The plan; only an account owner's counts, its team shares it. */
        public int accountTypeId = 30, maxRoutes = 10, maxStopsPerRoute = 10, maxSubUsers = 0;
        public String accountTypeAlias = "Mobile Free";
        public String apiKey;
        /** A guest device's own account (work 0 callers): no credentials. */
        public String deviceId;
    }

    public static final class Session {
        public String guid, id;
        public long memberId;
    }

    public static final class Note {
        public long noteId, tsAdded;
        public String activityType = "", contents = "", uploadId = "", uploadExtension = "", uploadType = "";
    }

    public static final class Stop {
        public long id;
        public String address, alias = "", priority = "", customFields = "{}";
        public double lat, lng;
        public boolean depot, visited, departed;
        public long time;
        public List<Note> notes = new ArrayList<>();
    }

    public static final class Route {
        public String id, problemId, name = "";
        public long memberId, created;
        public boolean rt, lockLast, optimized = true;
        public String travelMode = "Driving", optimize = "Distance", avoid = "", distanceUnit = "mi";
        public long routeDate, routeTime;
        public List<Stop> stops = new ArrayList<>();
        /** Seed only: seconds before start-up that the route was made. */
        long agoSec;
    }

    public static final class Position {
        public long memberId, ts;
        public String routeId;
        public double lat, lng, speed;
        long agoSec;
    }

    /** One known address: what geocoding (4) and the zip lookups (42/43) search. */
    public static final class Place {
        public String number, street, city, state, zip;
        public double lat, lng;

        public String name() {
            return number + " " + street + ", " + city + ", " + state + " " + zip;
        }
    }

    public static final class Upload {
        public String id, name, extension;
        public byte[] data;
    }

    /** The seed file's shape. */
    static final class Seed {
        List<Member> members = new ArrayList<>();
        List<Route> routes = new ArrayList<>();
        List<Position> positions = new ArrayList<>();
        List<Place> places = new ArrayList<>();
    }

    // ---- state; callers synchronize on the store ----

    public final Map<Long, Member> members = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<String, Route> routes = new LinkedHashMap<>();
    public final List<Position> positions = new ArrayList<>();
    public final List<Place> places = new ArrayList<>();
    public final Map<Long, JsonObject> contacts = new LinkedHashMap<>();
    public final List<JsonObject> activities = new ArrayList<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** The Drive stand-in's files (resource id to content), served at Drive's download paths. */
    public final Map<String, byte[]> driveFiles = new LinkedHashMap<>();
    /** Bulk geocoding jobs (work 46): optimization problem id to the address lines to geocode. */
    public final Map<String, List<String>> bulkJobs = new LinkedHashMap<>();
    /** Purchase notices (work 5) as received, each marked "accepted" true or false. */
    public final List<Map<String, String>> purchaseNotices = new ArrayList<>();

    // ---- test switches ----

    /** Sent as auto_logout_ts at sign-in: -1 none, else seconds after midnight. */
    public volatile int autoLogoutTs = -1;
    public volatile String geocodingService = "http://localhost:" + GeocodingServer.PORT;
    /** Sent as geofence_time_onsite_trigger_secs at sign-in: the stay that opens a stop's notes. */
    public volatile int geofenceOnsiteSecs = 60;
    public volatile EventSink eventSink;

    private final AtomicLong ids = new AtomicLong(5000);

    Store(Reader seedJson) {
        Seed seed = new Gson().fromJson(seedJson, Seed.class);
        long now = now();
        for (Member m : seed.members) {
            members.put(m.id, m);
        }
        for (Route r : seed.routes) {
            r.created = now - r.agoSec;
            r.problemId = r.problemId != null ? r.problemId : newId();
            routes.put(r.id, r);
        }
        for (Position p : seed.positions) {
            p.ts = now - p.agoSec;
            positions.add(p);
        }
        places.addAll(seed.places);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public long newNumber() {
        return ids.incrementAndGet();
    }

    // ---- members ----

    public Member memberByEmail(String email) {
        for (Member m : members.values()) {
            if (m.email != null && m.email.equalsIgnoreCase(email)) {
                return m;
            }
        }
        return null;
    }

    /** The account owner at the top of the member's tree. */
    public Member root(Member m) {
        while (m.ownerId != null && members.containsKey(m.ownerId)) {
            m = members.get(m.ownerId);
        }
        return m;
    }

    /** Depth below the account owner (owner 0). */
    public int level(Member m) {
        int level = 0;
        while (m.ownerId != null && members.containsKey(m.ownerId)) {
            m = members.get(m.ownerId);
            level++;
        }
        return level;
    }

    /** True when m is top or somewhere under it. */
    public boolean inTree(Member top, Member m) {
        for (Member x = m; x != null; x = x.ownerId == null ? null : members.get(x.ownerId)) {
            if (x.id == top.id) {
                return true;
            }
        }
        return false;
    }

    /** The member and everyone under them, in tree order: each member followed by their team. */
    public List<Member> tree(Member top) {
        List<Member> out = new ArrayList<>();
        out.add(top);
        for (Member m : members.values()) {
            if (m.ownerId != null && m.ownerId == top.id) {
                out.addAll(tree(m));
            }
        }
        return out;
    }

    public String channel(Member m) {
        return "updates-" + root(m).id;
    }

    public Session openSession(Member m) {
        Session s = new Session();
        s.guid = UUID.randomUUID().toString();
        s.id = newId();
        s.memberId = m.id;
        sessions.put(s.guid, s);
        return s;
    }

    /** The guest account of a device that uses the app without signing in. */
    public Member guest(String deviceId) {
        for (Member m : members.values()) {
            if (deviceId.equals(m.deviceId)) {
                return m;
            }
        }
        Member m = new Member();
        m.id = newNumber();
        m.deviceId = deviceId;
        m.firstName = "Guest";
        m.lastName = "";
        m.apiKey = UUID.randomUUID().toString();
        members.put(m.id, m);
        return m;
    }

    /** Routes the account made since the first of this month. */
    public int routesPlannedThisMonth(Member m) {
        long first = TeamApi.since("thismonth");
        Member root = root(m);
        int n = 0;
        for (Route r : routes.values()) {
            Member owner = members.get(r.memberId);
            if (owner != null && root(owner).id == root.id && r.created >= first) {
                n++;
            }
        }
        return n;
    }

    // ---- events and the activity feed ----

    public void publish(Member actor, String event, JsonObject data, String socketId) {
        EventSink sink = eventSink;
        if (sink != null) {
            sink.publish(channel(actor), event, data, socketId);
        }
    }

    /** Records an activity on a route (or none) and announces the route change. */
    public JsonObject activity(Member actor, String type, String routeId, Long destinationId, String message) {
        JsonObject a = new JsonObject();
        a.addProperty("activity_id", newId());
        a.addProperty("activity_type", type);
        a.addProperty("activity_timestamp", now());
        a.addProperty("activity_message", message);
        a.addProperty("route_id", routeId);
        if (destinationId != null) {
            a.addProperty("route_destination_id", String.valueOf(destinationId));
        }
        JsonObject member = new JsonObject();
        member.addProperty("member_id", String.valueOf(actor.id));
        member.addProperty("member_first_name", actor.firstName);
        member.addProperty("member_last_name", actor.lastName);
        a.add("member", member);
        activities.add(a);
        return a;
    }

    // ---- geometry ----

    public static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
