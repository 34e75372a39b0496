package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bonus panel: a top bar with the remaining bonus points and five attribute
 * rows (icon, name, current value, + button on the selected row while points
 * remain).
 */
public final class BonusPanel {

    private static final String[] BONUS_NAMES = {
        "Sức mạnh", "Khéo léo", "Tinh thần", "Sức khoẻ", "May mắn"
    };
	/**
	 * Passed as the icon id. Both tables follow BONUS_NAMES order.
	 */
	private static final byte[] BONUS_FONT =   {0, 14, 15, 16, 13};
	/**
	 * Passed to resolveColor to tint the frame.
	 */
	private static final byte[] BONUS_ICON =   {6, 9, 10, 17, 3};
	private static final int ROW_H = 19;

    /** Icon in a rounded frame tinted from frameFill. */
    private static void drawIconFrame(Graphics g, int x, int y, int frameFill, int iconId) {
        UiDrawing.fillRoundRect(g, x, y, 16, 16, 5, 0x26323C);
        UiDrawing.fillGradientRoundRect(g, x + 1, y + 1, 14, 14, 4, UiDrawing.lerpColor(frameFill, 0xFFFFFF, 1, 4), UiDrawing.lerpColor(frameFill, 0, 1, 3));
        Image ic = ColorUtil.loadIcon(iconId, 1);
        if (ic != null) g.drawImage(ic, x + 8, y + 8, Graphics.VCENTER | Graphics.HCENTER);
    }

    /** Value pill ending at {@code right}, at least 22 wide; gradient fill when live. */
    private static void drawTag(Graphics g, int right, int y, String text, boolean live) {
        Fonts f = Fonts.light;
        // For example, 8px of text gives 18, which is raised to 22.
        int w = f.measure(text) + 10;
		if (w < 22) w = 22;
        UiDrawing.fillRoundRect(g, right - w, y, w, 14, 6, 0x26323C);
        UiDrawing.fillGradientRoundRect(g, right - w + 1, y + 1, w - 2, 12, 5, live ? 0xFFE452 : 0x3A5F96, live ? 0xC97A10 : 0x23497F);
        f.drawText(g, text, right - w / 2, y, 2);
    }

    public static void drawBonusPanel(Graphics g, GroupState f, int setIdx, boolean inPool, int w) {
        if (f == null) return;
        int W = w + 4;
		if (W < 100) W = 100; // minimum panel width
		int px = -2;
        int pts = f.potentialPoints;
        // Top bar: icon, title and remaining points.
        UiDrawing.fillGradientRoundRect(g, px, -20, W, 18, 4, pts > 0 ? 0x4E9A3C : 0x2FCDBE, pts > 0 ? 0x2F6E25 : 0x1FB5A8);
        drawIconFrame(g, px + 1, -19, 0xFFC824, 18);
        Fonts.light.drawText(g, "Điểm cộng", px + 21, -18, 0);
        drawTag(g, px + W - 3, -18, String.valueOf(pts), pts > 0);
        // Must stay in BONUS_NAMES order.
        int[] vals = {f.strength, f.agility, f.spirit, f.vitality, f.luck};
        for (int i = 0; i < 5; i++) {
            // Rows are 19 apart and 18 tall, leaving a 1px gap.
            int ry = i * (ROW_H);
			// inPool means no row is selected.
			boolean selected = !inPool && i == setIdx;
            if (selected) UiDrawing.drawInsetPanel(g, px, ry, W, 18);
            else UiDrawing.fillRoundRect(g, px, ry, W, 18, 4, ((i & 1) == 0) ? 0xF4F6FB : 0xE6EAF4);
            drawIconFrame(g, px + 1, ry + 1, ColorUtil.typeColor(BONUS_ICON[i]), BONUS_FONT[i]);
            Fonts.regular.drawText(g, BONUS_NAMES[i], px + 21, ry + 3, 0);
			int right = px + W - 3;
            // + button on the selected row while points remain.
			if (selected && pts > 0) {
                UiDrawing.fillRoundRect(g, right - 12, ry + 2, 12, 14, 4, 0x26323C);
                UiDrawing.fillGradientRoundRect(g, right - 11, ry + 3, 10, 12, 3, 0xFFE452, 0xFFC824);
				g.setColor(0x26323C);
                g.fillRect(right - 9, ry + 8, 6, 2);
                g.fillRect(right - 7, ry + 6, 2, 6);
				// The 12px button plus a 2px gap shifts the value tag left by 14.
				right -= 14;
            }
            drawTag(g, right, ry + 2, String.valueOf(vals[i]), false);
        }
    }
}
