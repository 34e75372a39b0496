/*
 * Turns raw currency amounts into display text and pictures. Names and descriptions come from
 * parallel arrays indexed by type. Numbers are grouped with dots or shortened with a suffix. Icons
 * come from bundled PNGs, or from vector shapes when those are missing or a painter is active.
 * Label and badge drawers pair an icon with text and register a touch region per badge; tapping
 * one runs an EventAction that stores the currency, amount and position through showEvent, and
 * drawEventBanner paints a banner there for three seconds. Measure methods mirror the draw
 * methods' widths so callers can center or right-align before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Display helper for the five currency types (0 xu, 1 luong, 2 luong khoa,
 * 3 event points, 4 honour): names, number formatting, icons, amount labels
 * and the tap tooltip banner.
 */
public final class CurrencyHelper {

    /**
     * NAMES, TITLES, DESCRIPTIONS and ASCII_KEYS are parallel arrays indexed by currency type, so
     * adding a type means extending all four together. getName, getTitle and
     * getTitleWithDescription return an empty string for a type outside 0..4 instead of throwing.
     */
    private static final String[] NAMES = {"xu", "l\u01b0\u1ee3ng", "l\u01b0\u1ee3ng kho\u00e1", "\u0111i\u1ec3m s\u1ef1 ki\u1ec7n", "vinh d\u1ef1"};
    private static final String[] TITLES = {"Xu", "L\u01b0\u1ee3ng", "L\u01b0\u1ee3ng kho\u00e1", "\u0110i\u1ec3m s\u1ef1 ki\u1ec7n", "Vinh d\u1ef1"};
    private static final String[] DESCRIPTIONS = {
        "ti\u1ec1n ch\u01a1i, ki\u1ebfm t\u1eeb qu\u00e1i / nhi\u1ec7m v\u1ee5 / b\u00e1n \u0111\u1ed3",
        "ti\u1ec1n n\u1ea1p / th\u01b0\u1edfng, mua \u0111\u1ed3 qu\u00fd, giao d\u1ecbch \u0111\u01b0\u1ee3c",
        "l\u01b0\u1ee3ng th\u01b0\u1edfng, kh\u00f4ng giao d\u1ecbch \u0111\u01b0\u1ee3c",
        "\u0111\u1ed5i qu\u00e0 trong s\u1ef1 ki\u1ec7n \u0111ang di\u1ec5n ra",
        "ki\u1ebfm t\u1eeb PvP / s\u00e0n \u0111\u1ea5u, \u0111\u1ed5i qu\u00e0 vinh d\u1ef1"
    };
    /**
     * These lowercase keys build both the icon resource paths and the touch-region tags.
     */
    private static final String[] ASCII_KEYS = {"xu", "luong", "luong_khoa", "su_kien", "vinh_du"};
    /**
     * Bitmap sizes available for each type; the position in this array is the second index of
     * iconImages.
     */
    private static final int[] ICON_SIZES = {16, 24, 32};
    /**
     * Filled lazily by loadIcons as [type][size index]; a null entry means that bitmap failed to
     * load, and the vector icon is drawn instead.
     */
    private static Image[][] iconImages;
    private static boolean iconsLoaded;

    public static String getName(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : "";
    }

    public static String getTitle(int type) {
        return type >= 0 && type < TITLES.length ? TITLES[type] : "";
    }

    public static String getTitleWithDescription(int type) {
        if (type < 0 || type >= TITLES.length) return "";
        return TITLES[type] + ": " + DESCRIPTIONS[type];
    }

    public static String formatGrouped(long value) {
        boolean negative = value < 0;
        String raw = String.valueOf(negative ? -value : value);
        // Negating Long.MIN_VALUE overflows and stays negative, so raw starts with "-" and the
        // value is returned ungrouped.
        if (raw.startsWith("-")) return String.valueOf(value);
        StringBuffer buf = new StringBuffer();
        int len = raw.length();
        for (int i = 0; i < len; i++) {
            // A dot goes before each digit whose remaining digit count is a multiple of three. For
            // 1234567 the length is 7, so dots go before indexes 1 and 4, giving "1.234.567".
            if (i > 0 && (len - i) % 3 == 0) buf.append('.');
            buf.append(raw.charAt(i));
        }
        return negative ? "-" + buf.toString() : buf.toString();
    }

