/*
 * Callbacks for received packets and for connect, disconnect and error events.
 */
package unnamed;

public interface PacketListener {

   void onPacket(Packet packet);

   void onConnect();

   void onDisconnect();

   void onError();
}
