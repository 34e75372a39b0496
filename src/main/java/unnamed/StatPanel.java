/*
 * Draws a character stat panel from a GroupState: a header row at y -20 showing the potential
 * points, then five stat rows at a 19-pixel pitch starting at y 0. Since the header sits above the
 * origin, the caller has to translate the graphics context first. The name, frame and icon arrays
 * are index-aligned with the order of the stats array built in drawStatPanel. Every row is built
 * from two helpers: a gradient icon box on the left and a right-aligned pill label holding the
 * value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatPanel {

    private static final String[] statNames =
            {"Sức mạnh", "Khéo léo", "Tinh thần", "Sức khoẻ", "May mắn"};
    private static final byte[] statFrames = {0, 14, 15, 16, 13};
    private static final byte[] statIconIds = {6, 9, 10, 17, 3};

    /**
     * Draws a 16x16 dark rounded frame, fills its inner 14x14 with a gradient made from two blends
     * of the given colour, then centres the icon when it loads.
     */
    private static void drawIconBox(Graphics g, int sx, int sy, int color, int iconId) {
        PanelRenderer.fillRoundRect(g, sx, sy, 16, 16, 5, 2503228);
        PanelRenderer.fillRoundRectGradient(g, sx + 1, sy + 1, 14, 14, 4,
                PanelRenderer.blendColor(color, 16777215, 1, 4),
                PanelRenderer.blendColor(color, 0, 1, 3));
        Image icon = ColorUtil.loadIcon(iconId, 1);
        if (icon != null)
            g.drawImage(icon, sx + 8, sy + 8, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * The pill is the text width plus 10, with a floor of 22, and grows leftward from rightX; for
     * text 30 wide it spans rightX-40 to rightX and the text is centred at rightX-20.
     */
    private static void drawLabel(Graphics g, int rightX, int y, String text, boolean bonusStyle) {
        Fonts f = Fonts.light;
        int textWidth = f.measureWidth(text) + 10;
        if (textWidth < 22) textWidth = 22;
        PanelRenderer.fillRoundRect(g, rightX - textWidth, y, textWidth, 14, 6, 2503228);
        PanelRenderer.fillRoundRectGradient(g, rightX - textWidth + 1, y + 1, textWidth - 2, 12, 5,
                bonusStyle ? 16770130 : 3825558,
                bonusStyle ? 13203984 : 2312575);
        f.drawText(g, text, rightX - textWidth / 2, y, 2);
    }

    public static void drawStatPanel(Graphics g, GroupState group, int focusIndex, boolean bonusMode, int maxWidth) {
        if (group == null) return;
        // The row width is the requested width plus 4 with a floor of 100, and rows start at x -2.
        int width = maxWidth + 4;
        if (width < 100) width = 100;

        int bx = -2;
        short bonus = group.potentialPoints;
        // When points are available the header gets a different gradient and the count pill
        // switches to the bonus style.
        PanelRenderer.fillRoundRectGradient(g, bx, -20, width, 18, 4,
                (bonus > 0) ? 5151292 : 5936362,
                (bonus > 0) ? 3108389 : 3106500);
        drawIconBox(g, bx + 1, -19, 16762916, 18);
        Fonts.light.drawText(g, "Điểm cộng", bx + 21, -18, 0);
        drawLabel(g, bx + width - 3, -18, String.valueOf(bonus), bonus > 0);

        int[] stats = {group.strength, group.agility, group.spirit, group.vitality, group.luck};
        for (int i = 0; i < 5; i++) {
            int y = i * 19;
            // A row counts as selected only outside bonus mode, so no row is highlighted in bonus
            // mode.
            boolean sel = !bonusMode && (i == focusIndex);
            if (sel) {
                PanelRenderer.drawInsetBox(g, bx, y, width, 18);
            } else {
                // Unselected rows alternate between two fills so adjacent rows stay distinct.
                int c = (i % 2 == 0) ? 16054011 : 15133428;
                PanelRenderer.fillRoundRect(g, bx, y, width, 18, 4, c);
            }

            drawIconBox(g, bx + 1, y + 1, ColorUtil.typeColor(statIconIds[i]), statFrames[i]);
            Fonts.regular.drawText(g, statNames[i], bx + 21, y + 3, 0);

            int ax = bx + width - 3;
            // When points remain, the selected row gets a 12-pixel plus box drawn from two bars,
            // and its value pill moves 14 pixels left to make room.
            if (sel && bonus > 0) {
                PanelRenderer.fillRoundRect(g, ax - 12, y + 2, 12, 14, 4, 2503228);
                PanelRenderer.fillRoundRectGradient(g, ax - 11, y + 3, 10, 12, 3, 16770130, 16762916);
                g.setColor(2503228);
                g.fillRect(ax - 9, y + 8, 6, 2);
                g.fillRect(ax - 7, y + 6, 2, 6);
                ax -= 14;
            }
            drawLabel(g, ax, y + 2, String.valueOf(stats[i]), false);
        }
    }
}