    /**
     * Values below 10000 keep the full grouped number; larger values are scaled to thousands,
     * millions or billions and given a suffix. Digits are truncated, not rounded: 12345 gives
     * "12,3 N" and 1999999 gives "1,99 Tr".
     */
    public static String formatShort(long value) {
        boolean negative = value < 0;
        long abs = negative ? -value : value;
        // Only Long.MIN_VALUE is still negative after negation; it falls back to the plain digits.
        if (abs < 0) return String.valueOf(value);

        String core;
        if (abs < 10000L) {
            core = formatGrouped(abs);
        } else if (abs < 1000000L) {
            core = formatScaled(abs, 1000L) + " N";
        } else if (abs < 1000000000L) {
            core = formatScaled(abs, 1000000L) + " Tr";
        } else {
            core = formatScaled(abs, 1000000000L) + " T\u1ec9";
        }
        return negative ? "-" + core : core;
    }

    /**
     * Precision shrinks as the integer part grows: 100 and above shows no decimals (grouped, so
     * 1234 billions shows "1.234"), 10 to 99 shows one decimal, and below 10 shows up to two. A
     * comma is the decimal mark.
     */
    private static String formatScaled(long value, long divisor) {
        long integer = value / divisor;
        long remainder = value % divisor;
        if (integer >= 100L) return formatGrouped(integer);
        if (integer >= 10L) {
            int oneDecimal = (int) ((remainder * 10L) / divisor);
            return oneDecimal == 0 ? String.valueOf(integer) : integer + "," + oneDecimal;
        }
        int twoDecimals = (int) ((remainder * 100L) / divisor);
        if (twoDecimals == 0) return String.valueOf(integer);
        // Trailing zeros are dropped: 50 hundredths prints as ",5".
        if (twoDecimals % 10 == 0) return integer + "," + (twoDecimals / 10);
        // A single-digit count of hundredths keeps its leading zero, so 5 hundredths prints as
        // ",05" and not ",5".
        return integer + "," + (twoDecimals < 10 ? "0" : "") + twoDecimals;
    }

    public static String formatAmount(int type, long value) {
        // Always the full grouped number, never the short form; an out-of-range type leaves a
        // trailing space.
        return formatGrouped(value) + " " + getName(type);
    }

    /**
     * The type 0 amount comes first, then type 1, joined by " - " only when both are positive.
     * Zero or negative amounts are left out, so two non-positive inputs give an empty string.
     */
    public static String formatRewards(long bp, long dp) {
        StringBuffer buf = new StringBuffer();
        if (bp > 0) buf.append(formatAmount(0, bp));
        if (dp > 0) {
            if (buf.length() > 0) buf.append(" - ");
            buf.append(formatAmount(1, dp));
        }
        return buf.toString();
    }

    private static void loadIcons() {
        // The flag is set before loading, so a missing PNG is tried once per run rather than on
        // every draw. Any Throwable leaves that slot null.
        if (iconsLoaded) return;
        iconsLoaded = true;
        iconImages = new Image[ASCII_KEYS.length][ICON_SIZES.length];
        for (int type = 0; type < ASCII_KEYS.length; type++) {
            for (int si = 0; si < ICON_SIZES.length; si++) {
                try {
                    iconImages[type][si] = Image.createImage(
                            "/tien/" + ASCII_KEYS[type] + "_" + ICON_SIZES[si] + ".png");
                } catch (Throwable t) {
                    iconImages[type][si] = null;
                }
            }
        }
    }

    public static int minIconSize(int size) {
        return size < 8 ? 8 : size;
    }

