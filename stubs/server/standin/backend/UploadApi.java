/* Stand-in for the app's backend, file import area: address files uploaded (61), previewed
 * with the chosen columns (62) and bulk geocoded (46, whose rows the geocoding Socket.IO
 * stand-in sends back through bulkGeocodingEvents), and the two document readers (45, 51).
 * No OCR engine is had here: the readers take the document's text lines (a PDF's text layer, read
 * with pdfbox), and an image yields no address. XLS files are read with POI. It also serves the
 * files of the Drive stand-in (driveFiles) at Google's Drive download paths, which the https
 * stand-in (standin.https.Handler) sends here. */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;

public final class UploadApi extends Api {

    /** "street, city, ST 12345" */
    private static final Pattern US_ADDRESS = Pattern.compile("(.+?),\\s*(.+?),\\s*([A-Za-z]{2})\\s+(\\d{5})");
    /** Header words that name an address column, and the field each one is. */
    private static final String[][] HEADERS = {{"address", "address"}, {"street", "address"}, {"city", "city"},
            {"state", "state"}, {"zip", "zip"}, {"postal", "zip"}, {"alias", "alias"}, {"name", "alias"}};

    UploadApi(BackendServer server, Store store) {
        super(server, store);
        server.on("POST", "url_upload_route_addresses_file", this::upload);
        server.on("POST", "url_preview_uploaded_csv_xls_file", this::preview);
        server.on("POST", "url_bulk_geocoding", this::bulk);
        server.on("POST", "url_ocr_fedex", this::manifest);
        server.on("POST", "url_ocr_amazon", this::label);
        server.on("GET", "/drive/v3/files/", this::driveFile);
    }

    /** GET /drive/v3/files/{id}?alt=media, or /drive/v3/files/{id}/export: the file's bytes. */
    Object driveFile(Request r) {
        byte[] data = store.driveFiles.get(r.path.split("/")[4]);
        return data == null ? (Object) 404 : data;
    }

