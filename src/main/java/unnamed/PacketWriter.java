package unnamed;

import java.io.IOException;
import java.util.Vector;

class PacketWriter implements Runnable {
    final NetworkSession owner;
    final Vector queue;

    public PacketWriter(NetworkSession owner) {
        this.owner = owner;
        queue = new Vector();
    }

    public void enqueue(final CacheEntry2 t) {
        queue.addElement(t);
        synchronized (this) {
            this.notify();
        }
    }

    public void run() {
        // The stream of the connection this thread was started for: a newer connection has its
        // own writer thread, and two threads must not take from one queue.
        final java.io.DataOutputStream out = owner.output;
        while (owner.connected && owner.output == out) {
            try {
                if (owner.encrypted) {
                    while (queue.size() > 0) {
                        final CacheEntry2 m = (CacheEntry2) queue.elementAt(0);
                        queue.removeElementAt(0);
                        owner.writePacket(m);
                    }
                    // Lâu không gửi gói nào thì gửi gói lệnh 11 để giữ kết nối.
                    if (System.currentTimeMillis()
                            - owner.lastWriteTime
                            >= NetworkSession.keepAliveInterval) {
                        owner.writePacket(new CacheEntry2(
                                (byte) 11));
                        ++NetworkSession.keepAliveCount;
                    }
                }
                try {
                    synchronized (this) {
                        if (queue.size() == 0) {
                            this.wait(10L);
                        }
                    }
                } catch (InterruptedException ignored) {
                }
            } catch (IOException t2) {
                t2.printStackTrace();
                return;
            }
        }
    }
}