    /**
     * Bitmaps are used only when Painter.hasCurrent() is false. Otherwise, or when the bitmap is
     * null or the type is unknown, drawIconType draws a shape scaled to exactly size.
     */
    public static void drawIcon(Graphics g, int type, int x, int y, int size) {
        if (size < 8) size = 8;
        if (!Painter.hasCurrent()) {
            loadIcons();
            // Sizes of 32 and up use the 32 bitmap, 24 to 31 use 24, and everything smaller uses
            // 16. For example, 28 uses 24 and 20 uses 16; sizes 8 to 15 still get the 16-pixel
            // bitmap.
            int si = size >= 32 ? 2 : size >= 24 ? 1 : 0;
            Image img = type >= 0 && type < ASCII_KEYS.length ? iconImages[type][si] : null;
            if (img != null) {
                // A smaller bitmap is centered in the box: size 20 with the 16 bitmap gives offset
                // 2. A negative offset (size 10 with the 16 bitmap) is clamped to 0, so the bitmap
                // starts at x,y and reaches past the box.
                int offset = (size - ICON_SIZES[si]) / 2;
                g.drawImage(img, x + (offset > 0 ? offset : 0), y + (offset > 0 ? offset : 0), Graphics.LEFT | Graphics.TOP);
                return;
            }
        }
        drawIconType(g, type, x, y, size);
    }

    /**
     * Vector fallback chosen by type; each shape fills roughly the size-by-size box at x,y, and an
     * unknown type gets a plain grey disc.
     */
    static void drawIconType(Graphics g, int type, int x, int y, int size) {
        switch (type) {
            case 0:
                drawCoin(g, x, y, size);
                break;
            case 1:
                drawGem(g, x, y, size, 0x0e3a78, 0x2f8fe6, 0x8fdbff, 0xe6f8ff);
                break;
            case 2:
                drawGem(g, x, y, size, 0x2e3f57, 0x6e86a6, 0xb4c6dc, 0xeef3fa);
                // The bag starts nine twentieths into the grey gem and is eleven twentieths wide,
                // so it ends at the box's right and bottom edges.
                drawBag(g, x + size * 9 / 20, y + size * 9 / 20, size * 11 / 20);
                break;
            case 3:
                drawChest(g, x, y, size);
                break;
            case 4:
                drawTrophy(g, x, y, size);
                break;
            default:
                g.setColor(0x9aa4b5);
                g.fillArc(x, y, size, size, 0, 360);
                break;
        }
    }

    /**
     * Each fill overwrites the last, so the order matters. The layers are: a dark disc, a gold
     * face inset by the rim, a lighter upper arc, a dark-ringed hub with dark and light halves, a
     * dark bar across it and a pale center dot. For s = 24 the rim is 3, the hub radius 5 and the
     * bar 2 pixels tall.
     */
    private static void drawCoin(Graphics g, int x, int y, int s) {
        g.setColor(0x7a4a00);
        g.fillArc(x, y, s, s, 0, 360);
        int rim = s / 12 + 1;
        g.setColor(0xf2b11e);
        g.fillArc(x + rim, y + rim, s - rim * 2, s - rim * 2, 0, 360);
        g.setColor(0xffdb63);
        g.fillArc(x + rim, y + rim, s - rim * 2, s - rim * 2, 60, 150);
        int hub = s * 9 / 40;
        int cx = x + s / 2;
        int cy = y + s / 2;
        g.setColor(0x7a4a00);
        g.fillArc(cx - hub - 1, cy - hub - 1, hub * 2 + 2, hub * 2 + 2, 0, 360);
        g.setColor(0xd08a10);
        g.fillArc(cx - hub, cy - hub, hub * 2, hub * 2, 0, 180);
        g.setColor(0xffe58a);
        g.fillArc(cx - hub, cy - hub, hub * 2, hub * 2, 180, 180);
        int stripeHeight = s / 16 + 1;
        g.setColor(0x7a4a00);
        g.fillRect(cx - hub, cy - stripeHeight / 2, hub * 2, stripeHeight);
        int gem = hub * 2 / 3 + 1;
        g.fillArc(cx - gem / 2 - 1, cy - gem / 2 - 1, gem + 2, gem + 2, 0, 360);
        g.setColor(0xfff8e0);
        g.fillArc(cx - gem / 2, cy - gem / 2, gem, gem, 0, 360);
    }

