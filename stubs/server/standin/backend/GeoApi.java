/* Stand-in for the app's backend, geocoding area: address search over the seed's address data
 * (4) and the street lookups by zip code and house number (42, 43) built from the same data. */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class GeoApi extends Api {

    static final int MAX_MATCHES = 10;

    GeoApi(BackendServer server, Store store) {
        super(server, store);
        server.on("GET", "url_geocoder", this::geocode);
        server.on("GET", "url_find_addresses_by_zip_code", this::streets);
        server.on("GET", "url_find_addresses_by_zip_code_and_house_number", this::streets);
    }

    /** Places whose words start with every word of the query, best (fewest extra words) first. */
    static List<Store.Place> search(Store store, String query) {
        List<Store.Place> found = new ArrayList<>();
        String[] words = query == null ? new String[0] : query.toLowerCase().split("[^\\p{Alnum}]+");
        if (String.join("", words).isEmpty()) {
            return found;
        }
        for (Store.Place p : store.places) {
            String[] name = p.name().toLowerCase().split("[^\\p{Alnum}]+");
            boolean all = true;
            for (String w : words) {
                boolean any = w.isEmpty();
                for (String n : name) {
                    any |= n.startsWith(w);
                }
                all &= any;
            }
            if (all) {
                found.add(p);
            }
        }
        return found.size() > MAX_MATCHES ? found.subList(0, MAX_MATCHES) : found;
    }

    Object geocode(Request r) {
        JsonArray out = new JsonArray();
        for (Store.Place p : search(store, r.param("address"))) {
            JsonObject point = obj("lat", p.lat, "lng", p.lng);
            out.add(obj("name", p.name(), "coordinates", point, "curbside_coordinates", point));
        }
        return out;
    }

    /** The streets of a zip code with their house number ranges; with a number, those holding it. */
    Object streets(Request r) {
        String zip = r.param("zipcode", "");
        Map<String, long[]> ranges = new TreeMap<>();
        for (Store.Place p : store.places) {
            if (p.zip.equals(zip)) {
                long n = Long.parseLong(p.number.replaceAll("\\D", "0"));
                long[] range = ranges.computeIfAbsent(p.street, s -> new long[] {n, n});
                range[0] = Math.min(range[0], n);
                range[1] = Math.max(range[1], n);
            }
        }
        long house = r.longParam("housenumber", -1);
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, long[]> e : ranges.entrySet()) {
            long[] range = e.getValue();
            if (house < 0 || range[0] <= house && house <= range[1]) {
                out.add(obj("id", zip + "-" + (out.size() + 1), "zipcode", zip,
                        "address_primary_low_no", String.valueOf(range[0]),
                        "address_primary_high_no", String.valueOf(range[1]), "street_name", e.getKey()));
            }
        }
        return array(page(out, r.longParam("offset", 0), r.longParam("limit", 0)));
    }
}
