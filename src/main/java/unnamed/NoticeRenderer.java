/*
 * Paints a title banner and a splash panel onto a Graphics context and reports where drawing ended
 * or whether anything was drawn. drawBanner uses a logo image when one fits. Otherwise it draws a
 * text banner with fallback fonts, compass marks and a clipped diagonal sheen, both animated by
 * Game.tick. drawPanel stacks a header, a row of five icons and up to two footer lines. It shrinks
 * cells to fit the limit given by h and hides parts that do not fit above bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel/banner painters for the fan splash.
 */
public final class NoticeRenderer {
    /**
     * Returns the y just below what was drawn, or y0 when no font is available. Space is reserved
     * for 52 pixels at the bottom of the screen.
     */
    public static int drawBanner(Graphics g, int cx, int y0, int w) {
        int bottom = Game.screenHeight - 52;
        Image logo = SceneBackdrop.getLogoForSize(w - 8, bottom - Math.min(y0, 8));
        if (logo != null) {
            int y = y0;
            // A logo that would pass the bottom limit is moved up, but never above y = 1.
            if (y + logo.getHeight() > bottom) y = Math.max(1, bottom - logo.getHeight());
            UiDrawing.resetClip(g);
            g.drawImage(logo, cx, y, Graphics.HCENTER | Graphics.TOP);
            // For the first 16 of every 100 ticks, a small cross sparkle slides across the logo.
            // For example, with a width of 160 at slice 8, it sits at cx.
            int slice = Game.tick % 100;
            if (slice < 16) {
                int shx = cx - logo.getWidth() / 2 + logo.getWidth() * slice / 16;
                int shy = y + 2 + (slice & 3);
                g.setColor(0xFFFFFF);
                g.fillRect(shx, shy - 2, 1, 5);
                g.fillRect(shx - 2, shy, 5, 1);
            }
            return y + logo.getHeight();
        }
        Fonts fBig = Fonts.big;
        String title = "HUY\u1ec0N THO\u1ea0I B\u1ea2O B\u1ed0I";
        int maxW = w - 12;
        // The big font is used only if the title plus 52 pixels of margin fits within w − 12.
        // Otherwise a lighter font and a mixed-case title are used.
        if (fBig == null || fBig.stringWidth(title) + 52 > maxW) {
            fBig = Fonts.light != null ? Fonts.light : Fonts.fonts[0];
            title = "Huy\u1ec1n Tho\u1ea1i B\u1ea3o B\u1ed1i";
        }
        if (fBig == null) return y0;
        int tw = fBig.stringWidth(title);
        int bw = tw + 52;
        if (bw > maxW) bw = maxW;
        int bh = 26;
        int bx = cx - bw / 2;
        UiDrawing.resetClip(g);
        ColorUtil.fillTranslucentRect(g, bx + 3, y0 + 3, bw, bh, 0x500B1222);
        UiDrawing.drawBevelPanel(g, bx, y0, bw, bh, 7);
        UiDrawing.fillGradientRoundRect(g, bx + 2, y0 + 2, bw - 4, bh - 4, 5, 0x2D62AA, 0x34434F);
        g.setColor(0xFFC824);
        g.drawRoundRect(bx + 1, y0 + 1, bw - 3, bh - 3, 10, 10);
        int tx = cx;
        int ty = y0 + 6;
        if (fBig == Fonts.big) ty = y0 + 4;
        fBig.drawString(g, title, tx, ty, 2);
        // The left compass turns with the tick count, while the right one stays fixed.
        UiDrawing.drawCompass(g, bx + 11, y0 + bh / 2, 6, (Game.tick * 3) % 24);
        UiDrawing.drawCompass(g, bx + bw - 11, y0 + bh / 2, 6, 0);
        int phase = Game.tick % 100;
        // For the first 24 of every 100 ticks, a sheen sweeps from bx − 10 to bx + bw + 10. Each
        // row is shifted by sy/3, which gives it a slant.
        if (phase < 24) {
            int total = bw + 20;
            int shx = bx + total * phase / 24 - 10;
            // The clip is saved here and restored after the sweep, so later drawing is not limited
            // to the banner interior.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.clipRect(bx + 3, y0 + 3, bw - 6, bh - 6);
            for (int sy = 0; sy < bh; sy++) {
                int edge = sy / 3;
                ColorUtil.fillTranslucentRect(g, shx + edge, y0 + sy, 4, 1, 0x70FFFFFF);
                ColorUtil.fillTranslucentRect(g, shx + 6 + edge, y0 + sy, 1, 1, 0x50FFFFFF);
            }
            g.setClip(clipX, clipY, clipW, clipH);
        }
        return y0 + bh;
    }

