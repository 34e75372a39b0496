/*
 * Recognizes and unpacks a pack. The 9-byte header holds four magic bytes, a format byte that must
 * be 1, a two-byte pack id, a byte that readPackVersion reports, and an entry count; entries of a
 * UTF name, an int size and that many bytes follow. parsePackId pulls the four-digit id out of a
 * "/pk/" resource path.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

public final class PackReader {
    // Packs start with the magic bytes "HTPK".
    public static boolean isPackData(byte[] data) {
        return data != null && data.length >= 9
                && data[0] == 72 && data[1] == 84 && data[2] == 80 && data[3] == 75;
    }

    public static int readPackVersion(byte[] data) {
        return isPackData(data) ? data[7] & 0xFF : -1;
    }

    /**
     * Gives null on any mismatch instead of throwing: a format byte other than 1, a different id
     * when packId is positive, a size outside 0..262144 or beyond the remaining bytes, no entry
     * ending in ".dl", or any read error. A repeated name keeps the later content.
     */
    public static Hashtable readPackEntries(byte[] data, int packId) {
        if (!isPackData(data)) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.skip(4L);
            if (in.readUnsignedByte() != 1) {
                return null;
            }
            int fileId = in.readShort();
            in.readUnsignedByte();
            if (packId > 0 && fileId != packId) {
                return null;
            }
            int count = in.readUnsignedByte();
            Hashtable table = new Hashtable();
            boolean hasDl = false;
            for (int i = 0; i < count; i++) {
                String name = in.readUTF();
                int size = in.readInt();
                if (size < 0 || size > 262144 || size > in.available()) {
                    return null;
                }
                byte[] content = new byte[size];
                in.readFully(content);
                table.put(name, content);
                if (name.endsWith(".dl")) {
                    hasDl = true;
                }
            }
            return hasDl ? table : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Needs four digits after "/pk/", then an optional "s", then the end, "." or "_". For example,
     * "/pk/0123s_a" gives "0123s" and "/pk/0123x" gives null.
     */
    public static String parsePackId(String path) {
        if (path == null || !path.startsWith("/pk/") || path.length() < 8) {
            return null;
        }
        for (int i = 4; i < 8; i++) {
            char c = path.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
        }
        int end = 8;
        if (path.length() > 8 && path.charAt(8) == 's') {
            end = 9;
        }
        if (path.length() > end) {
            char c = path.charAt(end);
            if (c != '.' && c != '_') {
                return null;
            }
        }
        return path.substring(4, end);
    }
}
