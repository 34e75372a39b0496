/*
 * Places a rectangular panel on screen next to or below a logo banner, and draws that banner.
 * layoutPanelWithBanner first tries a side-by-side layout for wide screens; otherwise it lays the
 * banner out at the top, fits the panel below it, and if that panel had to be clipped it retries
 * with a smaller banner. The banner layouts record the banner's bottom and horizontal span in
 * panelTop, panelLeft and panelRight, which layoutPanel reads, so a banner layout must run before
 * layoutPanel. Bounds are returned as {x, y, width, height}. Smaller helpers give item metrics and
 * draw button rows and labelled fields.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PanelLayout {
    /**
     * Bottom edge of the last laid-out banner; layoutPanel places the panel 6 px below it.
     */
    public static int panelTop;
    public static int panelLeft;
    public static int panelRight;
    /**
     * Set by layoutPanel when no placement fit fully and the panel height was cut to the space
     * left.
     */
    private static boolean useFallback;

    public static boolean isOverlayReady() {
        return TextRenderer.instance != null;
    }

    private static Image layoutTopBanner() {
        int bannerWidth = Game.screenWidth;
        // Space above the banner grows with screen height. For example, visibleHeight 160 gives
        // 60, while visibleHeight 90 gives the minimum of 6.
        int gap = Math.max(6, Game.visibleHeight - 100);
        Image banner = SceneBackdrop.hasScene() ? SceneBackdrop.getLogoForSize(bannerWidth - 8, Game.visibleHeight - 52 - Math.min(gap, 8)) : null;
        int w = banner == null ? 220 : banner.getWidth();
        int h = banner == null ? 60 : banner.getHeight();
        int y = gap;
        // Moves the banner up so its bottom stays within visibleHeight - 52, but never above y =
        // 1. For example, with visibleHeight 200, h 60 and gap 100, the bottom would be 160 > 148,
        // so y becomes 88.
        if (y + h > Game.visibleHeight - 52) y = Math.max(1, Game.visibleHeight - 52 - h);
        panelTop = y + h;
        panelLeft = Game.centerX - w / 2;
        panelRight = Game.centerX + w / 2;
        return banner;
    }

    private static Image layoutCompactBanner() {
        Image banner = SceneBackdrop.hasScene() ? SceneBackdrop.getLogoForSize(Math.min(Game.screenWidth - 8, 130), 40) : null;
        int w = banner == null ? 160 : banner.getWidth();
        // The compact banner is drawn at y = 6, so its bottom is 6 plus its height. Without an
        // image, a height of 34 is assumed, giving 40.
        panelTop = 6 + (banner == null ? 34 : banner.getHeight());
        panelLeft = Game.centerX - w / 2;
        panelRight = Game.centerX + w / 2;
        return banner;
    }

    public static int[] layoutPanelWithBanner(Graphics g, int maxW, int normalH, int compactH, int minW) {
        Game.resetGraphics(g);
        // The side layout draws its own banner and returns final bounds; null means that layout
        // did not fit and the stacked layout is used.
        int[] side = layoutLeftPanel(g, maxW, normalH, compactH, minW);
        if (side != null) return side;
        Image banner = layoutTopBanner();
        int[] bounds = layoutPanel(maxW, normalH, compactH, minW);
        boolean compact = false;
        // The panel did not fit under the full banner, so the shorter compact banner is laid out
        // and the panel is placed again against the new panelTop.
        if (useFallback) {
            banner = layoutCompactBanner();
            bounds = layoutPanel(maxW, normalH, compactH, minW);
            compact = true;
        }
        if (compact) {
            if (banner != null) {
                PanelRenderer.setClipToScreen(g);
                g.drawImage(banner, Game.centerX, 6, 17);
            } else {
                NoticeRenderer.drawPanel(g, Game.centerX, 24, Game.screenWidth, 40);
            }
        } else if (SceneBackdrop.hasScene()) {
            // The y passed here is the banner's top, recovered from panelTop minus the banner
            // height (or 60 when there is no image).
            NoticeRenderer.drawBanner(g, Game.centerX, panelTop - (banner == null ? 60 : banner.getHeight()), Game.screenWidth);
        } else {
            NoticeRenderer.drawPanel(g, Game.centerX, Math.max(14, Game.visibleHeight - 125), Game.screenWidth, Game.visibleHeight - 54);
        }
        return bounds;
    }

    static int[] layoutLeftPanel(Graphics g, int maxW, int normalH, int compactH, int minW) {
        int screenW = Game.screenWidth;
        int usableH = Game.screenHeight - BaseScreen.bottomBarHeight;
        // Requires a width-to-usable-height ratio of at least 1.9. For example, 320x240 gives 3200
        // < 4560, so the result is null.
        if (screenW * 10 < usableH * 19 || !SceneBackdrop.hasScene()) return null;
        int L = getMargin() + UiWidgets.leftInset;
        int R = screenW - getMargin() - UiWidgets.rightInset;
        int T = getMargin() + UiWidgets.topInset;
        int B = usableH - getMargin() - UiWidgets.bottomInset;
        int[] topBounds = SceneBackdrop.getSlotBounds();
        // Slot bounds are read with [1] as the top edge and [0] and [2] as the left and right
        // edges; the panel stays 4 px above that top edge.
        int bottom = topBounds == null ? B : Math.min(B, topBounds[1] - 4);
        int center = (L + R) / 2;
        // The panel is limited to the right half of the usable area, less 8 px.
        int pw = Math.min(maxW, R - center - 8);
        if (pw < Math.max(minW, 200)) return null;
        int ph = pw >= 220 ? normalH : compactH;
        int px = center + (R - center - pw) / 2;
        int panelBottom = bottom;
        if (bottom - T < ph) {
            // When the space above the slot is too short, the panel may extend down to B only if
            // it sits at least 6 px right of the slot. It is first pushed to the right edge, but
            // not past center.
            if (topBounds == null || B - T < ph) return null;
            if (px < topBounds[2] + 6) {
                px = Math.max(center, R - pw);
                if (px < topBounds[2] + 6) return null;
            }
            panelBottom = B;
        }
        // The banner fills the left part, up to center or 8 px before the panel, whichever is
        // smaller.
        int bannerRight = Math.min(center, px - 8);
        int bw = bannerRight - L - 16;
        int bh = bottom - T - 8;
        Image banner = SceneBackdrop.getLogoForSize(bw, bh);
        // With no logo of the requested size, the whole side layout is abandoned and the stacked
        // layout takes over.
        if (banner == null) return null;
        int bannerCenter = (L + bannerRight) / 2;
        int y = T + (bottom - T - banner.getHeight()) / 2;
        panelTop = y + banner.getHeight();
        panelLeft = bannerCenter - banner.getWidth() / 2;
        panelRight = bannerCenter + banner.getWidth() / 2;
        PanelRenderer.setClipToScreen(g);
        g.drawImage(banner, bannerCenter, y, 17);
        // The panel is vertically centered between T and panelBottom.
        return new int[]{px, T + (panelBottom - T - ph) / 2, pw, ph};
    }

    static int getMargin() { return 10; }

    public static int[] layoutPanel(int maxW, int normalH, int compactH, int minW) {
        useFallback = false;
        int W = Game.screenWidth;
        int H = Game.screenHeight - BaseScreen.bottomBarHeight;
        int L = getMargin() + UiWidgets.leftInset;
        int R = W - getMargin() - UiWidgets.rightInset;
        int T = getMargin() + UiWidgets.topInset;
        int B = H - getMargin() - UiWidgets.bottomInset;
        int[] topBounds = SceneBackdrop.getSlotBounds();
        int pw = Math.min(maxW, R - L);
        int ph = pw >= 220 ? normalH : compactH;
        // The panel starts 6 px below the banner bottom recorded by the last banner layout.
        int py = Math.max(T, panelTop + 6);
        int bot = topBounds == null ? B : Math.min(B, topBounds[1] - 4);
        // First choice: centered horizontally and vertically centered in the space between the
        // banner and the slot.
        if (bot - py >= ph) return new int[]{(L + R) / 2 - pw / 2, py + (bot - py - ph) / 2, pw, ph};
        if (topBounds != null) {
            // Pass 0 right-aligns the panel in the area right of the slot; pass 1 left-aligns it
            // in the area left of the slot. Both may extend down to B.
            for (int pass = 0; pass < 2; pass++) {
                int aL = pass == 0 ? topBounds[2] + 6 : L;
                int aR = pass == 0 ? R : topBounds[0] - 6;
                int w2 = Math.min(maxW, aR - aL);
                if (w2 >= minW) {
                    int h2 = w2 >= 220 ? normalH : compactH;
                    int x2 = pass == 0 ? aR - w2 : aL;
                    // Only when the panel would come within 4 px of the banner horizontally must
                    // it start below the banner; otherwise it may start at T.
                    boolean overlapBanner = x2 < panelRight + 4 && x2 + w2 > panelLeft - 4;
                    int y2 = overlapBanner ? Math.max(T, panelTop + 6) : T;
                    if (B - y2 >= h2) return new int[]{x2, y2 + (B - y2 - h2) / 2, w2, h2};
                }
            }
        }
        useFallback = true;
        // Last resort: centered under the banner, with the height cut to the remaining space but
        // kept at least 40.
        int fallbackH = Math.min(ph, B - py);
        return new int[]{(L + R) / 2 - pw / 2, py, pw, Math.max(40, fallbackH)};
    }

    public static int getItemHeight() { return Math.max(26, HitRegions.minRegion); }
    public static int getGap() { return Math.max(6, UiWidgets.spacing()); }
    public static int getLabelHeight() { return Math.max(BaseScreen.fontHeight + 4, Math.min(26, HitRegions.minRegion)); }
    public static int getLineSpacing() { return GraphicsText.getLineHeight(3) + 2; }

    public static int drawButtonRow(Graphics g, int x, int y, int totalW, String[] labels, int[] types, Object[] actions, String idPrefix) {
        int count = labels.length;
        int gap = getGap();
        int h = getItemHeight();
        // The last button absorbs the rounding remainder. For example, totalW 200, 3 labels and
        // gap 6 give w = 62 for the first two and 64 for the last. types and actions are read at
        // the same indexes as labels.
        int w = (totalW - (count - 1) * gap) / count;
        for (int i = 0; i < count; i++) {
            int dx = x + i * (w + gap);
            int width = i == count - 1 ? x + totalW - dx : w;
            // Each item gets an id of the form prefix-index.
            UiWidgets.drawStatusItem(g, dx, y, width, h, labels[i], types[i], actions[i], new StringBuffer().append(idPrefix).append("-").append(i).toString());
        }
        return y + h;
    }

    public static int drawField(Graphics g, Field input, String label, int x, int y, int w, boolean focused) {
        // One trailing colon is dropped from the label.
        if (label.endsWith(":")) label = label.substring(0, label.length() - 1);
        GraphicsText.drawText(g, label, x + 1, y, 3, 0x7A5634, 0);
        int fieldY = y + getLineSpacing();
        // The field's own bounds are set before it paints, so paint uses the layout computed here.
        input.x = x;
        input.y = fieldY;
        input.width = w;
        input.height = getLabelHeight();
        if (focused) PanelRenderer.drawBevelBox(g, x - 2, fieldY - 2, w + 4, input.height + 4, 4, 0xC83220);
        input.paint(g);
        // Restores a full-screen clip so later drawing is not limited by whatever clip painting
        // the field left.
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        return fieldY + input.height;
    }

    public static void openUrl(String url) {
        // If the platform request throws anything, the URL is shown to the user in a message
        // instead.
        try { GameMidlet.instance.platformRequest(url); }
        catch (Throwable ignored) { Game.showMessage(new StringBuffer().append("Mở trình duyệt và vào: ").append(url).toString()); }
    }
}