    public static boolean drawPanelAuto(Graphics g, int cx, int y0, int h) {
        // Passes a very large bottom so the vertical checks pass and only h shrinks the layout.
        return drawPanel(g, cx, y0, h, 100000);
    }

    /**
     * h limits the panel width and bottom limits its height. Returns true if the header text or at
     * least one icon was drawn.
     */
    public static boolean drawPanel(Graphics g, int cx, int y0, int h, int bottom) {
        int cellW = 38;
        int cellH = 32;
        // The layout shrinks only when h is positive. For example, with h = 150, 190 > 132, so
        // cellW = 26, cellH = 22 and pw = 144.
        if (h > 0 && cellW * 5 > h - 18) {
            cellW = (h - 18) / 5;
            cellH = cellW - 4;
        }
        int row2 = y0 + 15;
        // The icon height is cut to fit above bottom, and icons are skipped when it drops below
        // 14.
        if (row2 + cellH + 4 > bottom) cellH = (bottom - 4) - row2;
        boolean showIcons = cellH >= 14;
        int lineY = showIcons ? row2 + cellH + 2 : row2;
        int lines = 0;
        // Each footer line needs 13 pixels, so the count is 0, 1 or 2 depending on the room left
        // above bottom − 2.
        if (lineY + 14 <= bottom - 2) lines = 1;
        if (lineY + 27 <= bottom - 2) lines = 2;
        int panelY1 = lineY + lines * 13 + 3;
        int pw = 5 * cellW + 14;
        if (h > 0 && pw > h - 6) pw = h - 6;
        boolean drew = false;
        // Any error while drawing the frame or header is swallowed, so the icons and footer still
        // get drawn.
        try {
            PanelRenderer.drawWindowFrame(g, cx - pw / 2, y0 - 14, pw, panelY1 - y0 + 16);
            UiDrawing.fillGradientRoundRect(g, cx - pw / 2 + 3, y0 - 11, pw - 6, 22, 3, 0xFF6A4D, 0x9E1520);
            g.setColor(0x26323C);
            g.fillRect(cx - pw / 2 + 3, y0 + 11, pw - 6, 1);
            Fonts fHead = Fonts.big;
            String head = "HUY\u1ec0N THO\u1ea0I B\u1ea2O B\u1ed0I";
            if (fHead == null || (h > 0 && fHead.stringWidth(head) > pw - 30)) {
                fHead = Fonts.light != null ? Fonts.light : Fonts.fonts[0];
                head = "Huy\u1ec1n Tho\u1ea1i B\u1ea3o B\u1ed1i";
            }
            if (fHead != null) {
                fHead.drawString(g, head, cx, fHead == Fonts.big ? y0 - 9 : y0 - 7, 2);
                drew = true;
            }
            if (fHead != null && fHead.stringWidth(head) + 34 < pw) {
                UiDrawing.drawCompass(g, cx - pw / 2 + 13, y0, 6, 0);
                UiDrawing.drawCompass(g, cx + pw / 2 - 13, y0, 6, 0);
            }
        } catch (Throwable ignored) {
        }
        if (showIcons) {
            // The five icon centres are spaced cellW apart and centred on cx, starting two cells
            // to its left.
            int startX = cx - 4 * cellW / 2;
            for (int i = 0; i < 5; i++) {
                int pid = PokemonEvolutions.getStarterId(i);
                if (pid > 0 && SpriteCache.drawIcon(g, pid, false,
                        startX + i * cellW, row2 + cellH / 2, cellH)) drew = true;
            }
        }
        try {
            Fonts fT = Fonts.small != null ? Fonts.small : Fonts.fonts[0];
            String l1 = "Game fan Pok\u00e9mon phi th\u01b0\u01a1ng m\u1ea1i";
            String l2 = "Pok\u00e9mon (c) Nintendo / Game Freak";
            // Each footer line switches to a shorter wording when it is wider than pw − 10.
            if (lines >= 1) fT.drawString(g, fT.stringWidth(l1) > pw - 10 ? "Game fan phi th\u01b0\u01a1ng m\u1ea1i" : l1,
                    cx, lineY, 2);
            if (lines >= 2) fT.drawString(g, fT.stringWidth(l2) > pw - 10 ? "Pok\u00e9mon: Nintendo/Game Freak" : l2,
                    cx, lineY + 13, 2);
        } catch (Throwable ignored) {
        }
        return drew;
    }
}
