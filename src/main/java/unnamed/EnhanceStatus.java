/*
 * Handles message -120 from the server and builds the text shown for item enhancement.
 * handlePacket reads a subcommand byte. Result lines (0) are stored per item in two caches that
 * measureHeight and drawLines read back. Tracked-item numbers (1) overwrite the static fields that
 * progressText and statusText format. Subcommands 2 to 4 pass the stream on to other screens, and
 * 5 clears their busy flags. sendEnhance writes the outgoing side of the same message.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// Enhancement info and result lines exchanged with the server through message -120.
public final class EnhanceStatus {
    /**
     * Keyed by Integer item id and filled together in cacheResult: textCache holds the joined
     * formatted lines, argsCache holds Object[]{ranks, resultIds} with the raw, unclamped ranks
     * for drawing.
     */
    static final Hashtable textCache = new Hashtable();
    static final Hashtable argsCache = new Hashtable();
    private static final int MAX = 300;

    // Enhancement state of the tracked item (targetId is -1 when none).
    public static int targetId = -1, enhanceLevel, successRate, pityBonus, protectLevel, enhanceCost, ownedCount;

    // Cached text of an item's result lines, or "" when absent.
    public static String getText(int targetId) {
        final Object v = textCache.get(new Integer(targetId));
        return (v == null) ? "" : (String) v;
    }

    /**
     * ranks must have at least as many entries as resultIds. Only the formatted text clamps ranks,
     * so rank 7 is written as "0" while argsCache keeps 7.
     */
    public static void cacheResult(final int targetId, final int[] ranks, final String[] resultIds) {
        final StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < resultIds.length) {
            int n = ranks[i];
            // Ranks outside 0..5 fall back to 0.
            if (n < 0 || n > 5) {
                n = 0;
            }
            sb.append(BagItem.formatLine(resultIds[i], String.valueOf(n)));
            i++;
        }
        // The size check runs before the put, so the caches can hold 301 entries; the next put
        // then empties both, even if it only replaces an existing key.
        if (textCache.size() > MAX) {
            textCache.clear();
            argsCache.clear();
        }
        textCache.put(new Integer(targetId), sb.toString());
        argsCache.put(new Integer(targetId), new Object[]{ranks, resultIds});
    }

    // Text colour for a result line's rank.
    static int colorFor(final int rank) {
        switch (rank) {
            case 1: return 0x1E6A22;
            case 2: return 0x1E3E86;
            case 4: return 0x8A5A12;
            case 5: return 0x8E1A0E;
            default: return 0x7A5634;
        }
    }

    // Pixel height of an item's wrapped result lines (0 when absent).
    public static int measureHeight(final int targetId, final int maxWidth) {
        final Object v = argsCache.get(new Integer(targetId));
        if (v == null) {
            return 0;
        }
        final String[] resultIds = (String[]) ((Object[]) v)[1];
        int n = 0;
        int i = 0;
        while (i < resultIds.length) {
            // Uses the same wrap call as drawLines so the measured height matches what is drawn.
            // With two results wrapping to 1 and 2 lines at line height 10: 2 + 3*10 + 4 = 36.
            n += GraphicsText.wrapText(resultIds[i], 3, maxWidth, 3).length;
            i++;
        }
        return 2 + n * GraphicsText.getLineHeight(3) + 4;
    }

    public static int drawLines(final Graphics g, final int targetId, final int x, int y, final int maxWidth, final int maxY) {
        final Object v = argsCache.get(new Integer(targetId));
        if (v == null) {
            return y;
        }
        final int[] ranks = (int[]) ((Object[]) v)[0];
        final String[] resultIds = (String[]) ((Object[]) v)[1];
        final int lh = GraphicsText.getLineHeight(3);
        // The 2-pixel top gap matches the leading 2 in measureHeight.
        y += 2;
        int i = 0;
        while (i < resultIds.length) {
            final String[] lines = GraphicsText.wrapText(resultIds[i], 3, maxWidth, 3);
            int j = 0;
            while (j < lines.length) {
                // Stops before any line that would end past maxY and returns the y reached, so the
                // caller can continue below partial output.
                if (y + lh > maxY) {
                    return y;
                }
                // Lines after the first of a wrapped result are indented by 8 pixels. Unclamped
                // ranks outside 1, 2, 4 and 5 get colorFor's default colour.
                GraphicsText.drawText(g, lines[j], x + ((j > 0) ? 8 : 0), y, 3, colorFor(ranks[i]), 0);
                y += lh;
                j++;
            }
            i++;
        }
        return y;
    }

    // Short success-rate label for the tracked item, or null.
    public static String progressText(final int targetId) {
        // A label appears only for the tracked item while enhanceLevel is positive.
        if (targetId != EnhanceStatus.targetId || enhanceLevel <= 0) {
            return null;
        }
        return new StringBuffer().append("\u0110\u1eadp ").append(successRate).append("%").toString();
    }

    // Enhancement status line for the tracked item, or null when it isn't tracked.
    public static String statusText(final int targetId) {
        if (targetId != EnhanceStatus.targetId) {
            return null;
        }
        // A non-positive level gives a fixed message instead of the rate line.
        if (enhanceLevel <= 0) {
            return "\u0110\u00e3 \u0111\u1ea1t +15.";
        }
        String s = new StringBuffer().append("L\u00ean +").append(enhanceLevel).append(": t\u1ec9 l\u1ec7 ").append(successRate).append("%").append((pityBonus > 0) ? new StringBuffer().append(" (g\u1ed3m +").append(pityBonus).append("% pity)").toString() : "").append(" \u00b7 ").append(CurrencyHelper.formatGrouped((long) enhanceCost)).append(" xu \u00b7 ").append(EnhanceStatus.ownedCount).append(" \u0111\u00e1").toString();
        // A protect level replaces the second suffix, which appears only when there is no protect
        // level and the level is at least 7.
        if (protectLevel > 0) {
            s = new StringBuffer().append(s).append(" \u00b7 gi\u1eef m\u1ed1c +").append(protectLevel).toString();
        } else if (enhanceLevel >= 7) {
            s = new StringBuffer().append(s).append(" \u00b7 tr\u01b0\u1ee3t \u22121 c\u1ea5p (m\u1ed1c neo +7 / +10 / +13)").toString();
        }
        return s;
    }

    /**
     * Returns false for other message types so another handler can take them. Read errors are
     * swallowed and true is still returned, so a short case-1 payload can leave the tracked fields
     * partly updated.
     */
    public static boolean handlePacket(final CacheEntry2 msg) {
        if (msg.type != -120) {
            return false;
        }
        try {
            final DataInputStream ds = msg.getInput();
            switch (ds.readByte()) {
                case 0: {
                    // This local shadows the static targetId only inside this block; case 1 writes
                    // the static field.
                    final int targetId = ds.readShort();
                    // The count is unsigned, 0 to 255, and each rank is a signed byte.
                    final int count = ds.readUnsignedByte();
                    final int[] ranks = new int[count];
                    final String[] resultIds = new String[count];
                    int i = 0;
                    while (i < count) {
                        ranks[i] = ds.readByte();
                        resultIds[i] = ds.readUTF();
                        i++;
                    }
                    cacheResult(targetId, ranks, resultIds);
                    break;
                }
                case 1: {
                    targetId = ds.readShort();
                    enhanceLevel = ds.readUnsignedByte();
                    successRate = ds.readUnsignedByte();
                    pityBonus = ds.readUnsignedByte();
                    protectLevel = ds.readUnsignedByte();
                    enhanceCost = ds.readInt();
                    ownedCount = ds.readUnsignedByte();
                    break;
                }
                case 2: {
                    CraftScreen.loadRecipes(ds);
                    break;
                }
                case 3: {
                    CraftScreen.loadStatus(ds);
                    break;
                }
                case 4: {
                    GemInlayScreen.readData(ds);
                    break;
                }
                case 5: {
                    // Both values are read and discarded.
                    ds.readByte();
                    ds.readUTF();
                    CraftScreen.busy = false;
                    GemInlayScreen.rateLimited = false;
                    break;
                }
            }
        } catch (Throwable t) {}
        return true;
    }

    // Client → server: a subcommand followed by values written as shorts (width 2) or bytes.
    static void sendEnhance(final int subCmd, final int[] dura, final int[] action) {
        try {
            // dura and action are parallel arrays. action[i] == 2 writes dura[i] as a short; any
            // other value writes its low byte. A null dura sends only the subcommand.
            final CacheEntry2 ms = new CacheEntry2(-120);
            ms.getOutput().writeByte(subCmd);
            int i = 0;
            while (dura != null && i < dura.length) {
                if (action[i] == 2) {
                    ms.getOutput().writeShort(dura[i]);
                } else {
                    ms.getOutput().writeByte(dura[i]);
                }
                i++;
            }
            // Any exception while building or queueing is swallowed, so nothing is sent.
            GameClient.getInstance().connection.offer(ms);
        } catch (Throwable t) {}
    }

    public static String titleText(final int gem, final int netId) {
        // Joins a fixed prefix, the element name for gem and netId, separated by spaces.
        return new StringBuffer().append("Ng\u1ecdc ").append(ColorUtil.elementName(gem)).append(" ").append(netId).toString();
    }

}
