/*
 * Frame animation read from a packed byte stream: load fills parts with source rectangles, frames
 * with base and overlay cell lists per frame, and frameOrder. advance moves orderIndex through
 * frameOrder and sets frameIndex according to playMode, which the constructors derive from
 * deadline. Each paint method draws the cells of one FrameGroup layer from the image IconCache
 * returns for bankIndex, clipping every source rectangle to the image. paint and paintOverlay use
 * frameIndex with offsetX/offsetY; paintAt and paintOverlayAt take a position; the Flipped methods
 * also take a frame index and a mirror mode.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Frame-based sprite animation drawn from an image bank.
 */
public class Sprite2 {

    /**
     * One FrameGroup per frame, in stream order; frameIndex and the frameOrder entries index this
     * list.
     */
    public  Vector frames     = new Vector();  // Vector<FrameGroup>
    public  Vector spares     = new Vector();
    public  byte[] frameOrder;                 // animation frame index sequence
    /**
     * Indexed by each Cell's partIndex; f.x and f.y give the source corner and f.width and
     * f.height the size passed to drawRegion.
     */
    public  SpriteRect[] parts;                    // source rectangles
    /**
     * Each table starts as a one-byte array; load replaces indexes 0, 1 and 3 only, so tables[2]
     * keeps its single byte.
     */
    public  byte[][] tables   = { new byte[1], new byte[1], new byte[1], new byte[1] };
    public  byte tag;
    public  int  bankIndex = 0;               // resource/bank index
    public  byte frameIndex;                    // current animation frame
    /**
     * Milliseconds compared with System.currentTimeMillis in playMode 2; the constructors read -1
     * as playMode 3 and 0 as playMode 1.
     */
    public  long deadline;


    /**
     * Read by every constructor: the speed of a Cell found under the bank index becomes
     * loopSeconds.
     */
    public static Hashtable registry = new Hashtable();  // String of bank index -> Cell

    /**
     * deadline -1 selects looping (3), 0 play once (1), and any other value play until the
     * deadline (2); the layered argument is stored in repeat.
     */
    public Sprite2(int bankIndex, int cell2, int unused2, long deadline, boolean visible, boolean enabled, boolean layered, int zLayer, byte group) {
        this.deadline = deadline;
        this.bankIndex = (short) bankIndex;
        this.group = group;
        if (deadline == -1) this.playMode = 3;
        else if (deadline == 0) this.playMode = 1;
        else this.playMode = 2;
        this.visible = visible;
        this.enabled = enabled;
        this.repeat = layered;
        this.layer = (byte) zLayer;
        Cell info = (Cell) registry.get(new StringBuffer().append(bankIndex).toString());
        if (info != null) setSpeed(info.speed);
    }

    // --- Constructors ---

    public Sprite2(int bankIndex, int a, int b, long deadline) {
        // Same mode choice as the full constructor, but visible, enabled, group and layer keep
        // their defaults.
        this.deadline = deadline;
        this.bankIndex = (short) bankIndex;
        if (deadline == -1) playMode = 3;
        else if (deadline == 0) playMode = 1;
        else playMode = 2;

        Cell info = (Cell) registry.get(new StringBuffer().append(bankIndex).toString());
        if (info != null) {
            setSpeed(info.speed);
        }
    }

    /**
     * Only sets the pause, in whole seconds, that advance waits between loops in playMode 3.
     */
    public void setSpeed(byte loopSeconds) {
        this.loopSeconds = loopSeconds;
    }
    public Sprite2(int bankIndex) {
        // Leaves playMode at 0, which advance handles like play-once.
        this.bankIndex = bankIndex;
        Cell info = (Cell) registry.get(new StringBuffer().append(bankIndex).toString());
        if (info != null) setSpeed(info.speed);
    }

