package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * STAND-IN for the game's server: not the real server. It listens on 127.0.0.1 at the port given
 * as its argument, speaks the client's transport (frames, the -40 key exchange and the XOR cipher)
 * and answers each request from the small in-memory World it seeds at start.
 */
public final class GameServer {
    final World world = new World();
    final List<Session> sessions = new ArrayList<>();
    /** How many messages of each opcode arrived, for the log and the tests. */
    public final java.util.Map<Integer, Integer> received = new java.util.concurrent.ConcurrentHashMap<>();
    private ServerSocket listen;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 19128;
        readSettings();
        new GameServer().serve(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
    }

    /**
     * The start settings (system properties, README): standin.build, the client build it publishes
     * (an older client is offered the update), standin.required, whether that update is required,
     * and standin.servers, the server list ("name:host:port;...") each account is sent on entering.
     */
    public static void readSettings() {
        Misc.latestBuild = Integer.getInteger("standin.build", Misc.latestBuild);
        Misc.updateRequired = Boolean.getBoolean("standin.required");
        String servers = System.getProperty("standin.servers");
        World.servers = servers == null || servers.isEmpty() ? null : servers.split(";");
    }

    /** Accepts clients until the socket closes; each gets its own thread. */
    public void serve(ServerSocket listen) throws IOException {
        this.listen = listen;
        world.server = this;
        Thread walker = new Thread(() -> {
            for (int tick = 0; !listen.isClosed(); tick++) {
                world.walk(tick);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        walker.setDaemon(true);
        walker.start();
        log("listening on " + listen.getLocalSocketAddress());
        while (!listen.isClosed()) {
            Socket s;
            try {
                s = listen.accept();
            } catch (IOException e) {
                return;
            }
            Session session = new Session(this, s);
            synchronized (sessions) {
                sessions.add(session);
            }
            new Thread(session, "client " + s.getPort()).start();
        }
    }

    /** Stops listening and drops every client, as a server going down does. */
    public void stop() throws IOException {
        if (listen != null) listen.close();
        synchronized (sessions) {
            for (Session s : sessions) s.socket.close();
        }
    }

    static void log(String msg) {
        System.out.println("[stand-in] " + msg);
        System.out.flush();
    }

    /** One connected client: its cipher streams and its reads and writes. */
    static final class Session implements Runnable {
        final GameServer server;
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        byte[] key;
        int readIndex, writeIndex;
        Account account;
        World.Player player;
        int challengeAnswer = -1;
        int[] appearance;

        Session(GameServer server, Socket socket) throws IOException {
            this.server = server;
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        }

        public void run() {
            try {
                while (true) {
                    int type = readByte();
                    int len = (readByte() & 0xFF) << 8 | (readByte() & 0xFF);
                    byte[] data = new byte[len];
                    in.readFully(data);
                    if (key != null) for (int i = 0; i < len; i++) data[i] = (byte) (data[i] ^ key[readIndex++ % key.length]);
                    server.received.merge(type, 1, Integer::sum);
                    if (type == -40 && key == null) {
                        exchangeKey();
                        continue;
                    }
                    try {
                        server.world.handle(this, (byte) type, new DataInputStream(new java.io.ByteArrayInputStream(data)));
                    } catch (IOException e) {
                        log("bad message " + type + ": " + e);
                    }
                }
            } catch (IOException e) {
                log("client left" + (account == null ? "" : " (" + account.name + ")"));
            } finally {
                synchronized (server.sessions) {
                    server.sessions.remove(this);
                }
                server.world.leave(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private int readByte() throws IOException {
            int b = in.read();
            if (b < 0) throw new IOException("closed");
            return key == null ? (byte) b : (byte) (b ^ key[readIndex++ % key.length]);
        }

        /** Sends a fresh key in the clear; the client chains it (k[i+1] ^= k[i]) and so does this side. */
        private void exchangeKey() throws IOException {
            byte[] raw = new byte[8];
            new Random().nextBytes(raw);
            Msg m = new Msg(-40);
            m.out.writeByte(raw.length);
            m.out.write(raw);
            send(m);
            key = raw.clone();
            for (int i = 0; i < key.length - 1; i++) key[i + 1] ^= key[i];
            log("key sent");
        }

        synchronized void send(Msg m) {
            byte[] data = m.bytes.toByteArray();
            byte[] frame = new byte[3 + data.length];
            frame[0] = (byte) m.type;
            frame[1] = (byte) (data.length >> 8);
            frame[2] = (byte) data.length;
            System.arraycopy(data, 0, frame, 3, data.length);
            if (key != null && m.type != -40) for (int i = 0; i < frame.length; i++) frame[i] ^= key[writeIndex++ % key.length];
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                log("send failed: " + e);
            }
        }
    }

    /** An outgoing message: an opcode and its body. */
    static final class Msg {
        final int type;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Msg(int type) {
            this.type = type;
        }
    }

    static final class Account {
        final String name;
        String password;
        final List<World.Player> characters = new ArrayList<>();

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }
}
