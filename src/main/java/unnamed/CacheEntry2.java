/*
 * Holds a type byte plus either a write side or a read side over its data. The int and byte
 * constructors build a byte buffer with a DataOutputStream over it: callers fill getOutput(), then
 * take the bytes with toByteArray(). The package-private constructors instead read through a
 * DataInputStream over a byte array payload or a ChunkedInputStream, and rewind restarts that
 * reading. The no-argument constructor leaves both sides null, so getInput and getOutput return
 * null and toByteArray throws NullPointerException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CacheEntry2 {

    public byte type;
    private ByteArrayOutputStream bufOut = null;
    private DataOutputStream dataOut = null;
    private ByteArrayInputStream bufIn = null;
    private DataInputStream dataIn = null;
    /**
     * These bytes back the read side. RecordCache.entryChunks also takes them as a single chunk
     * when it persists the entry.
     */
    byte[] payload;
    /**
     * Only the chunked constructor sets this. When it is set, rewind resets it instead of bufIn.
     */
    ChunkedInputStream stream;

    public CacheEntry2() {
        bufOut = null;
        dataOut = null;
        bufIn = null;
        dataIn = null;
    }

    public CacheEntry2(final int type) {
        bufOut = null;
        dataOut = null;
        bufIn = null;
        dataIn = null;
        // The cast keeps only the low 8 bits, so a type of 200 is stored as -56 and 256 as 0.
        this.type = (byte) type;
        bufOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(bufOut);
    }

    public CacheEntry2(final byte type) {
        bufOut = null;
        dataOut = null;
        bufIn = null;
        dataIn = null;
        this.type = type;
        bufOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(bufOut);
    }

    CacheEntry2(final byte type, final byte[] payload) {
        this.payload = payload;
        bufOut = null;
        dataOut = null;
        bufIn = null;
        dataIn = null;
        this.type = type;
        bufIn = new ByteArrayInputStream(payload);
        dataIn = new DataInputStream(bufIn);
    }

    /**
     * bufIn stays null here, so rewind works only through stream.reset, which returns to the first
     * chunk's offset.
     */
    CacheEntry2(final byte type, final ChunkedInputStream stream) {
        this.type = type;
        this.stream = stream;
        dataIn = new DataInputStream(stream);
    }

    /**
     * Returns true once reading can start over from the beginning. A ByteArrayInputStream built
     * over a whole array resets to position 0. A fresh DataInputStream is wrapped around the reset
     * stream. Returns false for write-only entries and when any error occurs.
     */
    boolean rewind() {
        try {
            if (stream != null) {
                stream.reset();
                dataIn = new DataInputStream(stream);
                return true;
            }
            if (bufIn == null) {
                return false;
            }
            bufIn.reset();
            dataIn = new DataInputStream(bufIn);
            return true;
        } catch (final Throwable ignore) {
            return false;
        }
    }

    /**
     * Works only on entries built by a type constructor, because bufOut is null otherwise.
     */
    public byte[] toByteArray() {
        return bufOut.toByteArray();
    }

    public DataInputStream getInput() {
        return dataIn;
    }

    public DataOutputStream getOutput() {
        return dataOut;
    }

    /**
     * Closes whichever side exists and swallows IOException, so close itself never throws.
     */
    public void close() {
        try {
            if (dataIn != null) {
                dataIn.close();
            }
            if (dataOut != null) {
                dataOut.close();
            }
        } catch (final IOException ex) {
        }
    }

}