    public void load(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

            // Stream starts with a part count byte, then five unsigned bytes per part passed
            // straight to the SpriteRect constructor.
            byte partCount = in.readByte();
            parts = new SpriteRect[partCount];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = new SpriteRect(in.readUnsignedByte(), in.readUnsignedByte(),
                    in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
            }

            // read frames
            for (short count = in.readShort(); count > 0; count--) {
                // Each frame holds a cell count byte, then per cell two shorts and a byte for the
                // Cell constructor, a flip byte and a layer byte. Layer 0 goes to the base list
                // and any other value to the overlay list.
                byte cellCount = in.readByte();
                Vector layer0 = new Vector();
                Vector layer1  = new Vector();
                for (int i = 0; i < cellCount; i++) {
                    Cell s = new Cell(in.readShort(), in.readShort(), in.readByte());
                    s.flip = in.readByte();
                    s.layer = in.readByte();
                    if (s.layer == 0) layer0.addElement(s);
                    else             layer1.addElement(s);
                }
                // frames is appended to, never cleared, so a second load keeps the first load's
                // frames in front.
                frames.addElement(new FrameGroup(layer0, layer1));
            }

            // read frame order
            short frameCount = (short) in.readUnsignedByte();
            // The entry count is one unsigned byte, but each entry is read as a two-byte short and
            // only its low byte is kept.
            frameOrder = new byte[frameCount];
            for (int i = 0; i < frameOrder.length; i++) {
                frameOrder[i] = (byte) in.readShort();
            }

            // tag is a single byte between the order list and the tables.
            tag = in.readByte();

            // read tables 0, 1 and 3 (sequential reads)
            byte len = in.readByte();
            // Each table is a length byte followed by that many bytes; load reads no table 2 from
            // the stream.
            tables[0] = new byte[len];
            for (int i = 0; i < len; i++) tables[0][i] = in.readByte();

            len = in.readByte();
            tables[1] = new byte[len];
            for (int i = 0; i < len; i++) tables[1][i] = in.readByte();

            len = in.readByte();
            tables[3] = new byte[len];
            for (int i = 0; i < len; i++) tables[3][i] = in.readByte();
        } catch (Exception ex) {
            // A read error is printed and load stops, keeping the fields filled up to that point.
            ex.printStackTrace();
        }
    }

    // ----------------------------------------------------------------
    // INDEXED PAINT - draws the base layer of a given frame at x,y
    // flipMode 2 or 6 mirrors horizontally, other = normal
    // ----------------------------------------------------------------
    public void paintFlipped(Graphics g, int x, int y, int frameIdx, int flipMode) {
        // Indexes at or past the end of frames draw nothing.
        if (frameIdx >= frames.size()) return;

        FrameGroup fi = (FrameGroup) frames.elementAt(frameIdx);

        try {
            Vector layer0 = fi.base;

            for (int i = 0; i < layer0.size(); i++) {
                Cell s = (Cell) layer0.elementAt(i);
                SpriteRect f = parts[s.partIndex];

                // The bank image is fetched for each cell; a missing icon or image skips only that
                // cell.
                IconInfo src = IconCache.getIcon((short) bankIndex);
                if (src == null || src.image == null) continue;

                                int sx = s.x;
                int sy = f.width;
                int sw = f.height;
                short sh = f.x;
                short sTop = f.y;

                int imgW = src.image.getWidth();
                int imgH = src.image.getHeight();
                // Clamp to the image: a start past the edge resets to 0, and a size that runs past
                // it is cut; x 60 with width 20 on a 64-wide image becomes width 4.
                if (sh > imgW) sh = 0;
                if (sTop > imgH) sTop = 0;
                if (sh + sy > imgW) sy = imgW - sh;
                if (sTop + sw > imgH) sw = imgH - sTop;

                // A cell with flip 1 is drawn with transform 2, the MIDP TRANS_MIRROR. Mode 2 or 6
                // swaps that and mirrors the cell's x about the origin, so a cell at x 5 and width
                // 10 lands at -15.
                int t = (s.flip == 1) ? 2 : 0;
                if (flipMode == 2 || flipMode == 6) {
                    if (t == 2) t = 0;
                    else t = 2;
                    sx = -(sx + sy);
                }

                // Anchor 0 places the region's top-left corner at the position, which is shifted
                // by the cell offset and by originX/originY.
                g.drawRegion(src.image, sh, sTop, sy, sw, t, x + sx + originX, y + s.y + originY, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static byte KIND_ONCE = 0;
    public static byte KIND_LOOP = 1;
    public static byte KIND_PINGPONG = 2;

    public static byte ALIGN_LEFT = 0;
    public static byte ALIGN_CENTER = 1;
    public static byte ALIGN_RIGHT = 2;

    // ----------------------------------------------------------------
    // PAINT - draws the base layer of the current frame at offsetX/offsetY
    // ----------------------------------------------------------------
    public void paint(Graphics g) {
        // Same clipping and drawing as paintFlipped, but for the current frameIndex at
        // offsetX/offsetY.
        if (frameIndex >= frames.size()) return;

        FrameGroup fi = (FrameGroup) frames.elementAt(frameIndex);

        try {
            Vector layer0 = fi.base;
            for (int i =0 ; i < layer0.size(); i++) {
                Cell s = (Cell) layer0.elementAt(i);
                SpriteRect f = parts[s.partIndex];

                IconInfo src = IconCache.getIcon((short) bankIndex);
                if (src == null || src.image == null) continue;

                int sx = s.x;
                int sy = f.width;
                int sw = f.height;
                short sh = f.x;
                short sTop = f.y;
                int imgW = src.image.getWidth();
                int imgH = src.image.getHeight();

                if (sh > imgW) sh = 0;
                if (sTop > imgH) sTop = 0;
                if (sh + sy > imgW) sy = imgW - sh;
                if (sTop + sw > imgH) sw =imgH - sTop;

                // Mirroring here comes only from each cell's own flip byte.
                int t = (s.flip == 1) ? 2 : 0;
                int transform = 0;

                if (transform == 2 || transform == 6) {
                    if (t == 2) t = 0;
                    else t = 2;
                    sx = -(sx + sy);
                }

                g.drawRegion(src.image, sh, sTop, sy, sw, t, offsetX + sx + originX, offsetY + s.y + originY, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overlay counterpart of paint: draws the layer-1 cells of the current frame at
     * offsetX/offsetY.
     */
    public void paintOverlay(Graphics g) {
        if (frameIndex >= frames.size()) return;

        FrameGroup fi = (FrameGroup) frames.elementAt(frameIndex);

        try {
            Vector layer1 = fi.overlay;
            for (int i = 0; i < layer1.size(); i++) {
                Cell s = (Cell) layer1.elementAt(i);
                SpriteRect f = parts[s.partIndex];

                IconInfo src = IconCache.getIcon((short) bankIndex);
                if (src == null || src.image == null) continue;

                int sx = s.x;
                int sy = f.width;
                int sw = f.height;
                short sh = f.x;
                short sTop = f.y;

                int imgW = src.image.getWidth();
                int imgH = src.image.getHeight();

                if (sh > imgW) sh = 0;
                if (sTop > imgH) sTop = 0;
                if (sh + sy > imgW) sy = imgW - sh;
                if (sTop + sw > imgH) sw = imgH - sTop;

                int t = (s.flip == 1) ? 2 : 0;
                int transform = 0;

                if (transform == 2 || transform == 6) {
                    if (t == 2) t = 0;
                    else t = 2;
                    sx = -(sx + sy);
                }

                g.drawRegion(src.image, sh, sTop, sy, sw, t, offsetX + sx + originX, offsetY + s.y + originY, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overlay counterpart of paintFlipped: takes any frame index and position, and mode 2 or 6
     * mirrors the cells the same way.
     */
    public void paintOverlayFlipped(Graphics g, int x, int y, int frameIdx, int mode) {
        if (frameIdx >= frames.size()) return;

        FrameGroup fi = (FrameGroup) frames.elementAt(frameIdx);

        try {
            Vector layer1 = fi.overlay;
            for (int i = 0; i < layer1.size(); i++) {
                Cell s = (Cell) layer1.elementAt(i);
                SpriteRect f = parts[s.partIndex];

                IconInfo src = IconCache.getIcon((short) bankIndex);
                if (src == null || src.image == null) continue;

                int sx = s.x;
                int sy = f.width;
                int sw = f.height;
                short sh = f.x;
                short sTop = f.y;

                int imgW = src.image.getWidth();
                int imgH = src.image.getHeight();

                if (sh > imgW) sh = 0;
                if (sTop > imgH) sTop = 0;
                if (sh + sy > imgW) sy = imgW - sh;
                if (sTop + sw > imgH) sw = imgH - sTop;

                int t = (s.flip == 1) ? 2 : 0;

                if (mode == 2 || mode == 6) {
                    if (t == 2) t = 0;
                    else t = 2;
                    sx = -(sx + sy);
                }

                g.drawRegion(src.image, sh, sTop, sy, sw, t, x + sx + originX, y + s.y + originY, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // ----------------------------------------------------------------
    // PAINT AT - paints the base layer at given coords (no offsetX/Y)
    // ----------------------------------------------------------------
    public void paintAt(Graphics g, int x, int y) {
        if (frameIndex >= frames.size()) return;

        FrameGroup fi = (FrameGroup) frames.elementAt(frameIndex);

        try {
            Vector layer1 = fi.overlay;
            Vector layer0 = fi.base;

            for (int i = 0; i < layer0.size(); i++) {
                Cell s = (Cell) layer0.elementAt(i);
                SpriteRect f = parts[s.partIndex];

                IconInfo src = IconCache.getIcon((short) bankIndex);
                if (src == null || src.image == null) continue;

                short sx = s.x;
                int sy = f.width;
                int sw = f.height;
                short sh = f.x;
                short sTop = f.y;
                int sBottom = src.image.getWidth();
                int sRight = src.image.getHeight();

                // Same clamping as paintFlipped, with sBottom holding the image width and sRight
                // its height.
                if (sh > sBottom) sh = 0;
                if (sTop > sRight) sTop = 0;
                if (sh + sy > sBottom) sy = sBottom - sh;
                if (sTop + sw > sRight) sw = sRight - sTop;

                int t = (s.flip == 1) ? 2 : 0;

                // No mirror mode: the transform comes only from the cell's flip byte.
                g.drawRegion(src.image, sh, sTop, sy, sw, t, x + sx + originX, y + s.y + originY, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overlay counterpart of paintAt: draws layer-1 cells of the current frame at the given
     * position.
     */
    public void paintOverlayAt(Graphics g, int x, int y) {
        if (frameIndex >= frames.size()) return;

        FrameGroup fi = (FrameGroup) frames.elementAt(frameIndex);

        try {
            Vector layer1 = fi.overlay;
            for (int i = 0; i < layer1.size(); i++) {
                Cell s = (Cell) layer1.elementAt(i);
                SpriteRect f = parts[s.partIndex];

                IconInfo src = IconCache.getIcon((short) bankIndex);
                if (src == null || src.image == null) continue;

                short sx = s.x;
                int sy = f.width;
                int sw = f.height;
                short sh = f.x;
                short sTop = f.y;
                int sBottom = src.image.getWidth();
                int sRight = src.image.getHeight();

                if (sh > sBottom) sh = 0;
                if (sTop > sRight) sTop = 0;
                if (sh + sy > sBottom) sy = sBottom - sh;
                if (sTop + sw > sRight) sw = sRight - sTop;

                int t = (s.flip == 1) ? 2 : 0;

                g.drawRegion(src.image, sh, sTop, sy, sw, t, x + sx + originX, y + s.y + originY, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ================================================================
    // ANIMATION - steps through frameOrder according to playMode
    // ================================================================
    public void advance() {
        // Any exception is swallowed, for example when frameOrder is still null before load, so
        // the call then leaves the animation unchanged.
        try {
            switch (playMode) {
                // Play once. With 3 entries, the first two calls show entries 1 and 2; the third
                // resets orderIndex to 0 and sets finished, leaving frameIndex on entry 2.
                case 0:
                case 1:
                    orderIndex++;
                    if (orderIndex < frameOrder.length) {
                        frameIndex = frameOrder[orderIndex];
                    }
                    if (orderIndex >= frameOrder.length) {
                        orderIndex = 0;
                        finished = true;
                    }
                    break;
                // Loops through frameOrder, wrapping to entry 0. It sets finished once deadline
                // has passed but keeps looping after that.
                case 2:
                    orderIndex++;
                    if (orderIndex > frameOrder.length - 1) {
                        orderIndex = 0;
                    }
                    if (orderIndex < frameOrder.length) {
                        frameIndex = frameOrder[orderIndex];
                    }
                    if (deadline - System.currentTimeMillis() < 0L) {
                        finished = true;
                    }
                    break;
                // Loop with a pause. With 3 entries, orderIndex goes 1, 2, 3, 4 and waits at 4,
                // holding the last frame, until loopSeconds have passed since lastSwitch. With
                // loopSeconds 0 or less it restarts at once.
                case 3:
                    if (orderIndex <= frameOrder.length) orderIndex++;
                    if (orderIndex < frameOrder.length) {
                        frameIndex = frameOrder[orderIndex];
                    }
                    if (orderIndex > frameOrder.length) {
                        if (loopSeconds <= 0) {
                            orderIndex = 0;
                            break;
                        }
                        // wait loopSeconds before restarting the loop
                        if (System.currentTimeMillis() - lastSwitch > loopSeconds * 1000) {
                            orderIndex = 0;
                            lastSwitch = System.currentTimeMillis();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {}
    }

    public long startTime;
    public int  baseline = 112;
    private byte layer;
    public byte group;
    /**
     * Holds the layered constructor argument.
     */
    public boolean repeat;
    public short orderIndex;              // current index into frameOrder[]
    /**
     * 0, the default left by the single-argument constructor, is handled like 1 in advance.
     */
    public byte playMode = 0;              // 1=once, 2=until deadline, 3=loop
    public byte loopSeconds;               // pause in seconds between loops (playMode 3)
    public boolean visible;
    public boolean enabled;
    /**
     * Drawing position used only by paint and paintOverlay; the methods that take x and y ignore
     * it.
     */
    public short offsetX;
    public short offsetY;
    /**
     * Set by advance in playModes 0 to 2; nothing in this class clears it.
     */
    public boolean finished;               // playback complete

    // Origin offset for positioning
    int originX;
    /**
     * originX and originY are added to every cell position by all six paint methods.
     */
    int originY;    // Y position
    /**
     * Time of the last loop restart in playMode 3, starting at 0.
     */
    private long lastSwitch;


}
