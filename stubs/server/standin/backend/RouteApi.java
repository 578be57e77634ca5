/* Stand-in for the app's backend, route area: planning and re-planning by nearest neighbour
 * from the depot with haversine distances (11, 16), fetching with straight-line directions
 * for the travel mode (6, 8, 13, 64), paged and searched lists (12, 38), stops added, removed,
 * moved, edited and marked (17, 19, 30, 35, 49, 18, 39), rename (34), start time (40),
 * delete (20), duplicate (48) and assignment (58). Each change is announced on the account's
 * update channel and written to the route's activity feed. */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class RouteApi extends Api {

    /** Travel speeds in km/h. */
    static final double DRIVING_KMH = 40, WALKING_KMH = 5;
    static final double MI_PER_KM = 0.621371;

    RouteApi(BackendServer server, Store store) {
        super(server, store);
        server.on("GET", "url_route_v4", this::get);
        server.on("PUT", "url_route_v4", this::put);
        server.on("DELETE", "url_route_v4", this::delete);
        server.on("POST", "url_optimization_problem", this::plan);
        server.on("PUT", "url_optimization_problem", this::replan);
        server.on("DELETE", "url_address_v4", this::deleteStop);
        server.on("PUT", "url_move_address", this::moveStop);
        server.on("PUT", "url_edit_address", this::editStop);
        server.on("PUT", "url_mark_address_visited", r -> mark(r, true));
        server.on("PUT", "url_departed_address", r -> mark(r, false));
        server.on("PUT", "url_rename_route", this::rename);
        server.on("PUT", "url_edit_route_start_end_time", this::startTime);
        server.on("POST", "url_duplicate_route", this::duplicate);
        server.on("PUT", "url_assign_user_to_route", this::assign);
    }

    // ---- lookups ----

    /** A route the caller may see: one of their own or of a member under them. */
    Store.Route visible(Request r, String routeId) {
        Store.Route route = routeId == null ? null : store.routes.get(routeId);
        Store.Member owner = route == null ? null : store.members.get(route.memberId);
        return owner != null && store.inTree(r.caller, owner) ? route : null;
    }

    static Store.Stop stop(Store.Route route, long id) {
        for (Store.Stop s : route.stops) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** Announces a change of a route and records it in the route's feed. */
    private void changed(Request r, Store.Route route, String event, String message, Long stopId, Object... extra) {
        store.activity(r.caller, event, route.id, stopId, message);
        JsonObject data = obj(extra);
        data.addProperty("route_id", route.id);
        data.addProperty("user_info", r.caller.firstName + " " + r.caller.lastName + ": " + message);
        store.publish(r.caller, event, data, r.param("socket_id"));
    }

    // ---- fetch and list ----

    Object get(Request r) {
        if (r.param("route_id") == null) {
            return list(r);
        }
        Store.Route route = visible(r, r.param("route_id"));
        if (route == null) {
            return error("Route not found");
        }
        return routeJson(route, r.param("directions") != null, r.param("travel_mode", route.travelMode));
    }

    private Object list(Request r) {
        String query = r.param("query");
        List<Store.Route> found = new ArrayList<>();
        for (Store.Route route : store.routes.values()) {
            if (visible(r, route.id) != null && (query == null || matches(route, query))) {
                found.add(route);
            }
        }
        found.sort((a, b) -> Long.compare(b.created, a.created));
        JsonArray out = new JsonArray();
        for (Store.Route route : page(found, r.longParam("offset", 0), r.longParam("limit", 0))) {
            out.add(routeJson(route, false, route.travelMode));
        }
        return out;
    }

    private static boolean matches(Store.Route route, String query) {
        if (contains(route.name, query)) {
            return true;
        }
        for (Store.Stop s : route.stops) {
            if (contains(s.address, query) || contains(s.alias, query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A route as the app reads it. With full set (one route fetched: 6, 8, 13, 30) it carries
     * directions for the travel mode, and a round trip repeats the depot at the end. Distances are
     * in miles, whatever the route's unit: the app converts them for display.
     */
    JsonObject routeJson(Store.Route route, boolean full, String travelMode) {
        double kmh = "Walking".equalsIgnoreCase(travelMode) ? WALKING_KMH : DRIVING_KMH;
        List<Store.Stop> seq = new ArrayList<>(route.stops);
        if (route.rt && !seq.isEmpty()) {
            seq.add(seq.get(0));
        }
        long clock = route.routeDate > 0 ? route.routeDate + route.routeTime : route.created;
        double distance = 0;
        long seconds = 0;
        JsonArray addresses = new JsonArray();
        JsonArray path = new JsonArray();
        JsonArray directions = new JsonArray();
        int shown = full ? seq.size() : route.stops.size();
        for (int i = 0; i < seq.size(); i++) {
            Store.Stop s = seq.get(i);
            Store.Stop next = i + 1 < seq.size() ? seq.get(i + 1) : null;
            double legKm = next == null ? 0 : Store.haversineKm(s.lat, s.lng, next.lat, next.lng);
            double leg = legKm * MI_PER_KM;
            long legSeconds = Math.round(legKm / kmh * 3600);
            if (i < shown) {
                JsonObject a = stopJson(route, s, i);
                a.addProperty("distance_to_next_destination", leg);
                a.addProperty("drive_time_to_next_destination", legSeconds);
                a.add("manifest", obj("projected_arrival_time_ts", clock, "estimated_arrival_time_ts", clock,
                        "projected_departure_time_ts", clock + s.time));
                addresses.add(a);
            }
            path.add(obj("lat", s.lat, "lng", s.lng));
            if (next != null) {
                directions.add(obj("location", obj("name", next.address, "time", legSeconds, "segment_distance", leg),
                        "steps", array(List.of(
                                obj("direction", "Head " + compass(s, next) + " toward " + next.address,
                                        "distance", leg, "maneuverType", "Depart"),
                                obj("direction", "Arrive at " + next.address, "distance", 0,
                                        "maneuverType", "Arrive")))));
            }
            clock += s.time + legSeconds;
            distance += leg;
            seconds += legSeconds + (next == null ? 0 : s.time);
        }
        Store.Member owner = store.members.get(route.memberId);
        JsonObject json = obj("route_id", route.id, "optimization_problem_id", route.problemId,
                "member_id", route.memberId,
                "member_email", owner == null ? null : owner.email,
                "member_first_name", owner == null ? null : owner.firstName,
                "member_last_name", owner == null ? null : owner.lastName,
                "created_timestamp", route.created,
                "trip_distance", distance, "route_duration_sec", seconds, "route_revenue", 0,
                "geofence_polygon_type", "circle", "geofence_polygon_size", 100,
                "parameters", obj("route_name", route.name, "rt", route.rt, "lock_last", route.lockLast,
                        "optimize", route.optimize, "avoid", route.avoid, "distance_unit", route.distanceUnit,
                        "travel_mode", travelMode, "algorithm_type", route.optimized ? 1 : 100,
                        "disable_optimization", !route.optimized, "route_date", route.routeDate,
                        "route_time", route.routeTime, "member_id", String.valueOf(route.memberId)),
                "addresses", addresses, "path", path);
        if (full) {
            json.add("directions", directions);
        }
        return json;
    }

    private JsonObject stopJson(Store.Route route, Store.Stop s, int sequence) {
        List<JsonObject> notes = new ArrayList<>();
        for (Store.Note n : s.notes) {
            notes.add(NotesApi.noteJson(server, n));
        }
        return obj("route_destination_id", s.id, "route_id", route.id,
                "optimization_problem_id", route.problemId, "member_id", String.valueOf(route.memberId),
                "address", s.address, "alias", s.alias, "lat", s.lat, "lng", s.lng,
                "curbside_lat", s.lat, "curbside_lng", s.lng, "is_depot", s.depot, "sequence_no", sequence,
                "is_visited", s.visited, "is_departed", s.departed, "priority", s.priority, "time", s.time,
                "custom_fields_str_json", s.customFields, "destination_note_count", s.notes.size(),
                "notes", array(notes));
    }

    private static String compass(Store.Stop from, Store.Stop to) {
        double y = Math.sin(Math.toRadians(to.lng - from.lng)) * Math.cos(Math.toRadians(to.lat));
        double x = Math.cos(Math.toRadians(from.lat)) * Math.sin(Math.toRadians(to.lat))
                - Math.sin(Math.toRadians(from.lat)) * Math.cos(Math.toRadians(to.lat))
                * Math.cos(Math.toRadians(to.lng - from.lng));
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        String[] names = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
        return names[(int) Math.round(bearing / 45) % 8];
    }

    // ---- planning ----

    /** Orders the stops by nearest neighbour from the depot; a locked last stop stays last. */
    static void optimize(Store.Route route) {
        if (!route.optimized || route.stops.size() < 3) {
            return;
        }
        List<Store.Stop> rest = new ArrayList<>(route.stops);
        Store.Stop depot = rest.get(0);
        for (Store.Stop s : rest) {
            if (s.depot) {
                depot = s;
                break;
            }
        }
        rest.remove(depot);
        Store.Stop last = route.lockLast ? rest.remove(rest.size() - 1) : null;
        List<Store.Stop> order = new ArrayList<>();
        order.add(depot);
        Store.Stop at = depot;
        while (!rest.isEmpty()) {
            Store.Stop nearest = rest.get(0);
            for (Store.Stop s : rest) {
                if (Store.haversineKm(at.lat, at.lng, s.lat, s.lng) < Store.haversineKm(at.lat, at.lng, nearest.lat, nearest.lng)) {
                    nearest = s;
                }
            }
            rest.remove(nearest);
            order.add(nearest);
            at = nearest;
        }
        if (last != null) {
            order.add(last);
        }
        route.stops = order;
    }

    /** Work 11: a new route from the sent addresses and parameters. */
    Object plan(Request r) {
        Store.Route route = new Store.Route();
        route.id = store.newId();
        route.problemId = store.newId();
        route.memberId = r.caller.id;
        route.created = Store.now();
        String failure = fill(route, r.json);
        if (failure != null) {
            return error(failure);
        }
        optimize(route);
        store.routes.put(route.id, route);
        changed(r, route, "route-optimized", "planned " + route.name, null, "optimization_problem_id", route.problemId);
        return obj("optimization_problem_id", route.problemId, "state", 4, "user_errors", new JsonArray(),
                "routes", array(List.of(routeJson(route, false, route.travelMode))));
    }

    /** Work 16: the route's stops and parameters replaced by the sent ones, planned again. */
    Object replan(Request r) {
        Store.Route route = visible(r, r.jsonString("route_id"));
        if (route == null) {
            return error("Route not found");
        }
        String failure = fill(route, r.json);
        if (failure != null) {
            return error(failure);
        }
        optimize(route);
        changed(r, route, "route-optimized", "re-planned " + route.name, null, "optimization_problem_id", route.problemId);
        return routeJson(route, false, route.travelMode);
    }

    /** Reads an optimization problem body into the route; returns a failure or null. */
    private String fill(Store.Route route, JsonObject body) {
        if (body == null || !body.has("addresses") || body.getAsJsonArray("addresses").size() == 0) {
            return "A route needs at least one address";
        }
        JsonObject p = body.has("parameters") ? body.getAsJsonObject("parameters") : new JsonObject();
        route.name = text(p, "route_name", route.name);
        route.rt = flag(p, "rt", route.rt);
        route.lockLast = flag(p, "lock_last", route.lockLast);
        route.optimize = text(p, "optimize", route.optimize);
        route.avoid = text(p, "avoid", route.avoid);
        route.distanceUnit = text(p, "distance_unit", route.distanceUnit);
        route.travelMode = text(p, "travel_mode", route.travelMode);
        route.optimized = !"100".equals(text(p, "algorithm_type", "1")) && !flag(p, "disable_optimization", false);
        route.routeDate = (long) Double.parseDouble(text(p, "route_date", String.valueOf(route.routeDate)));
        route.routeTime = (long) Double.parseDouble(text(p, "route_time", String.valueOf(route.routeTime)));
        List<Store.Stop> stops = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("addresses")) {
            JsonObject a = e.getAsJsonObject();
            long id = (long) Double.parseDouble(text(a, "route_destination_id", "0"));
            Store.Stop s = id > 0 && stop(route, id) != null ? stop(route, id) : new Store.Stop();
            s.id = s.id > 0 ? s.id : store.newNumber();
            s.address = text(a, "address", "");
            s.alias = text(a, "alias", "");
            s.priority = text(a, "priority", "");
            s.lat = Double.parseDouble(text(a, "lat", "0"));
            s.lng = Double.parseDouble(text(a, "lng", "0"));
            s.depot = flag(a, "is_depot", false);
            stops.add(s);
        }
        route.stops = stops;
        return null;
    }

    private static boolean flag(JsonObject o, String name, boolean def) {
        String v = text(o, name, null);
        return v == null ? def : v.equalsIgnoreCase("true") || v.equals("1");
    }

    // ---- route changes ----

    /** PUT on the route: add addresses (17), or recompute directions with new settings (64). */
    Object put(Request r) {
        Store.Route route = visible(r, r.param("route_id"));
        if (route == null) {
            return error("Route not found");
        }
        if (r.param("recompute_directions") != null) {
            route.travelMode = r.param("travel_mode", route.travelMode);
            route.distanceUnit = r.param("distance_unit", route.distanceUnit);
            route.optimize = r.param("optimize", route.optimize);
            route.avoid = r.param("avoid", "");
            route.lockLast = "1".equals(r.param("lock_last"));
            changed(r, route, "recomputed-directions", "recomputed the directions of " + route.name, null,
                    "reoptimize", false);
            return routeJson(route, false, route.travelMode);
        }
        if (r.json == null || !r.json.has("addresses")) {
            return error("No addresses to add");
        }
        for (JsonElement e : r.json.getAsJsonArray("addresses")) {
            JsonObject a = e.getAsJsonObject();
            Store.Stop s = new Store.Stop();
            s.id = store.newNumber();
            s.address = text(a, "address", "");
            s.alias = text(a, "alias", "");
            s.lat = Double.parseDouble(text(a, "lat", "0"));
            s.lng = Double.parseDouble(text(a, "lng", "0"));
            route.stops.add(s);
            changed(r, route, "insert-destination", "added " + s.address, s.id);
        }
        return routeJson(route, false, route.travelMode);
    }

    Object delete(Request r) {
        Store.Route route = visible(r, r.param("route_id"));
        if (route == null) {
            return error("Route not found");
        }
        store.routes.remove(route.id);
        changed(r, route, "route-delete", "deleted " + route.name, null);
        return obj("deleted", true, "route_id", route.id);
    }

    Object deleteStop(Request r) {
        Store.Route route = visible(r, r.param("route_id"));
        Store.Stop s = route == null ? null : stop(route, r.longParam("route_destination_id", 0));
        if (s == null) {
            return error("Stop not found");
        }
        route.stops.remove(s);
        changed(r, route, "delete-destination", "removed " + s.address, s.id);
        return obj("deleted", true);
    }

    /** Work 30: the stop goes to the position of the other one; replies the full route. */
    Object moveStop(Request r) {
        Store.Route route = visible(r, r.param("route_id"));
        Store.Stop from = route == null ? null : stop(route, r.longParam("route_destination_id", 0));
        Store.Stop to = route == null ? null : stop(route, r.longParam("to_route_destination_id", 0));
        if (from == null || to == null) {
            return error("Stop not found");
        }
        int target = route.stops.indexOf(to);
        route.stops.remove(from);
        route.stops.add(target, from);
        changed(r, route, "move-destination", "moved " + from.address, from.id,
                "from_route_id", route.id, "to_route_id", route.id);
        return routeJson(route, true, r.param("travel_mode", route.travelMode));
    }

    /** Works 35 (address fields) and 49 (custom_fields) share this URL. */
    Object editStop(Request r) {
        Store.Route route = visible(r, r.param("route_id"));
        Store.Stop s = route == null ? null : stop(route, r.longParam("route_destination_id", 0));
        if (s == null || r.json == null) {
            return error("Stop not found");
        }
        if (r.json.has("custom_fields")) {
            s.customFields = r.json.get("custom_fields").toString();
            changed(r, route, "update-destinations", "changed the data of " + s.address, s.id);
        } else {
            s.address = text(r.json, "address", s.address);
            s.alias = text(r.json, "alias", s.alias);
            s.priority = text(r.json, "priority", s.priority);
            s.lat = Double.parseDouble(text(r.json, "lat", String.valueOf(s.lat)));
            s.lng = Double.parseDouble(text(r.json, "lng", String.valueOf(s.lng)));
            s.time = (long) Double.parseDouble(text(r.json, "destination_time", String.valueOf(s.time)));
            changed(r, route, "route-update", "edited " + s.address, s.id, "reoptimize", false);
        }
        return stopJson(route, s, route.stops.indexOf(s));
    }

    Object mark(Request r, boolean visited) {
        Store.Route route = visible(r, r.param("route_id"));
        Store.Stop s = route == null ? null : stop(route, r.longParam("route_destination_id", 0));
        if (s == null) {
            return error("Stop not found");
        }
        boolean on = "1".equals(r.param(visited ? "is_visited" : "is_departed"));
        if (visited) {
            s.visited = on;
        } else {
            s.departed = on;
        }
        changed(r, route, visited ? "mark-destination-visited" : "mark-destination-departed",
                (on ? "marked " : "unmarked ") + s.address + (visited ? " visited" : " departed"), s.id,
                "address_id", s.id);
        return obj("status", true);
    }

    Object rename(Request r) {
        Store.Route route = visible(r, r.param("route_id"));
        if (route == null || r.param("route_name") == null) {
            return error("Route not found");
        }
        route.name = r.param("route_name");
        changed(r, route, "route-update", "renamed the route to " + route.name, null, "reoptimize", false);
        return obj("status", true);
    }

    Object startTime(Request r) {
        Store.Route route = visible(r, r.param("route_id"));
        if (route == null) {
            return error("Route not found");
        }
        route.routeDate = r.longParam("route_date", route.routeDate);
        route.routeTime = r.longParam("route_time", route.routeTime);
        changed(r, route, "route-update", "changed the start time of " + route.name, null, "reoptimize", false);
        return obj("status", true);
    }

    Object duplicate(Request r) {
        Store.Route original = visible(r, r.param("route_id"));
        if (original == null) {
            return obj("success", false);
        }
        Store.Route copy = GSON.fromJson(GSON.toJson(original), Store.Route.class);
        copy.id = store.newId();
        copy.problemId = store.newId();
        copy.memberId = r.caller.id;
        copy.created = Store.now();
        copy.name = original.name + " (copy)";
        for (Store.Stop s : copy.stops) {
            s.id = store.newNumber();
            s.visited = false;
            s.departed = false;
            s.notes.clear();
        }
        store.routes.put(copy.id, copy);
        changed(r, copy, "route-optimized", "duplicated " + original.name, null, "optimization_problem_id", copy.problemId);
        return obj("success", true, "optimization_problem_id", copy.problemId);
    }

    Object assign(Request r) {
        Store.Route route = visible(r, r.param("route_id"));
        Store.Member target = null;
        try {
            target = store.members.get(Long.parseLong(r.param("team_member_id", "")));
        } catch (NumberFormatException e) {
            // stays null
        }
        if (route == null || target == null || !store.inTree(store.root(r.caller), target)) {
            return error("Route or member not found");
        }
        Store.Member old = store.members.get(route.memberId);
        route.memberId = target.id;
        changed(r, route, "route-owner-changed", "assigned " + route.name + " to " + target.firstName, null,
                "route_name", route.name, "old_member_email", old == null ? null : old.email,
                "new_member_email", target.email);
        return obj("status", true);
    }
}
