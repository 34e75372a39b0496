/*
 * Analyses a figure drawn in an ARGB pixel array, where a pixel counts as present when its alpha
 * is at least 128, and writes fifteen values into a caller-supplied array, mostly as offsets from
 * a target point. detect stores the type in a static field for the length of one locateTarget
 * call, so the template lookup inside that call can see it, and clears it afterwards. locateTarget
 * starts from a seed point and works in stages. It measures the opaque run on the seed row and
 * takes the median column top as baseline. It then widens a torso band, flood-fills small dark
 * blobs near the seed, may override the geometry from a template table, and searches downward for
 * a narrow row. The debug buffer and its counter are static and shared by every call.
 */
package unnamed;

/**
 * Computes a local aiming box and candidate points for targets in an ARGB image.
 */
public final class TargetDetector {
    public static boolean debugEnabled;
    /**
     * When debugEnabled is set, each chosen blob centre is stored as an (x, y) pair relative to
     * the target, two ints per point, so at most 128 points fit; debugPointCount counts pairs.
     */
    public static final int[] debugPoints = new int[256];
    public static int debugPointCount;

    /**
     * Values of jump for which isKnownType returns true, which turns on the template stage in
     * locateTarget.
     */
    public static final int[] knownTypes = { 1, 2, 3 };

    /**
     * Each row is read as {type, mode, baseline offset, horizontal shift, width}: index 2 is added
     * to targetY plus off[2], index 3 shifts the centre (negated for mode 3) and index 4 sets the
     * clip width.
     */
    static final int[][] templates = {
        { 1, 0,  7, 1, 14 },
        { 1, 2, -1, 2,  8 },
        { 2, 0,  8, 1, 12 },
        { 2, 2,  5, -9, 8 },
        { 3, 0, 11, 0, 14 },
        { 3, 2,  3, 3,  9 }
    };

    /**
     * Triples of type, mode and jump, matched exactly by isKnownEntry; the order of rows does not
     * change its answer.
     */
    public static final int[][] keyEntries = {
        {  1, 3, 2 },
        {  1, 3, 3 },
        {  2, 3, 2 },
        {  2, 5, 2 },
        { 567, 0, 1 },
        { 567, 1, 1 },
        { 567, 2, 1 },
        { 567, 3, 1 },
        { 662, 1, 1 },
        { 740, 4, 0 },
        { 740, 4, 1 }
    };

    /**
     * Set to jump only while detect runs locateTarget, and 0 otherwise, so a direct call to
     * locateTarget with known true looks up type 0, which no template row has.
     */
    static int currentType;