    /**
     * Coordinates are in twentieths of s. The top color is drawn first, one pixel larger on each
     * edge, to serve as an outline. The lower facet, the upper facets, a blended middle facet and
     * a small highlight are then drawn inset over it.
     */
    private static void drawGem(Graphics g, int x, int y, int s, int top, int left, int right, int shade) {
        int top1y = y + s * 3 / 20;
        int mid1y = y + s * 8 / 20;
        int bot1y = y + s * 19 / 20;
        int leftX = x + s / 20;
        int rightX = x + s * 19 / 20;
        int innerLeftX = x + s * 6 / 20;
        int innerRightX = x + s * 14 / 20;
        int cx = x + s / 2;
        g.setColor(top);
        g.fillTriangle(innerLeftX, top1y - 1, innerRightX, top1y - 1, rightX + 1, mid1y);
        g.fillTriangle(innerLeftX, top1y - 1, leftX - 1, mid1y, rightX + 1, mid1y);
        g.fillTriangle(leftX - 1, mid1y, rightX + 1, mid1y, cx, bot1y + 1);
        g.setColor(left);
        g.fillTriangle(leftX + 1, mid1y, rightX - 1, mid1y, cx, bot1y - 1);
        g.setColor(right);
        g.fillTriangle(innerLeftX + 1, top1y, innerRightX - 1, top1y, rightX - 1, mid1y);
        g.fillTriangle(innerLeftX + 1, top1y, leftX + 1, mid1y, rightX - 1, mid1y);
        g.setColor(mixColors(left, right));
        g.fillTriangle(innerLeftX + s / 20, mid1y, innerRightX - s / 20, mid1y, cx, bot1y - 2);
        g.setColor(shade);
        g.fillTriangle(innerLeftX + 1, top1y + 1, cx, top1y + 1, innerLeftX + s / 10, mid1y - 1);
    }

    /**
     * The handle is drawn as a dark outline, a light half-disc, then a dark fill inset by t,
     * leaving a light ring t pixels thick. The body follows, with a lighter top third and a dark
     * strap; the ternaries keep both bars at least one pixel tall at small s.
     */
    private static void drawBag(Graphics g, int x, int y, int s) {
        int bw = s * 7 / 10;
        int bh = s * 5 / 10;
        int bx = x + (s - bw) / 2;
        int by = y + s - bh;
        int tw = bw * 6 / 10;
        int th = s * 6 / 10;
        int tx = bx + (bw - tw) / 2;
        int t = s / 8 + 1;
        g.setColor(0x1d2633);
        g.fillArc(tx - 1, by - th / 2 - 1, tw + 2, th + 2, 0, 180);
        g.setColor(0xd9dee6);
        g.fillArc(tx, by - th / 2, tw, th, 0, 180);
        g.setColor(0x1d2633);
        g.fillArc(tx + t, by - th / 2 + t, tw - t * 2, th - t * 2, 0, 180);
        g.fillRect(bx - 1, by - 1, bw + 2, bh + 2);
        g.setColor(0xf2b11e);
        g.fillRect(bx, by, bw, bh);
        g.setColor(0xffdb63);
        g.fillRect(bx, by, bw, (bh / 3) > 0 ? (bh / 3) : 1);
        g.setColor(0x5a3a00);
        int sw = bw / 5 + 1;
        g.fillRect(bx + bw / 2 - sw / 2, by + bh / 3, sw, (bh / 2) > 0 ? (bh / 2) : 1);
    }

