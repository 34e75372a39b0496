/*
 * Holds the single connection to the game server. connect starts a ConnectTask thread, writePacket
 * frames and writes packets, mostly taken from the PacketWriter queue that offer fills, and reset
 * tears the connection down. After the -40 key exchange, cipherKey is a repeating XOR key with a
 * separate position per direction: encryptIndex for incoming bytes and decryptIndex for outgoing
 * ones. Reader and writer threads stop once input or output no longer matches the stream they
 * started with. Static counters record traffic and drops.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.SocketConnection;

/**
 * Quản lý kết nối mạng tới máy chủ.
 *
 * Gói tin được đọc ở luồng đọc (PacketReader) và viết ở
 * luồng ghi (PacketWriter).
 */
public class NetworkSession implements EntryFeeder {
    protected static NetworkSession instance;
    public boolean connected, connecting;
    public static boolean timedOut;
    public static int readCount;
    SocketConnection socket;
    DataOutputStream output;
    public DataInputStream input;
    final PacketWriter writer;
    public StoreListener listener;
    public Thread connectThread, readThread, writeThread;
    public byte[] cipherKey;
    boolean encrypted;
    byte encryptIndex, decryptIndex;
    public String address;
    long connectTime;
    static ByteTransform decompressor;
    static final CacheEntry2 emptyMessage = new CacheEntry2();
    static final CacheEntry2 partialMessage = new CacheEntry2();
    byte pendingCmd;
    int pendingRemaining;
    Vector partBuffers, partSizes;
    int counter = 0;
    public static int decompressCount;
    public volatile long lastWriteTime;

    public static int getCapabilities() {
        // Bit 2 is always set and bit 1 only when a decompressor loaded, so the result is 3 or 2.
        return 2 | (NetworkSession.decompressor != null ? 1 : 0);
    }

    public static void sendLog(String msg) {
        try {
            if (!NetworkSession.instance.isReady()) {
                return;
            }
            if (!NetworkSession.instance.encrypted) {
                return;
            }
            // Sent only on a connected, encrypted session. The message is cut to 200 characters
            // and followed by total and free memory in KB, the loading stage, and the log and drop
            // counts; any failure is swallowed.
            CacheEntry2 m = new CacheEntry2((byte)-123);
            if (msg == null) {
                msg = "";
            }
            if (msg.length() > 200) {
                msg = msg.substring(0, 200);
            }
            m.getOutput().writeUTF(msg);
            final Runtime rt = Runtime.getRuntime();
            m.getOutput().writeInt((int)(rt.totalMemory() >> 10));
            m.getOutput().writeInt((int)(rt.freeMemory() >> 10));
            m.getOutput().writeByte(LoadingOverlay.stage);
            m.getOutput().writeShort(Log.count);
            m.getOutput().writeShort(NetworkSession.droppedCount);
            NetworkSession.instance.offer(m);
        }
        catch (Throwable ex) {}
    }

    public static NetworkSession getInstance() {
        return NetworkSession.instance;
    }

    public boolean isReady() {
        return connected;
    }

    public void setListener(final StoreListener listener) {
        this.listener = listener;
    }

    public void connect(final String url) {
        if (connected) {
            return;
        }
        if (connecting) {
            return;
        }
        // A new connection starts unencrypted until the server's key arrives.
        encrypted = false;
        socket = null;
        connectThread = new Thread(new ConnectTask(this, url));
        connectThread.start();
    }

    public void offer(final CacheEntry2 t) {
        writer.enqueue(t);
    }

