/* Stand-in for the app's backend, notes area: a note on a stop with its uploaded image or
 * signature (41), and the uploads served back by URL (26). */
package standin.backend;

import com.google.gson.JsonObject;

final class NotesApi extends Api {

    NotesApi(BackendServer server, Store store) {
        super(server, store);
        server.on("POST", "url_add_note", this::add);
        server.on("GET", "/uploads/", this::download);
    }

    /** A note as it appears in a stop's notes array. */
    static JsonObject noteJson(BackendServer server, Store.Note n) {
        return obj("note_id", n.noteId, "ts_added", n.tsAdded, "activity_type", n.activityType,
                "contents", n.contents, "upload_id", n.uploadId, "upload_extension", n.uploadExtension,
                "upload_type", n.uploadType,
                "upload_url", n.uploadId.isEmpty() ? "" : server.baseUrl() + "uploads/" + n.uploadId + "." + n.uploadExtension);
    }

    Object add(Request r) {
        Store.Route route = store.routes.get(r.param("route_id", ""));
        Store.Stop stop = route == null ? null : RouteApi.stop(route, r.longParam("route_destination_id", 0));
        if (stop == null) {
            return error("Stop not found");
        }
        Store.Note note = new Store.Note();
        note.noteId = store.newNumber();
        note.tsAdded = Store.now();
        note.activityType = r.param("activity_type", "");
        note.contents = r.param("contents", "");
        if (r.file != null) {
            Store.Upload upload = UploadApi.keep(store, r.file);
            note.uploadId = upload.id;
            note.uploadExtension = upload.extension;
            note.uploadType = "1".equals(r.param("is_signature")) ? "SIGNATURE" : "ANY_FILE";
        }
        stop.notes.add(note);
        store.activity(r.caller, "note-insert", route.id, stop.id, "added a note to " + stop.address);
        store.publish(r.caller, "note-insert", obj("route_id", route.id, "reoptimize", false,
                "user_info", r.caller.firstName + " added a note to " + stop.address), r.param("socket_id"));
        return obj("status", true, "note_id", note.noteId);
    }

    /** GET /uploads/ID.EXT: the stored bytes, 404 for an unknown upload. */
    Object download(Request r) {
        String name = r.path.substring("/uploads/".length());
        Store.Upload upload = store.uploads.get(name.contains(".") ? name.substring(0, name.indexOf('.')) : name);
        return upload == null ? (Object) 404 : upload.data;
    }
}