    /**
     * A dark rectangle one pixel taller at top and bottom outlines a body that starts a fifth of s
     * down and is three fifths of s tall. The body has a lighter top third, dark knobs at half
     * height on both sides and a sparkle centered on top.
     */
    private static void drawChest(Graphics g, int x, int y, int s) {
        int lidy = y + s / 5;
        int h = s * 3 / 5;
        g.setColor(0x7a2e00);
        g.fillRect(x, lidy - 1, s, h + 2);
        g.setColor(0xff8a2a);
        g.fillRect(x + 1, lidy, s - 2, h);
        g.setColor(0xffb566);
        g.fillRect(x + 1, lidy, s - 2, h / 3);
        g.setColor(0x7a2e00);
        g.fillArc(x - s / 10, y + s / 2 - s / 10, s / 5, s / 5, 0, 360);
        g.fillArc(x + s - s / 10, y + s / 2 - s / 10, s / 5, s / 5, 0, 360);
        drawSparkle(g, x + s / 2, y + s / 2, s * 2 / 7, 0xffe14d);
    }

    /**
     * Three triangles around cx,cy reach size pixels upward: two crossing arms meet at the top
     * point, and a bar spans 95 hundredths of size on either side. Every proportion is in
     * hundredths of size.
     */
    private static void drawSparkle(Graphics g, int cx, int cy, int size, int color) {
        g.setColor(color);
        int mid = size * 31 / 100;
        int shortArm = size * 95 / 100;
        int topY = size * 81 / 100;
        int longArm = size * 59 / 100;
        g.fillTriangle(cx, cy - size, cx - longArm, cy + topY, cx + longArm / 3, cy + mid / 3);
        g.fillTriangle(cx, cy - size, cx + longArm, cy + topY, cx - longArm / 3, cy + mid / 3);
        g.fillTriangle(cx - shortArm, cy - mid, cx + shortArm, cy - mid, cx, cy + mid);
    }

    /**
     * Red and blue ribbon triangles hang from the top edge to half height and meet at the center.
     * A dark-ringed light medal, thirteen twentieths of s across, sits at the bottom with a gold
     * sparkle.
     */
    private static void drawTrophy(Graphics g, int x, int y, int s) {
        g.setColor(0xb3261e);
        g.fillTriangle(x + s / 4, y, x + s / 2, y, x + s / 2 - 1, y + s / 2);
        g.setColor(0x2b5dbf);
        g.fillTriangle(x + s / 2, y, x + s * 3 / 4, y, x + s / 2 + 1, y + s / 2);
        int base = s * 13 / 20;
        int cx = x + s / 2;
        int cy = y + s - base / 2 - 1;
        g.setColor(0x4a5466);
        g.fillArc(cx - base / 2 - 1, cy - base / 2 - 1, base + 2, base + 2, 0, 360);
        g.setColor(0xd9dee6);
        g.fillArc(cx - base / 2, cy - base / 2, base, base, 0, 360);
        drawSparkle(g, cx, cy, base * 2 / 5, 0xf2b11e);
    }

