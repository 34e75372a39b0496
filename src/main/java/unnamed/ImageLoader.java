package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reader of a packed image archive such as "/npc.sh": a short entry count, then for each entry a
 * UTF name, an int length and that many bytes. One archive is open at a time. Images read through
 * loadImage are kept until releaseAll.
 */
public class ImageLoader {
    private static Hashtable entries = new Hashtable();
    private static final Hashtable images = new Hashtable();
    private static String openPath = "";
    private static Image placeholder;
    private static int opened;

    /** Opens the archive given as bytes, or the jar resource at path when data is null. */
    public ImageLoader(String path, byte[] data) {
        if (data != null) {
            open(data);
        } else {
            open(path);
        }
    }

    public static void open(String path) {
        open(SpriteCache.readResource(path));
        openPath = path;
    }

    public static void open(byte[] data) {
        close();
        openPath = "#" + (++opened);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int n = in.readShort(); n > 0; n--) {
                String name = in.readUTF();
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                entries.put(name, bytes);
            }
        } catch (Exception e) {
        }
    }

    /** The bytes of an entry of the open archive, or null. */
    public static byte[] loadBytes(String name) {
        return (byte[]) entries.get(name);
    }

    /**
     * The image of an entry. A missing entry gives a transparent placeholder (Npc draws its body
     * unchecked; SparkleStep's particles cut 13x15 frames from rows 0-3).
     */
    public static Image loadImage(String name) {
        String key = openPath + ":" + name;
        Image image = (Image) images.get(key);
        if (image == null) {
            byte[] bytes = loadBytes(name);
            image = bytes == null ? null : Assets.createImage(bytes);
            if (image != null) {
                images.put(key, image);
            } else {
                if (placeholder == null) {
                    placeholder = Assets.blank(16, 64);
                }
                image = placeholder;
            }
        }
        return image;
    }

    public static void close() {
        entries = new Hashtable();
        openPath = "";
    }

    public static void releaseAll() {
        images.clear();
    }
}
