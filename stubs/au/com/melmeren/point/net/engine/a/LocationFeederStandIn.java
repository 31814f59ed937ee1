/*
 * Stand-in for the location feeder that the SDK's test location source (a/LocationEngine and its
 * StreamReaderThread) connects to when the BDTestLocationSimulate preference is set: a TCP server on
 * port 6868 of the host named by BDTestLocationServerIP (here 127.0.0.1; the code's default is the
 * emulator's host address). The real feeder is a desktop tool that cannot be had here. It sends each
 * fix as a frame: 0x02, the JSON's length as 4 bytes big-endian, 0x03, then the JSON
 * {"command":"setProperties","sensor":"location","value":{"lat","lon","altitude","accuracy","altitudeAccuracy"}}.
 */
package au.com.melmeren.point.net.engine.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

public final class LocationFeederStandIn {

    /** The port the SDK connects to; the code fixes it. */
    public static final int PORT = 6868;

    private ServerSocket server;
    private volatile Socket client;

    /** Listens on 127.0.0.1 and accepts the SDK's connection in the background. */
    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 1);
        Thread accept = new Thread(() -> {
            try {
                client = server.accept();
            } catch (IOException e) {
                // stopped before the SDK connected
            }
        }, "location-feeder");
        accept.setDaemon(true);
        accept.start();
    }

    public boolean isConnected() {
        return client != null;
    }

    /** Sends one fix; false while the SDK has not connected. */
    public synchronized boolean send(double latitude, double longitude, double accuracy) throws IOException {
        try {
            return send(new JSONObject().put("lat", latitude).put("lon", longitude).put("altitude", 0)
                    .put("accuracy", accuracy).put("altitudeAccuracy", 0));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Sends one message with this value (none when null), as it is; false while the SDK has not connected. */
    public synchronized boolean send(JSONObject value) throws IOException {
        if (client == null) {
            return false;
        }
        byte[] json;
        try {
            json = new JSONObject().put("command", "setProperties").put("sensor", "location").putOpt("value", value)
                    .toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        OutputStream out = client.getOutputStream();
        out.write(ByteBuffer.allocate(6 + json.length).put((byte) 0x02).putInt(json.length).put((byte) 0x03).put(json).array());
        out.flush();
        return true;
    }

    /** Closes the connection (the SDK's reader sees the end of the stream) and stops listening. */
    public void stop() throws IOException {
        if (client != null) {
            client.close();
        }
        server.close();
    }

    /** Arguments: latitude, longitude, accuracy; sends that fix once a second to the SDK that connects. */
    public static void main(String[] args) throws Exception {
        LocationFeederStandIn feeder = new LocationFeederStandIn();
        feeder.start();
        System.out.println("Location feeder on 127.0.0.1:" + PORT);
        while (true) {
            feeder.send(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
            Thread.sleep(1000);
        }
    }
}
