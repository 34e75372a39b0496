package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Small status icons of the creature screens, each drawn centred at (cx, cy) in a size box:
 * 1 empty ball, 2 shiny, 3 Poké Ball, 6 candy, 7 coin (xu), 8 lock (traded / locked), 9 check
 * (offered); the star row; and an item icon downloaded by id (drawAt).
 */
final class IconDraw {
    private static final float[] CANDY = { 5, 0, 0, 50, 50, 26, 3, 3, 26, 50, 4, 28, 4, 72, 3, 3, 74, 50, 96, 28, 96, 72,
            5, 1, 0, 42, 42, 7 };
    private static final float[] LOCK = { 5, 0, 6, 50, 42, 24, 0, 180, 10, 1, 20, 42, 60, 50, 8, 5, 1, 0, 50, 64, 8 };
    private static final float[] CHECK = { 5, 0, 0, 50, 50, 46, 5, 1, 7, 3, 14, 26, 52, 44, 70, 76, 32 };

    /** False for an id it has no icon for. */
    static boolean drawIcon(Graphics g, int id, int cx, int cy, int size) {
        int x = cx - size / 2, y = cy - size / 2;
        switch (id) {
            case 1:
                g.setColor(0x9A8A70);
                g.drawArc(x + 1, y + 1, size - 2, size - 2, 0, 360);
                g.drawLine(x + 1, cy, x + size - 2, cy);
                break;
            case 2:
                VectorIcons.drawIcon(g, 24, x, y, size, 0xF2B01E, 0xFFF4C0);
                break;
            case 3:
                PanelRenderer.drawPokeBall(g, cx, cy, size / 2, 0);
                break;
            case 6:
                VectorIcons.drawPath(g, CANDY, x, y, size, 0xE8608A, 0);
                break;
            case 7:
                CurrencyHelper.drawIcon(g, 0, x, y, size);
                break;
            case 8:
                VectorIcons.drawPath(g, LOCK, x, y, size, 0xA04A08, 0);
                break;
            case 9:
                VectorIcons.drawPath(g, CHECK, x, y, size, 0x2E9A3E, 0);
                break;
            default:
                return false;
        }
        return true;
    }

    /** The icon downloaded for this id (IconCache.find), centred at (cx, cy); nothing while it loads. */
    static void drawAt(Graphics g, short id, int cx, int cy) {
        ImageRequest request = IconCache.find(id);
        if (request.image != null) g.drawImage(request.image, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** Three star slots, the first n filled, from x; returns the row width. */
    static int drawStars(Graphics g, int n, int x, int cy, int size) {
        int gap = Math.max(1, size / 8);
        for (int i = 0; i < 3; i++) {
            VectorIcons.drawIcon(g, 6, x + i * (size + gap), cy - size / 2, size, i < n ? 0xF2B01E : 0xC9B99A, 0);
        }
        return 3 * size + 2 * gap;
    }
}
