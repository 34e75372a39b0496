/*
 * Runs one connection attempt on its own thread. It starts a ConnectTimeout alongside, opens the
 * socket and streams, starts the writer and reader threads, sends the first command, then reports
 * success or failure to the session listener. The done flag tells the timeout whether this attempt
 * has already ended.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

class ConnectTask implements Runnable {
    final NetworkSession owner;
    private final String host;
    /** Set once this attempt has connected or failed: its timeout then leaves later attempts alone. */
    volatile boolean done;

    ConnectTask(NetworkSession owner, String host) {
        this.owner = owner;
        this.host = host;
    }

    public void run() {
        NetworkSession.timedOut = false;
        new Thread(new ConnectTimeout(this)).start();
        owner.connecting = true;
        owner.connected = true;
        try {
            this.connectTo(host);
            done = true;
            owner.listener.onOpen();
        } catch (Exception e) {
            done = true;
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
            }
            // The pause lets a timeout that fired first set timedOut, so the listener hears only
            // one error.
            if (!NetworkSession.timedOut && owner.listener != null) {
                owner.disconnect();
                owner.listener.onError();
            }
        }
    }

    public void connectTo(final String url) throws Exception {
        owner.socket = (SocketConnection) Connector.open(url);
        owner.output = owner.socket.openDataOutputStream();
        owner.input = owner.socket.openDataInputStream();
        new Thread(owner.writer).start();
        owner.readThread = new Thread(new PacketReader(owner));
        owner.readThread.start();
        owner.connectTime = System.currentTimeMillis();
        // Written directly rather than queued, because connect() cleared encrypted and the writer
        // thread drains its queue only once encrypted.
        owner.writePacket(new CacheEntry2((byte) -40));
        owner.connecting = false;
    }
}
