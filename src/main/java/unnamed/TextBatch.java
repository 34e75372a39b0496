/*
 * Records text boxes, aligned text boxes and filled rectangles into fixed parallel arrays of 2048
 * slots, but only while enabled is set. Each position is converted to device coordinates by adding
 * the Graphics translation. A shared orderCounter stamps every recorded entry across all three
 * lists, so a consumer can restore the order in which the calls were made. Once a list holds 2048
 * entries, further calls for that list are dropped silently.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBatch {
    public static boolean enabled;
    public static int alignedCount = 0;
    public static int rectCount;
    /**
     * Rectangle bounds after intersecting with the clip in force when it was queued; the width or
     * height is zero or negative when the rectangle lies outside that clip.
     */
    public static final int[] clipLeft = new int[2048];
    public static final int[] clipTop = new int[2048];
    public static final int[] clipWidth = new int[2048];
    public static final int[] clipHeight = new int[2048];
    public static int textCount;
    public static final int[] textLeft = new int[2048];
    public static final int[] textTop = new int[2048];
    public static final int[] textWidth = new int[2048];
    public static final int[] textHeight = new int[2048];
    public static final int[] textOrder = new int[2048];
    public static final String[] textStrings = new String[2048];
    public static final int[] alignedLeft = new int[2048];
    public static final int[] alignedTop = new int[2048];
    public static final int[] alignedWidth = new int[2048];
    public static final int[] alignedHeight = new int[2048];
    public static final int[] alignedOrder = new int[2048];
    public static final String[] alignedStrings = new String[2048];
    public static final int[] rectLeft = new int[2048];
    public static final int[] rectTop = new int[2048];
    public static final int[] rectWidth = new int[2048];
    public static final int[] rectHeight = new int[2048];
    public static final int[] rectOrder = new int[2048];
    public static final int[] rectColor = new int[2048];
    /**
     * Shared by all three queue methods, so order values are unique across text, aligned text and
     * rectangles, and each list's order values rise with its index.
     */
    static int orderCounter = 0;
    public static int flushCount = 0;

    /**
     * Null or empty text is skipped. Align 2 centres the box on x, align 1 makes x the right edge,
     * and other values keep x as the left edge; for example, x 100, width 40 and align 2 record
     * left 80. The entry is kept only if its box overlaps the clip, and edges that merely touch
     * count as outside.
     */
    public static void queueAlignedText(Graphics g, String text, int x, int y, int width, int height, int align) {
        if (enabled && text != null && text.length() != 0) {
            if (alignedCount < 2048) {
                int left = x + g.getTranslateX();
                int top = y + g.getTranslateY();
                if (align == 2) {
                    left -= width / 2;
                } else if (align == 1) {
                    left -= width;
                }

                int clipX = g.getClipX() + g.getTranslateX();
                int clipY = g.getClipY() + g.getTranslateY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                if (left + width > clipX && top + height > clipY && left < clipX + clipW && top < clipY + clipH) {
                    int index = alignedCount++;
                    alignedLeft[index] = left;
                    alignedTop[index] = top;
                    alignedWidth[index] = width;
                    alignedHeight[index] = height;
                    alignedStrings[index] = text;
                    alignedOrder[index] = orderCounter++;
                }
            }
        }
    }

    /**
     * Unlike queueAlignedText, this checks that width and height are positive instead of checking
     * the text, and it never shifts for alignment.
     */
    public static void queueText(Graphics g, String text, int x, int y, int width, int height) {
        if (enabled) {
            if (textCount < 2048) {
                if (width > 0 && height > 0) {
                    int left = x + g.getTranslateX();
                    int top = y + g.getTranslateY();
                    int clipX = g.getClipX() + g.getTranslateX();
                    int clipY = g.getClipY() + g.getTranslateY();
                    int clipW = g.getClipWidth();
                    int clipH = g.getClipHeight();
                    if (left + width > clipX && top + height > clipY && left < clipX + clipW && top < clipY + clipH) {
                        int index = textCount++;
                        textLeft[index] = left;
                        textTop[index] = top;
                        textWidth[index] = width;
                        textHeight[index] = height;
                        textStrings[index] = text;
                        textOrder[index] = orderCounter++;
                    }
                }
            }
        }
    }

    /**
     * Rectangles are recorded even when wholly clipped, with the clipped bounds stored beside
     * them. Example: left 10 and width 50 against a clip from 0 to 40 store clipLeft 10 and
     * clipWidth 30.
     */
    public static void queueRect(Graphics g, int color, int x, int y, int width, int height) {
        if (enabled) {
            if (rectCount < 2048) {
                int index = rectCount++;
                rectLeft[index] = x + g.getTranslateX();
                rectTop[index] = y + g.getTranslateY();
                rectWidth[index] = width;
                rectHeight[index] = height;
                rectColor[index] = color;
                rectOrder[index] = orderCounter++;
                int clipX = g.getClipX() + g.getTranslateX();
                int clipY = g.getClipY() + g.getTranslateY();
                int left = Math.max(rectLeft[index], clipX);
                int top = Math.max(rectTop[index], clipY);
                int right = Math.min(rectLeft[index] + width, clipX + g.getClipWidth());
                int bottom = Math.min(rectTop[index] + height, clipY + g.getClipHeight());
                clipLeft[index] = left;
                clipTop[index] = top;
                clipWidth[index] = right - left;
                clipHeight[index] = bottom - top;
            }
        }
    }
}
