// Part of the stand-in for the app maker's web service (a test double, NOT the real service): a
// SOCKS5 forwarder (no authentication, CONNECT only) on 127.0.0.1. The JVM's socksProxyHost setting
// sends every non-loopback socket here; whatever address the app named (fixed LAN IPs such as
// 192.168.0.188:8012), the connection goes to the local stub server: port 443 to its HTTPS side,
// any other port to its HTTP side. Nothing ever reaches the address that was asked for.
package stub.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

final class SocksForwarder {

    private final ServerSocket server;
    private final int httpPort, httpsPort;
    private final ExecutorService pool;

    SocksForwarder(int port, int httpPort, int httpsPort, ExecutorService pool) throws IOException {
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        this.pool = pool;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port), 50);
        pool.execute(this::accept);
    }

    void close() {
        try { server.close(); } catch (IOException e) { /* closed */ }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (in.readUnsignedByte() != 5) return;              // SOCKS5 only
            in.readFully(new byte[in.readUnsignedByte()]);       // offered methods
            out.write(new byte[] {5, 0});                        // "no authentication"
            in.readUnsignedByte();
            int cmd = in.readUnsignedByte();
            in.readUnsignedByte();
            int atyp = in.readUnsignedByte();
            in.readFully(new byte[atyp == 1 ? 4 : atyp == 4 ? 16 : in.readUnsignedByte()]); // the address asked for: ignored
            int port = in.readUnsignedShort();
            if (cmd != 1) { out.write(new byte[] {5, 7, 0, 1, 0, 0, 0, 0, 0, 0}); return; } // command not supported
            try (Socket up = new Socket(Proxy.NO_PROXY)) {
                int target = port == 443 ? httpsPort : httpPort;
                up.connect(new InetSocketAddress("127.0.0.1", target), 5000);
                out.write(new byte[] {5, 0, 0, 1, 127, 0, 0, 1, (byte) (target >> 8), (byte) target});
                out.flush();
                Future<?> back = pool.submit(() -> pipe(up, client));
                pipe(client, up);
                try { back.get(60, TimeUnit.SECONDS); } catch (Exception e) { /* done or given up */ }
            } catch (IOException e) {
                out.write(new byte[] {5, 5, 0, 1, 0, 0, 0, 0, 0, 0}); // connection refused
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Copies one direction until it ends, then half-closes the other side. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) >= 0; ) { out.write(buf, 0, n); out.flush(); }
            to.shutdownOutput();
        } catch (IOException e) {
            try { to.close(); } catch (IOException ignored) { /* closed */ }
        }
    }
}
