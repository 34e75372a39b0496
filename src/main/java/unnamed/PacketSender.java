/*
 * Writes one connection's packets on a background thread: other code enqueues them, and while the
 * connection stays connected this loop sends them oldest first, but only once it is encrypted, so
 * earlier packets wait in the queue.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

class PacketSender implements Runnable {
  private final Vector queue;
  final NetworkClient conn;

  public PacketSender(NetworkClient conn) {
    this.conn = conn;
    this.queue = new Vector();
  }

  public void enqueue(Packet msg) {
    this.queue.addElement(msg);
  }

  public void run() {
    while(conn.connected) {
      try {
        if (conn.encrypted) {
          while(this.queue.size() > 0) {
            Packet msg = (Packet)this.queue.elementAt(0);
            this.queue.removeElementAt(0);
            conn.writePacket(msg);
          }

          // When conn.lastActivity is at least NetworkClient.timeout milliseconds old, a type 11
          // packet is sent and NetworkClient.port is incremented.
          if (System.currentTimeMillis() - conn.lastActivity >= NetworkClient.timeout) {
            Packet msg = new Packet((byte)11);
            conn.writePacket(msg);
            NetworkClient.port++;
          }
        }

        try {
          Thread.sleep(10L);
        } catch (InterruptedException e) {
        }
      } catch (IOException e) {
        // Any write error ends the thread.
        e.printStackTrace();
        return;
      }
    }

  }

  static Vector getQueue(PacketSender sender) {
    return sender.queue;
  }
}
