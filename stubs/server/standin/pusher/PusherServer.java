/* Stand-in for Pusher's channel service: a WebSocket server (Java-WebSocket) on this machine's
 * loopback that speaks Pusher's protocol as far as the app's pusher-java-client 1.8 uses it. On
 * connecting a client gets pusher:connection_established with its socket id; pusher:subscribe
 * answers pusher_internal:subscription_succeeded, pusher:unsubscribe leaves the channel,
 * pusher:ping answers pusher:pong. It is the backend stand-in's event sink: each event the
 * backend publishes goes to every client on that channel except the sender's own socket, with
 * its data as a JSON string, as Pusher sends it.
 *
 * Test API: new PusherServer(backend.store()).begin() (returns once listening), subscriptions(),
 * stop(). */
package standin.pusher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import standin.backend.Store;

public final class PusherServer extends WebSocketServer implements Store.EventSink {

    public static final int PORT = 8090;

    /** A connection's socket id and the channels it joined. */
    private static final class Client {
        final String socketId;
        final Set<String> channels = ConcurrentHashMap.newKeySet();

        Client(String socketId) {
            this.socketId = socketId;
        }
    }

    private final AtomicLong ids = new AtomicLong(1000);
    private final CountDownLatch started = new CountDownLatch(1);

    public PusherServer(Store store) {
        super(new InetSocketAddress("127.0.0.1", PORT));
        setReuseAddr(true);
        setDaemon(true);
        store.eventSink = this;
    }

    /** Starts listening and returns once the port is open. */
    public PusherServer begin() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return this;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Client client = new Client(ids.incrementAndGet() + "." + ids.incrementAndGet());
        conn.setAttachment(client);
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", client.socketId);
        data.addProperty("activity_timeout", 120);
        conn.send(message("pusher:connection_established", null, data.toString()));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Client client = conn.getAttachment();
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String event = message.has("event") ? message.get("event").getAsString() : "";
        JsonElement data = message.get("data");
        if (data != null && data.isJsonPrimitive()) {
            data = JsonParser.parseString(data.getAsString());
        }
        String channel = data != null && data.isJsonObject() && data.getAsJsonObject().has("channel")
                ? data.getAsJsonObject().get("channel").getAsString() : null;
        if ("pusher:subscribe".equals(event) && channel != null) {
            client.channels.add(channel);
            conn.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
        } else if ("pusher:unsubscribe".equals(event) && channel != null) {
            client.channels.remove(channel);
        } else if ("pusher:ping".equals(event)) {
            conn.send(message("pusher:pong", null, "{}"));
        }
    }

    @Override
    public void publish(String channel, String event, JsonObject data, String socketId) {
        String text = message(event, channel, data.toString());
        for (WebSocket conn : getConnections()) {
            Client client = conn.getAttachment();
            if (client != null && client.channels.contains(channel) && !client.socketId.equals(socketId)) {
                conn.send(text);
            }
        }
    }

    /** Each connection that joined a channel: its socket id and channels. */
    public List<String> subscriptions() {
        List<String> subscriptions = new ArrayList<>();
        for (WebSocket conn : getConnections()) {
            Client client = conn.getAttachment();
            if (client != null && !client.channels.isEmpty()) {
                subscriptions.add(client.socketId + " on " + client.channels);
            }
        }
        return subscriptions;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            ex.printStackTrace();
            started.countDown();
        }
    }

    private static String message(String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) {
            message.addProperty("channel", channel);
        }
        message.addProperty("data", data);
        return message.toString();
    }
}
