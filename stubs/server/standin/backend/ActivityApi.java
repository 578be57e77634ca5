/* Stand-in for the app's backend, activity feed area: a route's feed, newest first, paged and
 * searched (47), and members' own messages (50), which also go out as insert-activity events. */
package standin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ActivityApi extends Api {

    ActivityApi(BackendServer server, Store store) {
        super(server, store);
        server.on("GET", "url_activity_stream", this::list);
        server.on("POST", "url_add_custom_activity", this::add);
    }

    Object list(Request r) {
        String routeId = r.param("route_id");
        String query = r.param("query");
        List<JsonObject> found = new ArrayList<>();
        // Walks the store's activities from the last to the first, so results come in the reverse
        // of store order.
        for (int i = store.activities.size() - 1; i >= 0; i--) {
            JsonObject a = store.activities.get(i);
            // A missing or JSON-null route_id reads as null, so such an activity matches only when
            // the request gives no route_id.
            String route = a.has("route_id") && !a.get("route_id").isJsonNull() ? a.get("route_id").getAsString() : null;
            Store.Member author = store.members.get(a.getAsJsonObject("member").get("member_id").getAsLong());
            // Keeps only activities whose author shares the caller's root account; an author id
            // absent from members gives null and drops the activity.
            boolean sameAccount = author != null && store.root(author).id == store.root(r.caller).id;
            if (sameAccount && (routeId == null || routeId.equals(route))
                    && (query == null || contains(a.get("activity_message").getAsString(), query))) {
                found.add(a);
            }
        }
        // total counts every match before paging; for example, 12 matches with offset 10 and limit
        // 5 give 2 results and total 12. Absent parameters default to 0, which returns the whole
        // list.
        return obj("results", array(page(found, r.longParam("offset", 0), r.longParam("limit", 0))),
                "total", found.size());
    }

    Object add(Request r) {
        String message = r.jsonString("activity_message");
        if (message == null) {
            return error("The message is empty");
        }
        // Without an activity_type the message is stored as user_message.
        String type = r.jsonString("activity_type") == null ? "user_message" : r.jsonString("activity_type");
        JsonObject a = store.activity(r.caller, type, r.jsonString("route_id"), null, message);
        // The new activity also goes out as an insert-activity event, passed the request's
        // socket_id.
        store.publish(r.caller, "insert-activity", a, r.param("socket_id"));
        return obj("status", true, "activity_id", a.get("activity_id"));
    }
}