    /** A document's text lines: a PDF's text layer, an XLS sheet as CSV lines, or the text itself. */
    static List<String> lines(Request.Part part) throws IOException {
        byte[] data = part.data;
        if (new String(data, 0, Math.min(4, data.length), StandardCharsets.ISO_8859_1).equals("%PDF")) {
            try (PDDocument pdf = Loader.loadPDF(data)) {
                data = new PDFTextStripper().getText(pdf).getBytes(StandardCharsets.UTF_8);
            }
        } else if (part.fileName.toLowerCase().endsWith(".xls")) {
            StringBuilder csv = new StringBuilder();
            DataFormatter format = new DataFormatter();
            try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(data))) {
                for (Row row : book.getSheetAt(0)) {
                    for (int i = 0; i < row.getLastCellNum(); i++) {
                        csv.append(i > 0 ? "," : "").append('"').append(format.formatCellValue(row.getCell(i))).append('"');
                    }
                    csv.append('\n');
                }
            }
            data = csv.toString().getBytes(StandardCharsets.UTF_8);
        }
        return lines(data);
    }

    static Store.Upload keep(Store store, Request.Part part) {
        Store.Upload u = new Store.Upload();
        u.id = store.newId();
        u.name = part.fileName;
        int dot = part.fileName.lastIndexOf('.');
        u.extension = dot < 0 ? "bin" : part.fileName.substring(dot + 1).toLowerCase();
        u.data = part.data;
        store.uploads.put(u.id, u);
        return u;
    }

    /** The file's lines when it is text, else null. */
    static List<String> lines(byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.indexOf('\0') >= 0 || text.indexOf('\uFFFD') >= 0) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    static List<String> cells(String csvLine) {
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (char c : csvLine.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                cells.add(cell.toString().trim());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        cells.add(cell.toString().trim());
        return cells;
    }

    Object upload(Request r) throws IOException {
        List<String> lines = r.file == null ? null : lines(r.file);
        if (lines == null || lines.size() < 2) {
            return new Refusal("Only CSV or XLS files with a header row and address rows can be read");
        }
        Store.Upload u = keep(store, r.file);
        JsonObject map = new JsonObject();
        List<String> header = cells(lines.get(0));
        for (int i = 0; i < header.size(); i++) {
            for (String[] h : HEADERS) {
                if (header.get(i).toLowerCase().contains(h[0])) {
                    JsonArray valid = new JsonArray();
                    valid.add(h[1]);
                    map.add(String.valueOf(i), obj("valid_headers", valid, "description", header.get(i)));
                    break;
                }
            }
        }
        return obj("status", true, "upload_id", u.id, "uploaded_url", server.baseUrl() + "uploads/" + u.id + "." + u.extension,
                "default_map", map);
    }

    /** The data rows as address lines: the address, city, state and zip columns joined. */
    Object preview(Request r) throws IOException {
        Store.Upload u = store.uploads.get(r.param("upload_id", ""));
        JsonObject columns = r.json == null || !r.json.has("arrValidCSVColumns") ? null : r.json.getAsJsonObject("arrValidCSVColumns");
        if (u == null || columns == null) {
            return new Refusal("Upload not found");
        }
        Request.Part part = new Request.Part();
        part.fileName = u.name;
        part.data = u.data;
        List<String> lines = lines(part);
        JsonArray addresses = new JsonArray();
        for (String line : page(lines, 1, r.longParam("limit", 0))) {
            List<String> cells = cells(line);
            List<String> parts = new ArrayList<>();
            for (Map.Entry<String, JsonElement> c : columns.entrySet()) {
                String field = c.getValue().getAsJsonObject().getAsJsonArray("valid_headers").get(0).getAsString();
                int index = Integer.parseInt(c.getKey());
                if (!field.equals("alias") && index < cells.size() && !cells.get(index).isEmpty()) {
                    parts.add(cells.get(index));
                }
            }
            addresses.add(obj("address", String.join(", ", parts)));
        }
        return obj("status", true, "rows", addresses);
    }

    Object bulk(Request r) {
        List<String> rows = new ArrayList<>();
        if (r.json != null && r.json.get("addresses") instanceof JsonArray) {
            for (JsonElement e : r.json.getAsJsonArray("addresses")) {
                rows.add(e.getAsJsonObject().has("address") ? e.getAsJsonObject().get("address").getAsString() : "");
            }
        }
        if (rows.isEmpty()) {
            return new Refusal("No addresses to geocode");
        }
        String id = store.newId();
        store.bulkJobs.put(id, rows);
        return obj("optimization_problem_id", id, "status", true, "address_count", rows.size());
    }

    /**
     * The "address" events of a bulk geocoding job, one per row in order, as the app's parser
     * reads them: {address:{route_destination_id, alias, address, geocodings:[{lat, lng, name,
     * curbside_coordinates}]}}. Empty for an unknown job.
     */
    public static List<JsonObject> bulkGeocodingEvents(Store store, String optimizationProblemId) {
        List<JsonObject> events = new ArrayList<>();
        synchronized (store) {
            List<String> rows = store.bulkJobs.getOrDefault(optimizationProblemId, new ArrayList<>());
            for (int i = 0; i < rows.size(); i++) {
                JsonArray geocodings = new JsonArray();
                for (Store.Place p : GeoApi.search(store, rows.get(i))) {
                    geocodings.add(obj("lat", p.lat, "lng", p.lng, "name", p.name(),
                            "curbside_coordinates", obj("lat", p.lat, "lng", p.lng)));
                }
                events.add(obj("address", obj("route_destination_id", i + 1, "alias", "",
                        "address", rows.get(i), "geocodings", geocodings)));
            }
        }
        return events;
    }

    /** Work 45: the address lines of a delivery manifest ("street, city, ST 12345") as its route. */
    Object manifest(Request r) throws IOException {
        List<String> lines = r.file == null ? null : lines(r.file);
        JsonArray route = new JsonArray();
        for (String line : lines == null ? new ArrayList<String>() : lines) {
            Matcher m = US_ADDRESS.matcher(line);
            if (m.matches()) {
                route.add(obj("AddressLine1", m.group(1), "AddressLine2", "", "City", m.group(2), "State", m.group(3), "ZipCode", m.group(4)));
            }
        }
        return obj("manifest", obj("route", route));
    }

    /** Work 51: a shipping label's first line is the receiver, the rest the address. */
    Object label(Request r) throws IOException {
        List<String> lines = r.file == null ? null : lines(r.file);
        if (lines == null || lines.size() < 2) {
            return new JsonObject();
        }
        return obj("name", lines.get(0), "fullAddress", String.join(", ", lines.subList(1, lines.size())));
    }
}
