/* Stand-in for the app's backend: what every API area shares (the store, JSON helpers, the
 * error body the app's parser reads). */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

abstract class Api {

    static final Gson GSON = new Gson();

    final BackendServer server;
    final Store store;

    Api(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** {"status":false,"errors":[message]}: the error shape every parser of the app reads. */
    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        JsonArray errors = new JsonArray();
        errors.add(message);
        o.add("errors", errors);
        return o;
    }

    /** An error answered 400 with the error body, for works whose parser reads no status. */
    static final class Refusal {
        final JsonObject body;

        Refusal(String message) {
            body = error(message);
        }
    }

    /** A JSON object from name/value pairs; values become JSON as Gson writes them. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** A member of a JSON object as text; def when it is absent, not a string or number, or empty. */
    static String text(JsonObject o, String name, String def) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty() ? def : e.getAsString();
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** The page [offset, offset + limit) of a list; limit 0 or less means the rest. */
    static <T> java.util.List<T> page(java.util.List<T> list, long offset, long limit) {
        int from = (int) Math.min(Math.max(offset, 0), list.size());
        int to = limit <= 0 ? list.size() : (int) Math.min(list.size(), from + limit);
        return list.subList(from, to);
    }

    static boolean contains(String text, String query) {
        return text != null && text.toLowerCase().contains(query.toLowerCase());
    }
}
