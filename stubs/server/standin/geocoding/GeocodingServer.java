/* Stand-in for the geocoding service the app reaches over Socket.IO (the URL the backend sends as
 * geocoding_service at sign-in): a Socket.IO 2 server (netty-socketio, the protocol of the app's
 * socket.io-client 1.0.x) on this machine's loopback. When a client sends "setopid" with the id of
 * a bulk geocoding job (work 46 to the backend stand-in), it geocodes each row of that job against
 * the backend's address data and sends one "address" event per row.
 *
 * Test API: new GeocodingServer(backend.store()).start(), stop(). */
package standin.geocoding;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

import standin.backend.Store;
import standin.backend.UploadApi;

public final class GeocodingServer {

    public static final int PORT = 8091;

    private final SocketIOServer server;

    public GeocodingServer(Store store) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(PORT);
        config.getSocketConfig().setReuseAddress(true);
        // The client's long polling, with no upgrade to a WebSocket: events this server sends while
        // the client is still probing the WebSocket can be lost on the way.
        config.setTransports(Transport.POLLING);
        server = new SocketIOServer(config);
        server.addEventListener("setopid", Object.class, (client, optimizationProblemId, ack) -> {
            for (JsonObject event : UploadApi.bulkGeocodingEvents(store, String.valueOf(optimizationProblemId))) {
                client.sendEvent("address", new Gson().fromJson(event, Map.class));
            }
        });
    }

    public GeocodingServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop();
    }
}
