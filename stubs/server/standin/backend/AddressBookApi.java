/* Stand-in for the app's backend, address book area: list (21), add (22), edit (23) and delete
 * (24) contacts, stored under the keys the app's AddressBookContact reads. */
package standin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;

final class AddressBookApi extends Api {

    AddressBookApi(BackendServer server, Store store) {
        super(server, store);
        server.on("GET", "url_get_address_book_contacts", this::list);
        server.on("POST", "url_add_address_book_contact", this::add);
        server.on("PUT", "url_edit_address_book_contact", this::edit);
        server.on("DELETE", "url_delete_address_book_contact", this::delete);
    }

    Object list(Request r) {
        ArrayList<JsonObject> contacts = new ArrayList<>(store.contacts.values());
        return obj("results", array(page(contacts, r.longParam("offset", 0), r.longParam("limit", 0))),
                "total", contacts.size());
    }

    Object add(Request r) {
        if (r.json == null || r.jsonString("address_1") == null || r.jsonString("address_1").trim().isEmpty()) {
            return error("The contact needs an address");
        }
        JsonObject contact = r.json.deepCopy();
        contact.remove("tableId");
        long id = store.newNumber();
        contact.addProperty("address_id", id);
        store.contacts.put(id, contact);
        return contact;
    }

    Object edit(Request r) {
        long id = r.json == null || !r.json.has("address_id") ? 0 : r.json.get("address_id").getAsLong();
        JsonObject contact = store.contacts.get(id);
        if (contact == null) {
            return error("Contact not found");
        }
        for (String key : r.json.keySet()) {
            if (!key.equals("tableId")) {
                contact.add(key, r.json.get(key));
            }
        }
        return contact;
    }

    Object delete(Request r) {
        int removed = 0;
        for (String id : r.param("address_ids", "").split(",")) {
            try {
                removed += store.contacts.remove(Long.parseLong(id.trim())) != null ? 1 : 0;
            } catch (NumberFormatException e) {
                // not a contact id
            }
        }
        return removed > 0 ? obj("status", true) : error("Contact not found");
    }
}