    /**
     * Synchronized so that concurrent callers cannot interleave the bytes of two frames.
     */
    public synchronized void writePacket(final CacheEntry2 msg) throws IOException {
        lastWriteTime = System.currentTimeMillis();
        final byte[] data = msg.toByteArray();
        try {
            final int dataLength = (data != null) ? data.length : 0;
            // A frame is 3 header bytes (command, length high byte, length low byte) followed by
            // the payload. For example, a 10-byte payload gives a 13-byte buffer with length bytes
            // 0 and 10. The two length bytes carry only the low 16 bits of the payload length.
            final byte[] buffer = new byte[3 + dataLength];
            // When encrypted, each header and payload byte takes the next outgoing key byte, in
            // the order the bytes are sent.
            buffer[0] = encrypted ? this.decryptByte(msg.type) : msg.type;
            if (data != null) {
                if (encrypted) {
                    buffer[1] = this.decryptByte((byte)(dataLength >> 8));
                    buffer[2] = this.decryptByte((byte)(dataLength & 0xFF));
                    for (int i = 0; i < data.length; ++i) {
                        data[i] = this.decryptByte(data[i]);
                    }
                }
                else {
                    buffer[1] = (byte)(dataLength >> 8);
                    buffer[2] = (byte)dataLength;
                }
                System.arraycopy(data, 0, buffer, 3, dataLength);
                bytesSent += 5 + data.length;
            }
            else {
                bytesSent += 5;
            }
            output.write(buffer);
            output.flush();
        }
        catch (IOException t2) {
            t2.printStackTrace();
            throw t2;
        }
    }

    public byte encryptByte(final byte value) {
        // XOR with the key byte at the incoming position, which then wraps: with a 4-byte key the
        // position runs 0, 1, 2, 3, 0.
        final byte result = (byte)((this.cipherKey[encryptIndex++] & 0xFF) ^ (value & 0xFF));
        if (this.encryptIndex >= this.cipherKey.length) {
            this.encryptIndex %= this.cipherKey.length;
        }
        return result;
    }

    private byte decryptByte(final byte value) {
        final byte result = (byte)((this.cipherKey[decryptIndex++] & 0xFF) ^ (value & 0xFF));
        if (this.decryptIndex >= this.cipherKey.length) {
            this.decryptIndex %= this.cipherKey.length;
        }
        return result;
    }

    public void disconnect() {
        reset();
    }

    public void reset() {
        // Clearing the key and both positions makes the next connection start plain, and dropping
        // partial reassembly state keeps parts from an old connection out of a new packet.
        writer.queue.removeAllElements();
        partBuffers = null;
        partSizes = null;
        pendingRemaining = -1;
        cipherKey = null;
        encryptIndex = (decryptIndex = 0);
        try {
            connected = false;
            connecting = false;
            if (socket != null) {
                socket.close();
                socket = null;
            }
            // Setting output and input to null lets the old PacketWriter and PacketReader threads
            // see that their stream is no longer current, so they end.
            if (output != null) {
                output.close();
                output = null;
            }
            if (input != null) {
                input.close();
                input = null;
            }
            writeThread = null;
            readThread = null;
            System.gc();
        }
        catch (Exception t) {
            t.printStackTrace();
        }
    }

    public static long keepAliveInterval;
    public static int keepAliveCount;

    static {
        try {
            // Loaded by reflection, so the program still runs when that class cannot be loaded and
            // decompressor stays null.
            decompressor = (ByteTransform)Class.forName("network.GiaiNenZip").newInstance();
        }
        catch (Throwable t) {
            decompressor = null;
        }
        instance = new NetworkSession();
        readCount = 0;
        // The number of milliseconds without a write, after which PacketWriter sends a command 11
        // packet.
        keepAliveInterval = 30000;
    }

    public NetworkSession() {
        pendingRemaining = -1;
        lastWriteTime = System.currentTimeMillis();
        writer = new PacketWriter(this);
        listener = null;
        connectThread = null;
        cipherKey = null;
        address = "";
    }

    static {
        decompressCount = 0;
        droppedCount = 0;
        reassembledCount = 0;
    }

    public static int droppedCount;
    public static int reassembledCount;
    public int bytesSent;
    public int bytesReceived;
}
