/*
 * Draws small icons from compact float command arrays, scaled to a square of the given size.
 * drawIcon picks a path from the static iconPaths table by index. It lets TextBackend.instance
 * draw the path when that backend exists and accepts it, and otherwise interprets it with
 * drawPath, which resolves color commands through pickColor. Index 0 has no path and falls back to
 * UiDrawing.drawCompass instead. The table is filled once in the static initializer, where
 * buildRadialPoints and concatPaths assemble some entries from generated pieces, and mapIconType
 * converts a type code into a table index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VectorIcons {

    /**
     * Every returned value from 32 to 44 has an entry in iconPaths, and any unlisted code,
     * including 0, 6, 9, 11, 12 or a negative, yields 32.
     */
    public static int mapIconType(int type) {
        switch (type) {
            case 1: return 33;
            case 2: return 34;
            case 3: return 35;
            case 4: return 36;
            case 5: return 44;
            case 7: return 37;
            case 8: return 43;
            case 10: return 38;
            case 13: return 39;
            case 14: return 40;
            case 15: return 41;
            case 16: return 42;
            default: return 32;
        }
    }

    public static void drawIcon(Graphics graphics, int node, int x, int y, int size, int fgColor, int altColor) {
        // Index 0 has no table entry, so the backend is offered LevelIndexTable.tempFloat instead.
        // If it declines, a compass is drawn centered in the square with a radius of at least 3;
        // for example, size 20 gives 20*9/20 = 9.
        if (node == 0) {
            if (TextBackend.instance != null && TextBackend.instance.tryDrawIcon(graphics, LevelIndexTable.tempFloat, x, y, size, fgColor, altColor)) {
                return;
            }
            UiDrawing.drawCompass(graphics, x + (size / 2), y + (size / 2), Math.max(3, (size * 9) / 20), 0);
            return;
        }

        float[] path = null;
        // Out-of-range indices and table slots left null draw nothing rather than throwing.
        if (node >= 0 && node < iconPaths.length) {
            path = iconPaths[node];
        }
        if (path == null) {
            return;
        }

        // The backend gets the first chance, and the path is rasterized here only when the backend
        // is absent or tryDrawIcon returns false.
        TextBackend backend = TextBackend.instance;
        if (backend != null && backend.tryDrawIcon(graphics, path, x, y, size, fgColor, altColor)) {
            return;
        }

        drawPath(graphics, path, x, y, size, fgColor, altColor);
    }

    // Builds a star-shaped polygon command (opcode 3) alternating between outer and inner radius.
    static float[] buildRadialPoints(float cx, float cy, float rOut, float rIn, int points, float startAngle) {
        // Emits twice as many vertices as points, alternating outer and inner radius, each
        // pi/points radians apart. Angle 0 lies straight above the center because x uses sin and y
        // subtracts cos. For points=5 the array holds 2 + 10*2 = 22 floats: the opcode, the count
        // and ten x,y pairs.
        int count = points * 2;
        float[] out = new float[2 + count * 2];
        int i = 0;
        out[i++] = 3;
        out[i++] = count;
        for (int i2 = 0; i2 < count; i2++) {
            double angle = (3.141592653589793 * i2) / points + startAngle;
            float r = (i2 % 2) == 0 ? rOut : rIn;
            out[i++] = cx + ((float) (Math.sin(angle) * r));
            out[i++] = cy - ((float) (Math.cos(angle) * r));
        }
        return out;
    }

    static float[] concatPaths(float[][] parts) {
        // Sums all part lengths first so the result is allocated once, then copies the parts in
        // order; an empty parts array gives an empty path.
        int len = 0;
        int i = 0;
        while (i < parts.length) {
            len += parts[i].length;
            i++;
        }
        float[] out = new float[len];
        int i2 = 0;
        int i3 = 0;
        while (i3 < parts.length) {
            System.arraycopy(parts[i3], 0, out, i2, parts[i3].length);
            i2 += parts[i3].length;
            i3++;
        }
        return out;
    }

    // Interprets a path: each opcode is followed by its arguments, coordinates are in percent of size.
    // 0 filled circle, 1 round rect, 2 thick line, 3 filled polygon, 4 ring, 5 set color, 6 arc, 7 polyline.
    static void drawPath(Graphics graphics, float[] path, int x, int y, int size, int fgColor, int altColor) {
        // Every coordinate becomes value*size/100, truncated toward zero and offset by x or y, so
        // at size 24 a value of 50 maps to 12. The loop ends at the array end or at the first
        // unknown opcode, and each case advances i past exactly its own arguments, so a wrong
        // argument count would misread every later command. Color is never reset here, so each
        // path relies on its own color commands; every table path begins with one.
        int i = 0;
        while (i < path.length) {
            int i2 = i + 1;
            int cmd = (int) path[i];
            switch (cmd) {
                case 0:
                    int cx = x + ((int) ((path[i2] * ((float) size)) / 100.0f));
                    int cy = y + ((int) ((path[i2 + 1] * ((float) size)) / 100.0f));
                    // The radius is clamped to at least 1 so that tiny sizes still draw a dot.
                    int r = Math.max(1, (int) ((path[i2 + 2] * ((float) size)) / 100.0f));
                    graphics.fillArc(cx - r, cy - r, r * 2, r * 2, 0, 360);
                    i = i2 + 3;
                    continue;
                case 1:
                    int rx = x + ((int) ((path[i2] * ((float) size)) / 100.0f));
                    int ry = y + ((int) ((path[i2 + 1] * ((float) size)) / 100.0f));
                    int rw = Math.max(1, (int) ((path[i2 + 2] * ((float) size)) / 100.0f));
                    int rh = Math.max(1, (int) ((path[i2 + 3] * ((float) size)) / 100.0f));
                    // Divides by 50 rather than 100 because fillRoundRect takes the arc's full
                    // width and height, so the stored value is doubled; for example, 10 at size 40
                    // gives 8.
                    int arc = (int) ((path[i2 + 4] * ((float) size)) / 50.0f);
                    graphics.fillRoundRect(rx, ry, rw, rh, arc, arc);
                    i = i2 + 5;
                    continue;
                case 2:
                case 4:
                case 6:
                    int t = 1;
                    if (cmd == 2) {
                        t = Math.max(1, (int) ((path[i2 + 4] * ((float) size)) / 100.0f));
                        int lx1 = x + ((int) ((path[i2] * ((float) size)) / 100.0f));
                        int ly1 = y + ((int) ((path[i2 + 1] * ((float) size)) / 100.0f));
                        int lx2 = x + ((int) ((path[i2 + 2] * ((float) size)) / 100.0f));
                        int ly2 = y + ((int) ((path[i2 + 3] * ((float) size)) / 100.0f));
                        // Thickness comes from stacking copies of the line shifted horizontally
                        // from -t/2 to t/2, so t=4 yields five lines at offsets -2 to 2.
                        for (int s = -(t / 2); s <= t / 2; s++) {
                            graphics.drawLine(lx1 + s, ly1, lx2 + s, ly2);
                        }
                        i = i2 + 5;
                    } else if (cmd == 4) {
                        int rx2 = x + ((int) ((path[i2] * ((float) size)) / 100.0f));
                        int ry2 = y + ((int) ((path[i2 + 1] * ((float) size)) / 100.0f));
                        int r2 = (int) ((path[i2 + 2] * ((float) size)) / 100.0f);
                        int t2 = Math.max(1, (int) ((path[i2 + 3] * ((float) size)) / 100.0f));
                        // Each pass moves the bounding box in by one pixel and shrinks its
                        // diameter by two, so the circles stay concentric and the ring grows
                        // inward from radius r2.
                        for (int s2 = 0; s2 < t2; s2++) {
                            graphics.drawArc((rx2 - r2) + s2, (ry2 - r2) + s2, (r2 - s2) * 2, (r2 - s2) * 2, 0, 360);
                        }
                        i = i2 + 4;
                    } else {
                        int ax = x + ((int) ((path[i2] * ((float) size)) / 100.0f));
                        int ay = y + ((int) ((path[i2 + 1] * ((float) size)) / 100.0f));
                        int ar = (int) ((path[i2 + 2] * ((float) size)) / 100.0f);
                        // The start angle and extent are raw degrees and are not scaled by size.
                        int sa = (int) path[i2 + 3];
                        int arcLen = (int) path[i2 + 4];
                        int width = (int) ((path[i2 + 5] * ((float) size)) / 100.0f);
                        // A width of zero or less after scaling gives a filled pie slice instead
                        // of a stroked band.
                        if (width <= 0) {
                            graphics.fillArc(ax - ar, ay - ar, ar * 2, ar * 2, sa, arcLen);
                        } else {
                            for (int s3 = 0; s3 < width; s3++) {
                                graphics.drawArc((ax - ar) + s3, (ay - ar) + s3, ((ar * 2) - (s3 * 2)), ((ar * 2) - (s3 * 2)), sa, arcLen);
                            }
                        }
                        i = i2 + 6;
                    }
                    continue;
                case 3:
                    int n = (int) path[i2];
                    int i3 = i2 + 1;
                    int px = x + ((int) ((path[i3] * ((float) size)) / 100.0f));
                    int py = y + ((int) ((path[i3 + 1] * ((float) size)) / 100.0f));
                    // Fills the polygon as a triangle fan from the first vertex, n-2 triangles in
                    // all. With fewer than 3 vertices nothing is filled, but the n points are
                    // still skipped.
                    for (int k = 1; k + 1 < n; k++) {
                        graphics.fillTriangle(px, py, x + ((int) ((path[i3 + (k * 2)] * ((float) size)) / 100.0f)), y + ((int) ((path[i3 + (k * 2) + 1] * ((float) size)) / 100.0f)), x + ((int) ((path[i3 + (k * 2) + 2] * ((float) size)) / 100.0f)), y + ((int) ((path[i3 + (k * 2) + 3] * ((float) size)) / 100.0f)));
                    }
                    i = i3 + (n * 2);
                    continue;
                case 5:
                    graphics.setColor(pickColor((int) path[i2], fgColor, altColor));
                    i = i2 + 1;
                    continue;
                case 7:
                    int n2 = (int) path[i2];
                    // The arguments are the point count, the stroke width, then n2 x,y pairs. Each
                    // segment is thickened by vertical offsets from -sw/2 to sw/2, and n2 points
                    // give n2-1 segments.
                    int sw = Math.max(1, (int) ((path[i2 + 1] * ((float) size)) / 100.0f));
                    int j = i2 + 2;
                    for (int k2 = 0; k2 + 1 < n2; k2++) {
                        int ax2 = x + ((int) ((path[j + (k2 * 2)] * ((float) size)) / 100.0f));
                        int ay2 = y + ((int) ((path[j + (k2 * 2) + 1] * ((float) size)) / 100.0f));
                        int bx = x + ((int) ((path[j + (k2 * 2) + 2] * ((float) size)) / 100.0f));
                        int by = y + ((int) ((path[j + (k2 * 2) + 3] * ((float) size)) / 100.0f));
                        for (int s4 = -(sw / 2); s4 <= sw / 2; s4++) {
                            graphics.drawLine(ax2, ay2 + s4, bx, by + s4);
                        }
                    }
                    i = j + (n2 * 2);
                    continue;
                default:
                    return;
            }
        }
    }

    static int pickColor(int mode, int fgColor, int altColor) {
        // Mode 1 is fixed white (0xFFFFFF). Modes 2 and 3 mix fgColor with 0 or with 16777215
        // through UiDrawing.lerpColor, using the given integer pairs. Mode 4 returns altColor, and
        // any other mode, including 0, gives fgColor.
        switch (mode) {
            case 1:
                return 16777215;
            case 2:
                return UiDrawing.lerpColor(fgColor, 0, 1, 4);
            case 3:
                return UiDrawing.lerpColor(fgColor, 16777215, 2, 5);
            case 4:
                return altColor;
            default:
                return fgColor;
        }
    }

    /**
     * Holds 54 slots indexed by icon number. Slot 0 stays null because drawIcon handles it
     * separately, and several slots share one array.
     */
    static final float[][] iconPaths = new float[54][];
    static {
        // Reading the first entry as an example: 5 0 selects fgColor, and 1 16 32 68 56 14 is then
        // a round rect at (16,32), 68 by 56, with arc value 14. The following 5 2 switches to a
        // derived shade before further shapes are drawn.
        iconPaths[1] = new float[]{5, 0, 1, 16, 32, 68, 56, 14, 5, 2, 1, 16, 32, 68, 22, 12, 5, 0, 6, 50, 32, 15, 0, 180, 8, 5, 4, 1, 41, 47, 18, 13, 4};
        iconPaths[2] = new float[]{5, 0, 1, 22, 12, 56, 76, 10, 5, 2, 1, 16, 10, 68, 14, 7, 1, 16, 76, 68, 14, 7, 5, 4, 1, 44, 30, 12, 30, 6, 0, 50, 70, 7};
        iconPaths[3] = new float[]{5, 0, 3, 8, 12, 24, 37, 14, 63, 24, 88, 14, 88, 76, 63, 86, 37, 76, 12, 86, 5, 2, 2, 37, 14, 37, 76, 5, 2, 63, 24, 63, 86, 5, 5, 4, 0, 50, 44, 11, 5, 0, 0, 50, 44, 5};
        iconPaths[4] = new float[]{5, 0, 1, 22, 8, 56, 84, 12, 5, 4, 0, 50, 36, 16, 5, 3, 0, 50, 36, 10, 5, 4, 1, 33, 62, 34, 7, 4, 1, 33, 74, 22, 7, 4};
        iconPaths[5] = new float[]{5, 0, 0, 33, 34, 13, 0, 67, 34, 13, 1, 10, 54, 46, 32, 16, 1, 44, 54, 46, 32, 16};
        // The {5, 0} prefix sets the color before the generated five-point star polygon, since
        // buildRadialPoints emits only the polygon command.
        iconPaths[6] = concatPaths(new float[][]{new float[]{5, 0}, buildRadialPoints(50, 52, 44, 19, 5, 0)});
        iconPaths[7] = new float[]{5, 0, 3, 9, 14, 86, 22, 40, 48, 18, 78, 14, 88, 14, 86, 44, 72, 72, 46, 86, 24, 80, 5, 4, 2, 22, 78, 64, 34, 5};
        iconPaths[8] = new float[]{5, 0, 1, 16, 42, 68, 46, 7, 5, 2, 1, 10, 14, 80, 28, 8, 5, 4, 1, 26, 14, 12, 28, 0, 1, 50, 14, 12, 28, 0, 5, 4, 1, 41, 58, 18, 30, 4};
        iconPaths[9] = new float[]{5, 0, 1, 10, 22, 80, 58, 10, 5, 4, 7, 3, 6, 18, 32, 50, 56, 82, 32};
        iconPaths[10] = new float[]{5, 0, 1, 28, 10, 44, 42, 20, 1, 28, 10, 44, 20, 4, 1, 44, 48, 12, 22, 3, 1, 30, 74, 40, 14, 5, 6, 28, 28, 13, 90, 180, 7, 6, 72, 28, 13, 270, 180, 7, 5, 4, 1, 38, 20, 7, 18, 3};
        // The start angle is half of the pi/8 step for eight points, so no outer point lies
        // straight up. The circle and ring appended afterward are drawn over the star.
        iconPaths[11] = concatPaths(new float[][]{new float[]{5, 0}, buildRadialPoints(50, 50, 44, 34, 8, 0.19634955f), new float[]{0, 50, 50, 31, 5, 4, 0, 50, 50, 13}});
        iconPaths[12] = new float[]{5, 0, 1, 14, 14, 32, 32, 9, 1, 54, 14, 32, 32, 9, 1, 14, 54, 32, 32, 9, 5, 2, 1, 54, 54, 32, 32, 9};
        iconPaths[13] = new float[]{5, 0, 1, 8, 14, 84, 58, 22, 3, 3, 26, 64, 20, 90, 48, 68, 5, 4, 0, 30, 43, 6, 0, 50, 43, 6, 0, 70, 43, 6};
        iconPaths[14] = new float[]{5, 2, 1, 38, 6, 24, 14, 4, 5, 0, 1, 40, 18, 20, 18, 3, 1, 22, 30, 56, 62, 20, 5, 4, 1, 33, 42, 8, 26, 4, 5, 3, 1, 22, 62, 56, 30, 18};
        // Aliases must be assigned after their source entry, or they would copy a null reference;
        // slots 28, 29, 30, 35 and 36 reuse earlier arrays this way.
        iconPaths[29] = iconPaths[14];
        iconPaths[15] = new float[]{5, 0, 6, 50, 62, 32, 0, 180, 0, 5, 2, 1, 8, 58, 84, 12, 6, 5, 0, 1, 40, 22, 20, 8, 4};
        iconPaths[16] = new float[]{5, 0, 6, 50, 34, 30, 180, 180, 7, 5, 2, 0, 50, 72, 14, 5, 3, 0, 46, 68, 5};
        iconPaths[17] = new float[]{5, 0, 4, 50, 60, 26, 9, 5, 2, 3, 4, 36, 30, 50, 10, 64, 30, 50, 42, 5, 3, 0, 50, 26, 5};
        iconPaths[18] = new float[]{5, 0, 3, 7, 22, 16, 46, 16, 48, 52, 86, 62, 88, 82, 14, 82, 14, 50, 5, 2, 1, 12, 78, 78, 10, 4};
        iconPaths[19] = new float[]{5, 0, 1, 6, 38, 88, 24, 8, 5, 2, 1, 38, 30, 24, 40, 6, 5, 4, 1, 45, 38, 10, 24, 3};
        iconPaths[20] = new float[]{5, 0, 1, 22, 34, 56, 48, 16, 1, 22, 18, 12, 30, 6, 1, 36, 12, 12, 30, 6, 1, 50, 12, 12, 30, 6, 1, 64, 18, 12, 30, 6, 5, 2, 1, 26, 74, 48, 16, 5};
        iconPaths[21] = new float[]{5, 0, 3, 8, 32, 12, 68, 12, 92, 32, 80, 48, 72, 42, 72, 88, 28, 88, 28, 42, 5, 2, 3, 3, 38, 12, 62, 12, 50, 26};
        iconPaths[22] = new float[]{5, 0, 3, 6, 50, 8, 84, 34, 74, 82, 26, 82, 16, 34, 50, 8, 5, 3, 3, 3, 50, 8, 84, 34, 50, 40, 5, 2, 3, 3, 50, 40, 74, 82, 26, 82};
        iconPaths[23] = new float[]{5, 0, 3, 6, 80, 10, 88, 22, 52, 70, 34, 74, 36, 56, 70, 14, 5, 2, 2, 80, 16, 22, 88, 5};
        // Two generated stars are stacked, and the smaller four-point one is drawn after a 5 3
        // color command so it sits on top in a different shade.
        iconPaths[24] = concatPaths(new float[][]{new float[]{5, 0}, buildRadialPoints(50, 48, 42, 30, 8, 0), new float[]{5, 3}, buildRadialPoints(50, 48, 24, 12, 4, 0)});
        iconPaths[25] = new float[]{5, 0, 1, 12, 20, 76, 24, 12, 3, 4, 56, 36, 76, 36, 72, 88, 52, 84, 5, 2, 1, 42, 22, 18, 22, 6};
        iconPaths[26] = new float[]{5, 0, 3, 6, 58, 6, 18, 54, 46, 54, 38, 94, 82, 40, 54, 40};
        iconPaths[27] = new float[]{5, 0, 1, 14, 40, 72, 48, 8, 5, 2, 1, 10, 28, 80, 18, 6, 5, 4, 1, 44, 28, 12, 60, 0, 5, 0, 4, 38, 20, 10, 6, 4, 62, 20, 10, 6};
        iconPaths[28] = iconPaths[22];
        iconPaths[30] = iconPaths[26];
        iconPaths[32] = new float[]{5, 0, 4, 50, 50, 30, 12, 0, 50, 50, 10};
        iconPaths[33] = new float[]{5, 0, 3, 9, 50, 6, 70, 34, 78, 56, 70, 80, 50, 92, 30, 80, 22, 56, 34, 40, 44, 22, 5, 4, 3, 6, 50, 46, 60, 60, 62, 74, 50, 84, 38, 74, 40, 60};
        iconPaths[34] = new float[]{5, 0, 3, 3, 50, 6, 78, 56, 22, 56, 0, 50, 62, 28, 5, 4, 1, 34, 58, 10, 20, 5};
        iconPaths[35] = iconPaths[26];
        iconPaths[36] = iconPaths[7];
        iconPaths[37] = new float[]{5, 0, 0, 40, 58, 26, 0, 68, 34, 16, 0, 70, 76, 12};
        iconPaths[38] = new float[]{5, 0, 4, 50, 50, 34, 10, 0, 50, 50, 14, 5, 4, 0, 50, 50, 6};
        iconPaths[39] = new float[]{5, 0, 1, 22, 14, 56, 60, 28, 3, 6, 22, 60, 78, 60, 78, 90, 64, 78, 50, 90, 36, 78, 3, 3, 36, 78, 22, 90, 22, 60, 5, 4, 0, 40, 42, 7, 0, 60, 42, 7};
        iconPaths[40] = new float[]{5, 0, 3, 7, 20, 20, 60, 10, 84, 40, 66, 52, 82, 86, 46, 64, 26, 70, 5, 4, 0, 52, 30, 6};
        iconPaths[41] = new float[]{5, 0, 0, 48, 50, 36, 5, 4, 0, 64, 40, 30};
        iconPaths[42] = concatPaths(new float[][]{new float[]{5, 0}, buildRadialPoints(50, 50, 42, 34, 6, 0), new float[]{5, 4, 0, 50, 50, 14}});
        iconPaths[43] = new float[]{5, 0, 3, 3, 10, 84, 40, 30, 70, 84, 3, 3, 46, 84, 70, 46, 92, 84};
        iconPaths[44] = concatPaths(new float[][]{new float[]{5, 0, 2, 50, 10, 50, 90, 10, 2, 16, 30, 84, 70, 10, 2, 84, 30, 16, 70, 10}});
        iconPaths[45] = new float[]{5, 0, 1, 8, 30, 84, 56, 14, 1, 32, 16, 36, 22, 8, 5, 4, 0, 50, 58, 21, 5, 0, 0, 50, 58, 13, 5, 4, 0, 78, 42, 5};
        iconPaths[46] = concatPaths(new float[][]{new float[]{5, 0, 0, 50, 50, 42, 5, 2, 4, 50, 50, 31, 6, 5, 4}, buildRadialPoints(50, 50, 18, 8, 5, 0)});
        iconPaths[47] = new float[]{5, 0, 0, 50, 50, 44, 5, 4, 0, 50, 28, 8, 1, 43, 42, 14, 36, 6};
        iconPaths[48] = new float[]{5, 0, 3, 3, 50, 6, 96, 90, 4, 90, 5, 4, 1, 44, 34, 12, 32, 6, 0, 50, 77, 7};
        iconPaths[49] = new float[]{5, 0, 0, 50, 50, 44, 5, 4, 2, 32, 32, 68, 68, 13, 2, 68, 32, 32, 68, 13};
        iconPaths[50] = new float[]{5, 0, 2, 20, 20, 80, 80, 18, 2, 80, 20, 20, 80, 18};
        iconPaths[51] = new float[]{5, 0, 7, 3, 18, 66, 14, 30, 50, 66, 86};
        iconPaths[52] = new float[]{5, 0, 1, 14, 32, 72, 56, 8, 5, 2, 1, 8, 20, 84, 22, 7, 5, 4, 1, 44, 20, 12, 68, 0};
        iconPaths[53] = new float[]{5, 2, 2, 14, 88, 66, 14, 10, 5, 0, 2, 16, 86, 64, 16, 6, 5, 2, 0, 30, 68, 11, 5, 3, 0, 30, 68, 6, 5, 2, 2, 66, 14, 80, 56, 3, 5, 2, 0, 80, 70, 13, 5, 1, 0, 80, 70, 10, 5, 0, 6, 80, 70, 10, 0, 180, 10};
        // Slot 31 draws an arc centered at (50,50) with radius 30, starting at 30 degrees and
        // spanning 260, with stroke width 9, then a filled triangle. Its place at the end of the
        // block does not matter because nothing aliases it.
        iconPaths[31] = new float[]{5, 0, 6, 50, 50, 30, 30, 260, 9, 3, 3, 78, 14, 86, 44, 56, 36};
    }
}