    public static boolean isKnownEntry(int type, int mode, int jump) {
        for (int i = 0; i < keyEntries.length; i++) {
            if (keyEntries[i][0] == type && keyEntries[i][1] == mode && keyEntries[i][2] == jump) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first row whose type and mode match, or null; locateTarget passes mode 2 for
     * mode 3, so the mirrored case reuses mode-2 rows.
     */
    static int[] findTemplate(int type, int mode) {
        for (int i = 0; i < templates.length; i++) {
            if (templates[i][0] == type && templates[i][1] == mode) return templates[i];
        }
        return null;
    }

    public static void detect(int jump, int[] rgb, int w, int h,
                              int targetX, int targetY, int[] offsets,
                              int mode, int[] box) {
        currentType = jump;
        try {
            locateTarget(rgb, w, h, targetX, targetY, offsets, mode,
                    isKnownType(jump), box);
        } finally {
            currentType = 0;
        }
    }

    public static boolean isKnownType(int jump) {
        for (int i = 0; i < knownTypes.length; i++) {
            if (knownTypes[i] == jump) return true;
        }
        return false;
    }

    /**
     * rgb is laid out in rows of width w; off must hold at least seven entries (indices 0, 1, 2
     * and 6 are read) and out at least fifteen.
     */
    public static void locateTarget(int[] rgb, int w, int h,
                                    int targetX, int targetY, int[] off,
                                    int mode, boolean known, int[] out) {
        debugPointCount = 0;
        int seedX = targetX + off[0];
        int seedY = targetY + off[1];
        // A transparent seed moves to the nearest opaque pixel found by growing square rings; if
        // the image has none, the seed stays where it is.
        if (!isOpaque(rgb, w, h, seedX, seedY)) {
            int[] near = findNearestOpaque(rgb, w, h, seedX, seedY);
            seedX = near[0]; seedY = near[1];
        }

        int left = seedX;
        int right = seedX;
        while (isOpaque(rgb, w, h, left - 1, seedY)) left--;
        while (isOpaque(rgb, w, h, right + 1, seedY)) right++;

        int totalWidth = right - left + 1;
        // Runs wider than four pixels lose one column at each end, e.g. left 10 and right 19
        // (width 10) scan columns 11 to 18; at least three columns always remain.
        int fromX = totalWidth > 4 ? left + 1 : left;
        int toX = totalWidth > 4 ? right - 1 : right;
        if (toX < fromX) { toX = seedX; fromX = seedX; }

        int[] columnTops = new int[toX - fromX + 1];
        for (int cx = fromX; cx <= toX; cx++) {
            int cy = seedY;
            while (isOpaque(rgb, w, h, cx, cy - 1)) cy--;
            columnTops[cx - fromX] = cy;
        }
        // The sorted middle value (the upper middle for an even count) becomes baseline, e.g. tops
        // {9, 4, 5} sort to {4, 5, 9} and give 5, so one odd column cannot move it.
        insertionSort(columnTops);
        int baseline = columnTops[columnTops.length / 2];
        int cx0 = (left + right) / 2;
        int torsoLeft = cx0;
        int torsoRight = cx0;
        // Torso rows run from baseline+1 to seedY, capped at four rows and never fewer than one;
        // baseline 5 with seedY 20 scans rows 6 to 9, and seedY 3 still scans row 6.
        int sniperSemicircle = Math.max(baseline + 1,
                Math.min(seedY, baseline + 4));
        for (int y = baseline + 1; y <= sniperSemicircle; y++) {
            if (!isOpaque(rgb, w, h, cx0, y)) continue;
            int tl = cx0;
            int tr = cx0;
            while (isOpaque(rgb, w, h, tl - 1, y)) tl--;
            while (isOpaque(rgb, w, h, tr + 1, y)) tr++;
            // Strict comparison keeps the first of equally wide runs.
            if (tr - tl > torsoRight - torsoLeft) {
                torsoLeft = tl;
                torsoRight = tr;
            }
        }
        // A widest run under three pixels falls back to the run on the seed row.
        if (torsoRight - torsoLeft < 2) {
            torsoLeft = left;
            torsoRight = right;
        }
        int clipLeft = Math.max(torsoLeft, left - 1);
        int clipRight = Math.min(torsoRight, right + 1);
        // The head run is measured one row below baseline and may not extend past the clip range,
        // which itself reaches at most one pixel beyond the seed run.
        int footY = Math.min(baseline + 1, h - 1);
        int headL = cx0;
        int headR = cx0;
        while (isOpaque(rgb, w, h, headL - 1, footY) && headL - 1 >= clipLeft) headL--;
        while (isOpaque(rgb, w, h, headR + 1, footY) && headR + 1 <= clipRight) headR++;
        int metalCx = (headL + headR) / 2;
        int armTop = -9999;
        int metalYSum = 0;
        int metalYN = 0;
        int metalXSum = 0;
        // The blob scan reaches down to whichever is lower, the seed row or three quarters of the
        // clip width below baseline; a clip width of 12 gives baseline+9.
        int metalScanMaxY = Math.max(seedY,
                baseline + (clipRight - clipLeft) * 3 / 4);

        // Mode 1 skips the blob search, so armTop and the metal centre stay at the -9999 sentinel.
        if (mode != 1) {
            int scanLeft = Math.max(0, clipLeft - 1);
            int scanRight = Math.min(w - 1, clipRight + 1);
            int scanTop = Math.max(0, baseline + 1);
            int scanBottom = Math.min(h - 1, metalScanMaxY);
            int sw = scanRight - scanLeft + 1;
            int sh = scanBottom - scanTop + 1;
            if (sw > 0 && sh > 0) {
                // Mark dark, low-saturation pixels fully surrounded by opaque pixels
                boolean[] metal = new boolean[sw * sh];
                for (int y = scanTop; y <= scanBottom; y++) {
                    for (int x = scanLeft; x <= scanRight; x++) {
                        // Transparent pixels read as 0 and are never marked; the thresholds are
                        // luma at most 48 and a channel spread at most 60.
                        int c = isOpaque(rgb, w, h, x, y) ? rgb[y * w + x] : 0;
                        metal[(y - scanTop) * sw + (x - scanLeft)] =
                                c != 0
                                && luma(c) <= 48
                                && saturation(c) <= 60
                                && isOpaque(rgb, w, h, x - 1, y)
                                && isOpaque(rgb, w, h, x + 1, y)
                                && isOpaque(rgb, w, h, x, y - 1)
                                && isOpaque(rgb, w, h, x, y + 1);
                    }
                }
                // A queue of sw*sh entries is enough because a pixel is unmarked as it is enqueued
                // and so enters at most once; stats holds six ints for each of up to 16 blobs.
                int[] queue = new int[sw * sh];
                int[] stats = new int[96];
                int count = 0;
                int[] visited = new int[256];
                int[] visitIndex = new int[1];
                // Flood-fill the marked pixels into small blobs (at most 16)
                for (int start = 0; start < sw * sh && count < 16; start++) {
                    if (!metal[start]) continue;
                    int qh = 0;
                    int qt = 0;
                    queue[qt++] = start;
                    metal[start] = false;
                    int size = 0;
                    int sumX = 0;
                    int sumY = 0;
                    int minX = 9999;
                    int maxX = -1;
                    int minY = 9999;
                    int maxY = -1;
                    boolean sharpTip = false;
                    while (qh < qt) {
                        int index = queue[qh++];
                        int x = scanLeft + index % sw;
                        int y = scanTop + index / sw;
                        size++;
                        sumX += x;
                        sumY += y;
                        if (x < minX) minX = x;
                        if (x > maxX) maxX = x;
                        if (y < minY) minY = y;
                        if (y > maxY) maxY = y;
                        // A pixel has contrast when an opaque pixel within two steps has luma
                        // above max(l+150, 190); luma 30 needs above 190, luma 45 needs above 195.
                        if (!sharpTip && hasContrastNeighbor(rgb, w, h, x, y)) sharpTip = true;
                        // All eight neighbours are checked, so diagonal pixels join the same blob.
                        for (int ny = y - 1; ny <= y + 1; ny++) {
                            for (int nx = x - 1; nx <= x + 1; nx++) {
                                int lx = nx - scanLeft;
                                int ly = ny - scanTop;
                                if (lx < 0 || ly < 0
                                        || lx >= sw || ly >= sh
                                        || !metal[ly * sw + lx]) {
                                    continue;
                                }
                                metal[ly * sw + lx] = false;
                                queue[qt++] = ly * sw + lx;
                            }
                        }
                    }
                    int bw = maxX - minX + 1;
                    int bh = maxY - minY + 1;
                    // A blob is kept only if it has contrast, at most 14 pixels, a box of at most
                    // 4 by 5, and is not a straight one-pixel line of length 4 or more; a 1x4
                    // strip is dropped, a 2x2 square is kept.
                    if (!sharpTip
                            || size > 14
                            || bw > 4
                            || bh > 5
                            || (size >= 3 && (bw == 1 || bh == 1)
                            && Math.max(bw, bh) >= 4)) {
                        continue;
                    }
                    // Per blob: size, centroid x and y (truncated), top row, leftmost and
                    // rightmost column.
                    stats[count * 6] = size;
                    stats[count * 6 + 1] = sumX / size;
                    stats[count * 6 + 2] = sumY / size;
                    stats[count * 6 + 3] = minY;
                    stats[count * 6 + 4] = minX;
                    stats[count * 6 + 5] = maxX;
                    count++;
                }

                // Pick up to two blobs closest to the seed point
                for (int arm = 0; arm < 2 && count > 0; arm++) {
                    int best = -1;
                    long bestDistance = Long.MAX_VALUE;
                    for (int i = 0; i < count; i++) {
                        // Size 0 marks a blob already taken in an earlier pass.
                        if (stats[i * 6] == 0) continue;
                        long dx = stats[i * 6 + 1] - seedX;
                        long dy = stats[i * 6 + 2] - seedY;
                        // Vertical offset counts twice, so a blob three columns away scores 9 but
                        // one three rows away scores 18.
                        long distance = dx * dx + dy * dy * 2L;
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = i;
                        }
                    }
                    if (best < 0) break;
                    // A second blob is accepted only if its centroid row lies within 3 of the
                    // first blob's.
                    if (arm == 1) {
                        int centerY = metalYSum / Math.max(1, metalYN);
                        if (armTop != -9999
                                && Math.abs(stats[best * 6 + 2] - centerY) > 3) {
                            break;
                        }
                    }
                    // armTop keeps the higher top, meaning the smaller y.
                    if (armTop == -9999 || stats[best * 6 + 3] < armTop) {
                        armTop = stats[best * 6 + 3];
                    }
                    metalYSum += stats[best * 6 + 2];
                    metalXSum += stats[best * 6 + 1];
                    metalYN++;
                    if (debugEnabled && debugPointCount < debugPoints.length / 2) {
                        debugPoints[debugPointCount * 2] = stats[best * 6 + 1] - targetX;
                        debugPoints[debugPointCount * 2 + 1] = stats[best * 6 + 2] - targetY;
                        debugPointCount++;
                    }
                    stats[best * 6] = 0;
                }
            }
        }

        int metalCenterY = metalYN > 0 ? metalYSum / metalYN : -9999;
        int selfAOE = 0;
        // With a template, the geometry is replaced: for targetX 100, off[0] 2 and row {1, 0, 7,
        // 1, 14}, metalCx is 103, clipLeft 96 and clipRight 109.
        if (known) {
            int[] tpl = mode == 1 ? null : findTemplate(currentType, mode == 3 ? 2 : mode);
            if (tpl != null) {
                int tm = mode == 3 ? -tpl[3] : tpl[3];
                baseline = targetY + off[2] + tpl[2];
                metalCx = targetX + off[0] + tm;
                clipLeft = metalCx - tpl[4] / 2;
                clipRight = clipLeft + tpl[4] - 1;
                // An arm top more than one row above the template baseline discards the blob
                // results; otherwise, when armTop lies from baseline-1 to baseline+1, baseline
                // moves up to armTop-2.
                if (armTop != -9999 && armTop < baseline - 1) {
                    armTop = -9999;
                    metalCenterY = -9999;
                } else if (armTop != -9999 && baseline > armTop - 2) {
                    baseline = armTop - 2;
                }
            } else if (mode == 1) {
                selfAOE = 1;
                baseline = Math.max(baseline, seedY - 2);
            }
        }

        int throatBot = targetY + off[6];
        // The search starts one row below the lower of the seed row and the metal centre plus 2;
        // yLo extends it down to targetY+off[6] when that is lower.
        int fromY = Math.max(seedY, metalCenterY != -9999
                ? metalCenterY + 2 : seedY) + 1;
        int yLo = Math.max(fromY, throatBot);
        int visorY = -9999;
        int minBowW = 9999;
        int maxBowL = clipLeft;
        int maxBowR = clipRight;
        int headW = clipRight - clipLeft + 1;
        for (int y = fromY; y <= yLo && y < h; y++) {
            int px = findNearestOpaqueInRow(rgb, w, h, metalCx, y);
            if (px < 0) continue;
            int l = px;
            int r = px;
            while (isOpaque(rgb, w, h, l - 1, y)) l--;
            while (isOpaque(rgb, w, h, r + 1, y)) r++;
            int bw = r - l + 1;
            // A later row replaces the current best only if it is at least two pixels narrower:
            // after width 10, a width of 9 is ignored and 8 is taken.
            if (bw < minBowW - 1) {
                minBowW = bw;
                visorY = y;
                maxBowL = l;
                maxBowR = r;
            }
        }
        // The narrow row must be below 85% of the head width, which for headW 14 means at most 10
        // pixels, and must lie above yLo.
        boolean visorFound =
                visorY != -9999 && minBowW < headW * 85 / 100 && visorY < yLo;
        if (!visorFound) {
            // Fallback: ref + max(3, ref - baseline), capped at yLo, where ref is the metal centre
            // or else the seed row; seed 20 with baseline 5 gives 35 before the cap.
            visorY = Math.min(yLo, (metalCenterY != -9999
                    ? metalCenterY : seedY) +
                    Math.max(3, (metalCenterY != -9999
                            ? metalCenterY : seedY) - baseline));
            int px = findNearestOpaqueInRow(rgb, w, h, metalCx, visorY);
            maxBowL = clipLeft;
            maxBowR = clipRight;
            if (px >= 0) {
                maxBowL = px;
                maxBowR = px;
                while (isOpaque(rgb, w, h, maxBowL - 1, visorY)) maxBowL--;
                while (isOpaque(rgb, w, h, maxBowR + 1, visorY)) maxBowR++;
            }
        }
        // The visor is forced to at least three rows below baseline.
        if (visorY <= baseline + 2) {
            visorY = Math.min(Math.max(fromY,
                    metalCenterY != -9999 ? metalCenterY + 2 : baseline + 5),
                    Math.max(baseline + 3, targetY + off[6]));
            if (visorY <= baseline + 2) visorY = baseline + 3;
        }

        int bowCenterX = (maxBowL + maxBowR) / 2;
        int aimX = bowCenterX;
        // Mode 2 moves the aim right by a quarter of the run width, mode 3 moves it left.
        if (mode == 2) aimX += (maxBowR - maxBowL) / 4;
        else if (mode == 3) aimX -= (maxBowR - maxBowL) / 4;
        int headTop = visorY;
        int footBot = visorY;
        // Lowest row below the visor that has any opaque pixel
        for (int y = h - 1; y > visorY; y--) {
            boolean found = false;
            for (int x = 0; x < w && !found; x++) {
                found = isOpaque(rgb, w, h, x, y);
            }
            if (found) { footBot = y; break; }
        }
        // The midpoint between visor and foot, never closer than one row below the visor.
        int gunMidY = Math.max(visorY + 1, (visorY + footBot) / 2);

        // Most outputs are relative to the target point; -9999 in slots 4 and 5 means no blob was
        // used, and slot 14 is the 0/1 selfAOE flag.
        out[0] = baseline - targetY;
        out[1] = metalCx - targetX;
        out[2] = clipLeft - targetX;
        out[3] = clipRight - targetX;
        out[4] = metalCenterY == -9999 ? -9999 : metalCenterY - targetY;
        out[5] = armTop == -9999 ? -9999 : armTop - targetY;
        out[6] = bowCenterX - targetX;
        out[7] = visorY - targetY;
        out[8] = aimX - targetX;
        out[9] = headTop - targetY;
        out[10] = gunMidY - targetY;
        out[11] = maxBowL - targetX;
        out[12] = maxBowR - targetX;
        out[13] = footBot - targetY;
        out[14] = selfAOE;
    }
    /**
     * (x, y) must lie inside the image, since its pixel is read without a bounds check; neighbours
     * in the 5x5 window are checked through isOpaque.
     */
    static boolean hasContrastNeighbor(int[] rgb, int w, int h, int x, int y) {
        int l = luma(rgb[y * w + x]);
        for (int ny = y - 2; ny <= y + 2; ny++) {
            for (int nx = x - 2; nx <= x + 2; nx++) {
                if (!isOpaque(rgb, w, h, nx, ny)) continue;
                if (luma(rgb[ny * w + nx]) > Math.max(l + 150, 190)) return true;
            }
        }
        return false;
    }

    static int saturation(int c) {
        int r = c >> 16 & 255;
        int g = c >> 8 & 255;
        int b = c & 255;
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
    }

    static int luma(int c) {
        // The weights add up to 256, so the shift keeps the result within 0 to 255, with white
        // giving 255.
        return ((c >> 16) & 255) * 77 + ((c >> 8) & 255) * 150 + (c & 255) * 29 >> 8;
    }

    static boolean isOpaque(int[] rgb, int w, int h, int x, int y) {
        // The unsigned shift reads alpha as 0 to 255 without sign extension; points outside the
        // image count as transparent.
        return x >= 0 && y >= 0 && x < w && y < h && rgb[y * w + x] >>> 24 >= 128;
    }

    /**
     * Tries left before right at each distance, so ties go left; returns -1 for an empty row or a
     * row outside the image.
     */
    static int findNearestOpaqueInRow(int[] rgb, int w, int h, int x, int y) {
        for (int dx = 0; dx < w; dx++) {
            if (isOpaque(rgb, w, h, x - dx, y)) return x - dx;
            if (isOpaque(rgb, w, h, x + dx, y)) return x + dx;
        }
        return -1;
    }

    /**
     * Checks only the edge cells of each square ring, from radius 1 outward and row by row from
     * the top, and returns the start point when no ring holds an opaque pixel.
     */
    static int[] findNearestOpaque(int[] rgb, int w, int h, int x, int y) {
        for (int r = 1; r < Math.max(w, h); r++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    if (Math.abs(dx) != r && Math.abs(dy) != r) continue;
                    if (isOpaque(rgb, w, h, x + dx, y + dy)) {
                        return new int[] { x + dx, y + dy };
                    }
                }
            }
        }
        return new int[] { x, y };
    }

    /**
     * Sorts in place, ascending; equal values keep their order.
     */
    static void insertionSort(int[] values) {
        for (int i = 1; i < values.length; i++) {
            int v = values[i];
            int j = i - 1;
            while (j >= 0 && values[j] > v) {
                values[j + 1] = values[j];
                j--;
            }
            values[j + 1] = v;
        }
    }
}
