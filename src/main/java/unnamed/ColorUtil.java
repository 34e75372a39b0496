package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Element (type) and rarity colours and the small tiles and badges drawn with them. The 18
 * elements follow the rows of TypeChart.typeRows: status colours use fire 1, poison 7,
 * electric 3 and ice 5 (BattleScreen2.statusColor).
 */
public final class ColorUtil {

    /** Element names, indexed like TypeChart.typeRows. */
    public static final String[] elements = {
        "Thường", "Lửa", "Nước", "Điện", "Cỏ", "Băng", "Giác đấu", "Độc", "Đất",
        "Bay", "Siêu linh", "Bọ", "Đá", "Ma", "Rồng", "Bóng tối", "Thép", "Tiên"
    };

    private static final int[] elementColors = {
        0xA8A878, 0xF08030, 0x6890F0, 0xF8D030, 0x78C850, 0x98D8D8, 0xC03028, 0xA040A0, 0xE0C068,
        0xA890F0, 0xF85888, 0xA8B820, 0xB8A038, 0x705898, 0x7038F8, 0x705848, 0xB8B8D0, 0xEE99AC
    };

    private ColorUtil() {
    }

    /** Colour of an element; out-of-range values get the first (normal) colour. */
    public static int typeColor(int type) {
        return type >= 0 && type < elementColors.length ? elementColors[type] : elementColors[0];
    }

    public static String elementName(int type) {
        return type >= 0 && type < elements.length ? elements[type] : "";
    }

    /** Frame colour of an item rarity (ItemTable.rarityColors), or -1 when it gets no frame. */
    public static int rarityColor(int rarity) {
        if (rarity < 2 || rarity >= ItemTable.rarityColors.length) return -1;
        return ItemTable.rarityColors[rarity];
    }

    /** Fills a rectangle with a translucent ARGB colour. */
    public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
        FishingEffects.fillTiledRect(g, x, y, w, h, argb);
    }

    /** Icon cell of the icon sheet scaled by scale, or null when the sheet is missing. */
    public static Image loadIcon(int iconId, int scale) {
        return UiDraw.getIcon(iconId, scale);
    }

    public static String formatCount(long count) {
        return CurrencyHelper.formatShort(count);
    }

    /** Count text with its bottom-right corner at (x, y); null or empty draws nothing. */
    public static void drawCountBadge(Graphics g, int x, int y, String text) {
        if (text == null || text.length() == 0) return;
        GraphicsText.drawTextOutlined(g, text, x, y - GraphicsText.getLineHeight(5), 5, 0xFFFFFF, 0x1B0E06, 1);
    }

    /** Rounded tile behind an item icon, outlined in the rarity colour. */
    public static void drawRarityFrame(Graphics g, int x, int y, int size, int color) {
        int r = Math.max(2, size / 5);
        PanelRenderer.fillRoundRect(g, x, y, size, size, r, color);
        PanelRenderer.fillRoundRect(g, x + 1, y + 1, size - 2, size - 2, r - 1,
                PanelRenderer.blendColor(color, 0xFFFFFF, 3, 4));
    }

    /** "+N" upgrade pill with its top-left corner at (x, y). */
    public static void drawUpgradeBadge(Graphics g, int x, int y, int level) {
        if (level <= 0) return;
        String text = "+" + level;
        int h = GraphicsText.getLineHeight(5) + 1;
        int w = GraphicsText.getTextWidth(text, 5) + 6;
        PanelRenderer.fillRoundRect(g, x, y, w, h, h / 2, 0x9E1520);
        PanelRenderer.fillRoundRect(g, x + 1, y + 1, w - 2, h - 2, h / 2 - 1, 0xF39A2B);
        GraphicsText.drawTextCentered(g, text, x + w / 2, y, h, 5, 0xFFFFFF, 2);
    }

    public static int typeBadgeWidth(int type) {
        return GraphicsText.getTextWidth(elementName(type), 5) + 10;
    }

    /** Element name pill with its top-left corner at (x, y); returns its width. */
    public static int drawTypeBadge(Graphics g, int x, int y, int type) {
        if (type < 0 || type >= elements.length) return 0;
        int color = typeColor(type);
        int w = typeBadgeWidth(type);
        int h = GraphicsText.getLineHeight(5) + 2;
        PanelRenderer.fillRoundRectGradient(g, x, y, w, h, h / 2,
                PanelRenderer.blendColor(color, 0xFFFFFF, 1, 4), PanelRenderer.blendColor(color, 0, 1, 4));
        GraphicsText.drawTextVerticallyCentered(g, elementName(type), x + w / 2, y, h, 5, 0xFFFFFF,
                PanelRenderer.blendColor(color, 0, 3, 5), 2);
        return w;
    }

    /**
     * Tile tinted with an element colour and icon iconId of the icon sheet; without the sheet the
     * element's vector glyph stands in. dim greys the tile.
     */
    public static void drawIcon(Graphics g, int x, int y, int w, int h, int element, int iconId, boolean dim) {
        int color = dim ? 0xA3AEB8 : typeColor(element);
        int size = Math.min(w, h);
        int r = Math.max(3, size / 4);
        PanelRenderer.fillRoundRect(g, x, y + 1, w, h, r, 0x26323C);
        PanelRenderer.fillRoundRectGradient(g, x, y, w, h, r,
                PanelRenderer.blendColor(color, 0xFFFFFF, 1, 3), PanelRenderer.blendColor(color, 0, 1, 3));
        Image icon = iconId < 0 ? null : loadIcon(iconId, Math.max(1, size / 16));
        if (icon != null) {
            g.drawImage(icon, x + w / 2, y + h / 2, Graphics.VCENTER | Graphics.HCENTER);
            return;
        }
        int glyph = size * 7 / 10;
        VectorIcons.drawIcon(g, VectorIcons.mapIconType(element), x + (w - glyph) / 2, y + (h - glyph) / 2,
                glyph, dim ? 0xEEF3F6 : 0xFFFFFF, color);
    }

    /** Skill tile: the skill's element colour and glyph. */
    public static void drawSkillIcon(Graphics g, int x, int y, int w, int h, int classId, int skill, boolean dim) {
        drawIcon(g, x, y, w, h, FallbackLookup.getSkillType(classId, skill), -1, dim);
    }
}
