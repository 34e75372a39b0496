/*
 * Presents an array of byte chunks, each starting at its own offset, as one continuous input
 * stream. total is fixed at construction as the sum of each chunk's length minus its offset.
 * remaining counts down from total as bytes are read, so available() reports what is left. reset()
 * needs no mark and always returns to the first chunk's offset. skipEmptyChunks moves the cursor
 * past used-up chunks, and both read methods move between chunks only through it.
 */
package unnamed;

import java.io.InputStream;

final class ChunkedInputStream extends InputStream {

    private final byte[][] chunks;
    private final int[] offsets;
    private int chunk;
    private int position;
    private int remaining;
    private final int total;

    /**
     * offsets needs an entry for every chunk, and no offset may exceed its chunk's length. Both
     * arrays are kept by reference.
     */
    ChunkedInputStream(final byte[][] chunks, final int[] offsets) {
        this.chunks = chunks;
        this.offsets = offsets;
        int sum = 0;
        for (int i = 0; i < chunks.length; ++i) {
            // For example, chunks of 10 and 5 bytes with offsets 2 and 0 give a total of 8 + 5 =
            // 13.
            sum += chunks[i].length - offsets[i];
        }
        total = sum;
        reset();
    }

    @Override
    public synchronized void reset() {
        chunk = 0;
        position = (chunks.length > 0) ? offsets[0] : 0;
        remaining = total;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Moves to the next chunk while the current one is used up and sets position to that chunk's
     * offset. Returns false once every chunk is past. A chunk whose offset equals its length is
     * skipped without reading.
     */
    private boolean skipEmptyChunks() {
        while (chunk < chunks.length && position >= chunks[chunk].length) {
            if (++chunk < chunks.length) {
                position = offsets[chunk];
            }
        }
        return chunk < chunks.length;
    }

    @Override
    public int read() {
        if (!skipEmptyChunks()) {
            return -1;
        }
        --remaining;
        return chunks[chunk][position++] & 0xFF;
    }

    /**
     * Keeps copying across chunks until len bytes are filled or the data runs out. It returns -1
     * only when nothing was copied. For example, asking for 6 bytes with 4 left in the current
     * chunk copies those 4, then 2 from the next chunk.
     */
    @Override
    public int read(final byte[] buf, final int off, final int len) {
        if (len <= 0) {
            return 0;
        }
        int copied = 0;
        while (copied < len && skipEmptyChunks()) {
            final byte[] src = chunks[chunk];
            int take = src.length - position;
            if (take > len - copied) {
                take = len - copied;
            }
            System.arraycopy(src, position, buf, off + copied, take);
            position += take;
            copied += take;
        }
        remaining -= copied;
        return (copied == 0) ? -1 : copied;
    }

    @Override
    public long skip(final long n) {
        long skipped;
        for (skipped = 0; skipped < n && read() >= 0; ++skipped) {
        }
        return skipped;
    }

    @Override
    public int available() {
        return remaining;
    }

    byte[][] getChunks() {
        return chunks;
    }

    int[] getOffsets() {
        return offsets;
    }

}
