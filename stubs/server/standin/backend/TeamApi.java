/* Stand-in for the app's backend, team area: positions sent by devices (9), the member tree
 * (52), adding, editing, removing and moving sub-users (53-56) and a member's track for a
 * period (57). A member sees and changes only their own subtree. */
package standin.backend;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class TeamApi extends Api {

    /** The member types a sub-user may have. */
    static final List<String> SUB_USER_TYPES = Arrays.asList("SUB_ACCOUNT_ADMIN", "SUB_ACCOUNT_DRIVER",
            "SUB_ACCOUNT_DISPATCHER", "SUB_ACCOUNT_PLANNER", "SUB_ACCOUNT_REGIONAL_MANAGER",
            "SUB_ACCOUNT_VENDOR", "SUB_ACCOUNT_CUSTOMER_SERVICE", "SUB_ACCOUNT_ANALYST");
    /** The member types that manage a team. */
    static final List<String> MANAGERS = Arrays.asList("PRIMARY_ACCOUNT", "SUB_ACCOUNT_ADMIN",
            "SUB_ACCOUNT_DISPATCHER", "SUB_ACCOUNT_REGIONAL_MANAGER");

    TeamApi(BackendServer server, Store store) {
        super(server, store);
        server.on("POST", "url_current_location", this::position);
        server.on("GET", "url_get_users", this::list);
        server.on("POST", "url_add_new_sub_user", this::add);
        server.on("PUT", "url_edit_user", this::edit);
        server.on("DELETE", "url_remove_user", this::remove);
        server.on("PUT", "url_move_sub_user", this::move);
        server.on("GET", "url_last_known_location", this::track);
    }

    Object position(Request r) {
        Store.Position p = new Store.Position();
        p.memberId = r.caller.id;
        p.routeId = r.param("route_id");
        p.lat = r.doubleParam("lat", 0);
        p.lng = r.doubleParam("lng", 0);
        p.speed = r.doubleParam("speed", 0);
        p.ts = deviceTime(r.param("timestamp"));
        store.positions.add(p);
        return obj("status", true);
    }

    /** The device's fix time ("yyyy-MM-dd'T'hh:mm:ss-a", local time), or now when unreadable. */
    static long deviceTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss-a", Locale.US).parse(text).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            return Store.now();
        }
    }

    Object list(Request r) {
        List<JsonObject> results = new ArrayList<>();
        int top = store.level(r.caller);
        for (Store.Member m : store.tree(r.caller)) {
            JsonObject u = user(m);
            u.addProperty("level", store.level(m) - top);
            List<Store.Position> track = positions(m, 0);
            if (!track.isEmpty()) {
                u.add("last_position", location(track.get(track.size() - 1)));
            }
            results.add(u);
        }
        return obj("results", array(results));
    }

    static JsonObject user(Store.Member m) {
        return obj("member_id", String.valueOf(m.id),
                "member_first_name", m.firstName, "member_last_name", m.lastName,
                "member_email", m.email, "member_phone", m.phone, "member_type", m.type,
                "READONLY_USER", String.valueOf(m.readOnly),
                "OWNER_MEMBER_ID", m.ownerId == null ? null : String.valueOf(m.ownerId));
    }

    static JsonObject location(Store.Position p) {
        return obj("lat", p.lat, "lng", p.lng, "timestamp", p.ts, "speed", p.speed, "route_id", p.routeId);
    }

    Object add(Request r) {
        if (!MANAGERS.contains(r.caller.type) || r.caller.readOnly) {
            return error("You are not allowed to add team members");
        }
        Store.Member account = store.root(r.caller);
        if (store.tree(account).size() > account.maxSubUsers) {
            return error("The team has reached its plan's size");
        }
        String email = r.jsonString("member_email");
        if (email == null || !email.contains("@")) {
            return error("The e-mail address is not valid");
        }
        if (store.memberByEmail(email) != null) {
            return error("A member with this e-mail already exists");
        }
        if (r.jsonString("password") == null) {
            return error("A password is required");
        }
        Store.Member m = new Store.Member();
        m.id = store.newNumber();
        m.email = email;
        m.password = r.jsonString("password");
        m.apiKey = UUID.randomUUID().toString().replace("-", "");
        m.ownerId = r.caller.id;
        String owner = r.jsonString("OWNER_MEMBER_ID");
        if (owner != null) {
            Store.Member o = store.members.get(Long.parseLong(owner));
            if (o == null || !store.inTree(r.caller, o)) {
                return error("The owner is not in your team");
            }
            m.ownerId = o.id;
        }
        String failure = apply(r, m);
        if (failure != null) {
            return error(failure);
        }
        store.members.put(m.id, m);
        store.activity(r.caller, "member-created", null, null, m.firstName + " " + m.lastName + " joined the team");
        return user(m);
    }

    Object edit(Request r) {
        Store.Member m = subordinate(r, r.jsonString("member_id"), true);
        if (m == null) {
            return error("No such member in your team");
        }
        String failure = apply(r, m);
        if (failure != null) {
            return error(failure);
        }
        if (r.jsonString("password") != null) {
            m.password = r.jsonString("password");
        }
        store.activity(r.caller, "member-modified", null, null, m.firstName + " " + m.lastName + " was changed");
        return user(m);
    }

    /** Copies the form's names, phone, role and read-only flag; returns a failure or null. */
    private String apply(Request r, Store.Member m) {
        String type = r.jsonString("member_type");
        if (m.id != r.caller.id && !SUB_USER_TYPES.contains(type)) {
            return "Unknown member type";
        }
        if (r.jsonString("member_first_name") == null || r.jsonString("member_last_name") == null) {
            return "First and last name are required";
        }
        m.firstName = r.jsonString("member_first_name");
        m.lastName = r.jsonString("member_last_name");
        m.phone = r.jsonString("member_phone");
        if (m.id != r.caller.id) {
            m.type = type;
            m.readOnly = "true".equalsIgnoreCase(r.jsonString("READONLY_USER"));
        }
        return null;
    }

    /** A member in the caller's subtree (the caller too when allowed), or null. */
    private Store.Member subordinate(Request r, String id, boolean selfAllowed) {
        try {
            Store.Member m = store.members.get(Long.parseLong(id));
            boolean ok = m != null && store.inTree(r.caller, m) && (selfAllowed || m.id != r.caller.id)
                    && (m.id == r.caller.id || MANAGERS.contains(r.caller.type) && !r.caller.readOnly);
            return ok ? m : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    Object remove(Request r) {
        Store.Member m = subordinate(r, r.param("team_member_id"), false);
        if (m == null) {
            return error("No such member in your team");
        }
        for (Store.Member sub : store.members.values()) {
            if (sub.ownerId != null && sub.ownerId == m.id) {
                sub.ownerId = m.ownerId;
            }
        }
        store.members.remove(m.id);
        store.sessions.values().removeIf(s -> s.memberId == m.id);
        store.activity(r.caller, "member-deleted", null, null, m.firstName + " " + m.lastName + " left the team");
        return obj("status", true);
    }

    Object move(Request r) {
        Store.Member m = subordinate(r, r.param("team_member_id"), false);
        Store.Member owner = subordinate(r, r.param("owner_member_id"), true);
        if (m == null || owner == null) {
            return error("No such member in your team");
        }
        if (store.inTree(m, owner)) {
            return error("A member cannot move under their own team");
        }
        m.ownerId = owner.id;
        return obj("status", true);
    }

    Object track(Request r) {
        Store.Member m = subordinate(r, r.param("team_member_id"), true);
        if (m == null) {
            return error("No such member in your team");
        }
        String period = r.param("period", "lastknown");
        List<Store.Position> track = positions(m, since(period));
        if (period.equals("yesterday")) {
            long midnight = startOfDay(0);
            track.removeIf(p -> p.ts >= midnight);
        } else if (period.equals("lastknown") && track.size() > 1) {
            track = track.subList(track.size() - 1, track.size());
        }
        List<JsonObject> data = new ArrayList<>();
        for (Store.Position p : track) {
            data.add(location(p));
        }
        return obj("data", array(data));
    }

    /** The member's positions since a time, oldest first. */
    private List<Store.Position> positions(Store.Member m, long since) {
        List<Store.Position> out = new ArrayList<>();
        for (Store.Position p : store.positions) {
            if (p.memberId == m.id && p.ts >= since) {
                out.add(p);
            }
        }
        out.sort((a, b) -> Long.compare(a.ts, b.ts));
        return out;
    }

    /** Start of a tracking period: today, yesterday, thismonth, Ndays; all others from the start. */
    static long since(String period) {
        switch (period) {
            case "today":
                return startOfDay(0);
            case "yesterday":
                return startOfDay(1);
            case "thismonth":
                return LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            default:
                if (period.endsWith("days")) {
                    return Store.now() - 86400L * Long.parseLong(period.substring(0, period.length() - 4));
                }
                return 0;
        }
    }

    private static long startOfDay(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }
}
