/* Stand-in for the app's backend, address book area: add (22) and edit (23) contacts, stored under
 * the keys the app's AddressBookContact reads. */
package standin.backend;

import com.google.gson.JsonObject;

final class AddressBookApi extends Api {

    AddressBookApi(BackendServer server, Store store) {
        super(server, store);
        server.on("POST", "url_add_address_book_contact", this::add);
        server.on("PUT", "url_edit_address_book_contact", this::edit);
    }

    Object add(Request r) {
        // A missing body, a missing address_1, or one of only whitespace is refused with the error
        // body.
        if (r.json == null || r.jsonString("address_1") == null || r.jsonString("address_1").trim().isEmpty()) {
            return error("The contact needs an address");
        }
        // A deep copy keeps the stored contact apart from the request JSON. addProperty then
        // replaces any address_id the client sent with a fresh store number.
        JsonObject contact = r.json.deepCopy();
        contact.remove("tableId");
        long id = store.newNumber();
        contact.addProperty("address_id", id);
        store.contacts.put(id, contact);
        return contact;
    }

    Object edit(Request r) {
        // With no body or no address_id the id is 0, which is looked up like any other.
        long id = r.json == null || !r.json.has("address_id") ? 0 : r.json.get("address_id").getAsLong();
        JsonObject contact = store.contacts.get(id);
        if (contact == null) {
            return error("Contact not found");
        }
        // Every sent key except tableId replaces the stored value, and keys not sent are kept.
        for (String key : r.json.keySet()) {
            if (!key.equals("tableId")) {
                contact.add(key, r.json.get(key));
            }
        }
        return contact;
    }
}