    /**
     * Each channel is averaged with integer truncation and any alpha byte is dropped; for 0x2f8fe6
     * and 0x8fdbff the result is 0x5fb5f2.
     */
    private static int mixColors(int color1, int color2) {
        int r = (((color1 >> 16) & 0xff) + ((color2 >> 16) & 0xff)) / 2;
        int g = (((color1 >> 8) & 0xff) + ((color2 >> 8) & 0xff)) / 2;
        int b = ((color1 & 0xff) + (color2 & 0xff)) / 2;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Gives the icon's side length for a label: font height plus 2, at least 10. With no font a
     * height of 12 is assumed, giving 14.
     */
    public static int measureLabel(Fonts f) {
        int fh = f == null ? 12 : f.getHeight();
        int size = fh + 2;
        if (size < 10) size = 10;
        return size;
    }

    public static int drawAmountLabel(Graphics g, int type, long value, int x, int y, Fonts f, boolean short_) {
        // The font is resolved first so this and measureAmount use the same face for the text
        // width.
        f = resolveFont(f);
        int size = measureLabel(f);
        drawIcon(g, type, x, y, size);
        String text = short_ ? formatShort(value) : formatGrouped(value);
        int textHeight = f == null ? size : f.getHeight();
        if (f != null) {
            // Text starts two pixels right of the icon and is centered vertically in the icon box.
            // With no font only the icon is drawn and the returned width is size + 2.
            f.drawString(g, text, x + size + 2, y + (size - textHeight) / 2, 0);
        }
        return size + 2 + (f == null ? 0 : f.stringWidth(text));
    }

    /**
     * This must match drawAmountLabel's width formula; drawBalances uses it to center and
     * right-align badges before drawing them.
     */
    public static int measureAmount(int type, long value, Fonts f, boolean short_) {
        f = resolveFont(f);
        int size = measureLabel(f);
        int width = size + 2;
        width += f == null ? 0 : f.stringWidth(short_ ? formatShort(value) : formatGrouped(value));
        return width;
    }

    // Without a painter, fonts from the bitmap set are replaced by the system font when one exists.
    static Fonts resolveFont(Fonts f) {
        if (f == null || Painter.hasCurrent()) return f;
        Fonts[] arr = Fonts.fonts;
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == f) return Fonts.regular != null ? Fonts.regular : f;
        }
        return f;
    }

    public static int drawAmountBadge(Graphics g, int type, long value, int x, int y, Fonts f, boolean short_) {
        int width = drawAmountLabel(g, type, value, x, y, f, short_);
        // The touch box has the label's width and the icon height, both computed with the same
        // resolved font.
        int height = measureLabel(resolveFont(f));
        showTooltip(g, type, value, x, y, width, height);
        return width;
    }

    public static void showTooltip(Graphics g, int type, long value, int x, int y, int width, int height) {
        // The action stores the position plus the graphics translation, so the banner can be
        // placed at the badge's screen position while the region itself is added with translated
        // coordinates. A null Graphics counts as no translation.
        int absoluteX = x + (g == null ? 0 : g.getTranslateX());
        int absoluteY = y + (g == null ? 0 : g.getTranslateY());
        // The tag is "tien-" plus the ASCII key, or "tien-?" for an unknown type.
        TouchRegions.addRegionTranslated(g, x, y, width, height, new EventAction(type, value, absoluteX, absoluteY, height), "tien-" + (type >= 0 && type < ASCII_KEYS.length ? ASCII_KEYS[type] : "?"));
    }

    /**
     * Does nothing until a world with a player exists. Type 1 is left-aligned at leftX and type 0
     * is right-aligned to end at rightX. Type 2 is centered on centerX only when its amount is
     * above -1 and centerX is not negative.
     */
    public static void drawBalances(Graphics g, int leftX, int centerX, int rightX, int y, Fonts f) {
        PlayerState d = Game.world == null ? null : Game.world.player;
        if (d == null) return;
        drawAmountBadge(g, 1, d.gems, leftX, y, f, true);
        if (d.luongKhoa > -1 && centerX >= 0) {
            int width = measureAmount(2, d.luongKhoa, f, true);
            drawAmountBadge(g, 2, d.luongKhoa, centerX - width / 2, y, f, true);
        }
        int width = measureAmount(0, d.coins, f, true);
        drawAmountBadge(g, 0, d.coins, rightX - width, y, f, true);
    }

    /**
     * Pill height is the smaller of rowHeight - 6 and icon size + 2. Width is 6 + pill height + 3
     * + text width + 8, never less than rowHeight. With rowHeight 30 and a 12-pixel font: icon 14,
     * pill 16, width 33 plus the text.
     */
    public static int measureBalanceBadge(int type, long value, int rowHeight, Fonts f) {
        int pillH = rowHeight - 6;
        Fonts resolved = resolveFont(f);
        int iconSize = measureLabel(resolved);
        if (iconSize + 2 < pillH) pillH = iconSize + 2;
        int width = 6 + pillH + 3 + (resolved == null ? 0 : resolved.stringWidth(formatShort(value))) + 8;
        return width < rowHeight ? rowHeight : width;
    }

    public static int drawBalanceBadge(Graphics g, int type, long value, int x, int y, int rowHeight, Fonts f) {
        f = resolveFont(f);
        int width = measureBalanceBadge(type, value, rowHeight, f);
        int iconSize = measureLabel(f);
        // The icon grows by 2 when that still fits under rowHeight - 6; otherwise it is cut to
        // rowHeight - 6, the same pill height measureBalanceBadge uses. rowHeight 18 gives a
        // 12-pixel icon.
        if (iconSize + 2 < rowHeight - 6) iconSize += 2;
        else iconSize = rowHeight - 6;
        int h = iconSize + 6;
        int pillY = y + (rowHeight - h) / 2;
        g.setColor(0x9aa8c0);
        // Two round rects, the inner one inset by one pixel, leave a one-pixel grey border; the
        // corner diameter equals the height so both ends are fully round.
        g.fillRoundRect(x, pillY, width, h, h, h);
        g.setColor(0xffffff);
        g.fillRoundRect(x + 1, pillY + 1, width - 2, h - 2, h - 2, h - 2);
        drawIcon(g, type, x + 3 + 1, pillY + 3, iconSize);
        String text = formatShort(value);
        int textY = pillY + (h - (f == null ? 12 : f.getHeight())) / 2;
        if (f != null) {
            f.drawString(g, text, x + 4 + iconSize + 3, textY, 0);
        }
        // The touch region spans the whole row height from y, not just the pill.
        showTooltip(g, type, value, x, y, width, rowHeight);
        return width;
    }

    /**
     * A type of -1 means no banner has been requested yet. eventId holds the tapped amount and
     * eventTime the moment of the last showEvent.
     */
    private static int eventType = -1;
    private static long eventId = -1L;
    private static int eventX;
    private static int eventY;
    private static long eventTime;

    /**
     * Overwrites any earlier banner and restarts its timer; x and y arrive from EventAction
     * already moved below the badge.
     */
    public static void showEvent(int type, long value, int x, int y) {
        eventType = type;
        eventId = value;
        eventX = x;
        eventY = y;
        eventTime = System.currentTimeMillis();
    }

    public static boolean isEventActive() {
        // The banner is active for 3000 ms after the last showEvent and expires by time alone.
        return eventType >= 0 && System.currentTimeMillis() - eventTime < 3000;
    }

    /**
     * Returns null before any event. A non-negative amount gives title, grouped amount and
     * description; a negative amount falls back to title and description only.
     */
    public static String getEventMessage() {
        if (eventType < 0) return null;
        String base = getTitleWithDescription(eventType);
        if (eventId >= 0) {
            return getTitle(eventType) + ": " + formatGrouped(eventId) + " - " + DESCRIPTIONS[eventType];
        }
        return base;
    }

    public static void drawEventBanner(Graphics g) {
        if (!isEventActive()) return;
        Fonts f = Fonts.light;
        if (f == null) return;
        Game.resetGraphics(g);
        String msg = getEventMessage();
        // draw icon + text banner at stored position
        int iconSize = measureLabel(f);
        // Width is icon + 6 + text + 8. If that exceeds the screen width minus 8, the text is
        // truncated to leave room for the icon and padding, and the banner takes the full allowed
        // width.
        int textW = f.stringWidth(msg);
        int width = iconSize + 6 + textW + 8;
        int maxWidth = Game.screenWidth - 8;
        if (width > maxWidth) {
            msg = UiDrawing.truncateText(f, msg, maxWidth - iconSize - 14);
            width = maxWidth;
        }
        int height = iconSize + 6;
        int x = eventX;
        int y = eventY + 2;
        // The banner is kept 4 pixels inside both sides of the screen. If it would cross the
        // bottom margin, it moves above the stored point by its height plus 20, and it is finally
        // clamped to y = 4.
        if (x + width > Game.screenWidth - 4) x = Game.screenWidth - 4 - width;
        if (x < 4) x = 4;
        if (y + height > Game.screenHeight - 4) y = eventY - height - 20;
        if (y < 4) y = 4;
        g.setColor(0x0b1630);
        g.fillRoundRect(x, y, width, height, 8, 8);
        g.setColor(0xf2b11e);
        g.drawRoundRect(x, y, width - 1, height - 1, 8, 8);
        drawIcon(g, eventType, x + 4, y + 3, iconSize);
        f.drawString(g, msg, x + 3 + iconSize + 5, y + (height - f.getHeight()) / 2, 0);
    }
}
