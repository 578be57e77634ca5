/* Stand-in for the app's backend: an in-process HTTP server on this machine's loopback that
 * answers every URL DataGate calls, in the JSON shapes Parser reads. Paths come from the app's
 * own res/values/urls.xml, so app and server cannot drift apart. Each area of the API is one
 * class (AccountApi, TeamApi, RouteApi, NotesApi, AddressBookApi, ActivityApi, UploadApi,
 * GeoApi) over one shared Store.
 *
 * Test API: new BackendServer().start(), stop(), store() (state and switches: autoLogoutTs,
 * geofenceOnsiteSecs, eventSink, geocodingService). Errors are answered 200 with the body the
 * parser expects, a refused upload (works 61, 62 and 46, whose parsers read no status) 400 with
 * the error body, an unknown URL or upload 404. */
package standin.backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class BackendServer {

    public static final int PORT = 8089;
    static final String URLS_XML = "src/main/res/values/urls.xml";
    static final String SEED = "stubs/server/standin/backend/seed.json";

    /** One endpoint: returns a JsonElement (200 JSON), byte[] (200 raw), Api.Refusal (400) or an Integer status. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private final Store store;
    private final Map<String, String> urls = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    /** The backend stand-in that is running in this class loader, or null. */
    private static volatile BackendServer running;

    public BackendServer() throws Exception {
        try (Reader seed = new FileReader(SEED, StandardCharsets.UTF_8)) {
            store = new Store(seed);
        }
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.File(URLS_XML)).getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) {
            Element e = (Element) strings.item(i);
            urls.put(e.getAttribute("name"), e.getTextContent());
        }
        new AccountApi(this, store);
        new TeamApi(this, store);
        new RouteApi(this, store);
        new NotesApi(this, store);
        new AddressBookApi(this, store);
        new ActivityApi(this, store);
        new UploadApi(this, store);
        new GeoApi(this, store);
    }

    public static BackendServer running() {
        return running;
    }

    public Store store() {
        return store;
    }

    /** http://localhost:PORT/ */
    public String baseUrl() {
        return "http://localhost:" + PORT + "/";
    }

    public synchronized BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        running = this;
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            running = null;
        }
    }

    /** Registers a handler for a method and a url_* resource of urls.xml, or a literal path. */
    void on(String method, String urlName, Handler handler) {
        String path = urls.containsKey(urlName) ? pathOf(urlName) : urlName;
        handlers.put(method + " " + path, handler);
    }

    private String pathOf(String urlName) {
        String base = urlName.startsWith("url_find_addresses_by_zip_code")
                ? urls.get("url_main_street_address_api") : urls.get("url_main_live");
        return URI.create(base).getPath() + urls.get(urlName);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = handlers.get(exchange.getRequestMethod() + " " + path);
            if (handler == null && path.startsWith("/uploads/")) {
                handler = handlers.get("GET /uploads/");
            }
            if (handler == null && path.startsWith("/drive/v3/files/")) {
                handler = handlers.get("GET /drive/v3/files/");
            }
            Object result;
            if (handler == null) {
                result = 404;
            } else {
                Request request = new Request(exchange);
                synchronized (store) {
                    identify(request);
                    result = handler.handle(request);
                }
            }
            int status = result instanceof Integer ? (Integer) result : result instanceof Api.Refusal ? 400 : 200;
            result = result instanceof Api.Refusal ? ((Api.Refusal) result).body : result;
            byte[] body = result instanceof byte[] ? (byte[]) result
                    : result instanceof JsonElement ? result.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
            // Tests start the stand-in afresh on the same port: a connection the client kept
            // alive would outlive this server and fail the next request sent on it.
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.getResponseHeaders().set("Content-Type",
                    result instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    /** The caller: the session's member when session_guid and member_id agree, else the device's guest. */
    private void identify(Request request) {
        Store.Session session = store.sessions.get(request.param("session_guid", ""));
        if (session != null && String.valueOf(session.memberId).equals(request.param("member_id"))
                && store.members.containsKey(session.memberId)) {
            request.caller = store.members.get(session.memberId);
            request.signedIn = true;
        } else {
            request.caller = store.guest(request.param("device_id", "NO_DEVICE_ID"));
        }
    }
}
