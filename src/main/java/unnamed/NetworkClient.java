/*
 * Singleton socket client. connect starts a ConnectTask thread, send places packets on a
 * PacketSender queue, and writePacket frames each packet as a type byte, a two-byte length and the
 * body. While encrypted is set, the type, length and body bytes are XORed with key. XOR uses
 * separate rolling positions for reading and writing, and reset zeroes both. reset also closes the
 * socket and streams, clears the queue and key, and drops the thread references; disconnect simply
 * calls it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public class NetworkClient implements Connectable {

   private DataOutputStream output;
   public DataInputStream input;
   public PacketListener listener;
   private SocketConnection socket;
   public boolean connected;
   public boolean connecting;
   public Thread connectThread;
   public Thread readThread;
   public Thread writeThread;
   public int bytesSent;
   public int bytesReceived;
   /**
    * Switched off on each connect; while true, writePacket XORs outgoing bytes with key.
    */
   boolean encrypted;
   /**
    * Next key index for decryptByte, with writeKeyPos doing the same for encryptByte; each wraps
    * to 0 after the last key byte.
    */
   private byte readKeyPos;
   private byte writeKeyPos;
   long connectStart;
   public static boolean enabled;
   protected static NetworkClient instance = new NetworkClient();
   public static int instanceCount = 0;
   /**
    * send only enqueues here; the PacketSender is built with a reference back to this client.
    */
   private final PacketSender sendQueue = new PacketSender(this);
   public byte[] key = null;
   public String host = "";
   static ByteTransform compressor;
   public static int compressorCount;
   int retries = 0;


   /**
    * Returns 1 when the optional compressor class loaded in the static block, otherwise 0.
    */
   public static int hasCompressor() {

      return compressor != null?1:0;
   }

   /**
    * Get singleton instance.
    */
   public static NetworkClient getInstance() {
      return instance;
   }

   public boolean isConnected() {
      return connected;
   }

   public void setListener(PacketListener listener) {
      this.listener = listener;
   }

   public void connect(String url) {
      // Does nothing while connected or connecting is set. Otherwise it switches encryption off
      // and drops the old socket reference before the new thread starts.
      if(!this.connected && !this.connecting) {
         this.encrypted = false;
         this.socket = null;
         this.connectThread = new Thread(new ConnectTask(this, url));
         this.connectThread.start();
      }
   }

   public void send(Packet packet) {
      this.sendQueue.enqueue(packet);
   }

   public synchronized void writePacket(Packet packet) throws IOException {
      // Stamped before each write; the field is volatile, so other threads see the latest value.
      this.lastActivity = System.currentTimeMillis();
      byte[] data = packet.getBytes();

      try {
         byte eType;
         if(this.encrypted) {
            // The type byte goes first, then the length as high and low bytes, the same big-endian
            // order writeShort uses; a length of 300 goes out as 1 then 44.
            eType = this.encryptByte(packet.type);
            this.output.writeByte(eType);
         } else {
            this.output.writeByte(packet.type);
         }

         if(data != null) {
            int len = data.length;
            if(this.encrypted) {
	            byte lenByte = this.encryptByte((byte)(len >> 8));
	            this.output.writeByte(lenByte);
	            lenByte = this.encryptByte((byte)(len & 255));
	            this.output.writeByte(lenByte);
            } else {
            	this.output.writeShort(len);
            }

            if(this.encrypted) {
	            for(len = 0; len < data.length; ++len) {
	               data[len] = this.encryptByte(data[len]);
	            }
            }

            this.output.write(data);
            this.bytesSent += 5 + data.length;
         } else {
            this.output.writeShort(0);
            this.bytesSent += 5;
         }

         this.output.flush();
      } catch (IOException e) {
         e.printStackTrace();
         // A failed write marks the client disconnected and rethrows the exception, so the caller
         // sees the error.
         this.connected = false;
         throw e;
      }
   }

   /**
    * Decrypt byte - XOR with key.
    */
   public byte decryptByte(byte data) {
      // XORs with the key byte at the current position, then advances; with key length 4 and
      // position 3 it uses key[3] and wraps back to 0.
      byte result = (byte)(this.key[this.readKeyPos++] & 255 ^ data & 255);
      if(this.readKeyPos >= this.key.length) {
         this.readKeyPos = (byte)(this.readKeyPos % this.key.length);
      }

      return result;
   }

   /**
    * Encrypt byte - XOR with key.
    */
   private byte encryptByte(byte data) {
      byte result = (byte)(this.key[this.writeKeyPos++] & 255 ^ data & 255);
      if(this.writeKeyPos >= this.key.length) {
         this.writeKeyPos = (byte)(this.writeKeyPos % this.key.length);
      }

      return result;
   }

   /**
    * Disconnect alias for reset.
    */
   public void disconnect() {
      this.reset();
   }

   /**
    * Reset connection state and clear resources.
    */
   public void reset() {
      // Clearing the queue drops packets not yet written, and zeroing both key positions makes the
      // next session start at key[0].
      PacketSender.getQueue(this.sendQueue).removeAllElements();
      this.key = null;
      this.writeKeyPos = 0;
      this.readKeyPos = 0;

      try {
         this.connected = false;
         this.connecting = false;
         if(getSocket(this) != null) {
        	getSocket(this).close();
        	setSocket(this, null);
            
         }

         if(this.output != null) {
        	this.output.close();
            this.output = null;
         }

         if(this.input != null) {
            this.input.close();
            this.input = null;
         }

         this.writeThread = null;
         this.readThread = null;
         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * These static accessors let other classes in the package reach the private socket, output
    * stream and queue.
    */
   static SocketConnection getSocket(NetworkClient client) {
      return client.socket;
   }

   static SocketConnection setSocket(NetworkClient client, SocketConnection obj) {
      return client.socket = obj;
   }

   static DataOutputStream setOutput(NetworkClient client, DataOutputStream obj) {
      return client.output = obj;
   }

   static PacketSender getQueue(NetworkClient client) {
      return client.sendQueue;
   }

   static {
      // The compressor is loaded by name and is optional; any failure leaves it null, which
      // hasCompressor reports as 0.
      try {
         compressor = (ByteTransform)Class.forName("network.GiaiNenZip").newInstance();
      } catch (Throwable e) {
         compressor = null;
      }

      // Default timeout of 30000 ms, which is 30 seconds.
      timeout = 30000L;
   }

   public volatile long lastActivity = System.currentTimeMillis();
   public static long timeout;
   public static int port;

}
