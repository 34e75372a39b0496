/*
 * Runs the Pokédex screen, a single shared instance that switches between a filtered species grid
 * and a detail pane for one entry. buildSpeciesList turns the loaded sprite entries into a cached,
 * id-sorted list of {speciesId, entryIndex} pairs. getFilteredList narrows that list by the chip
 * chosen through FilterSelectAction. detailIndex decides the mode: -1 draws the chip row and a
 * scroll grid painted by SpeciesPageRenderer, and any other value is an index into the filtered
 * list that paintDetail shows. SpeciesSelectAction and ClearDetailAction set and clear
 * detailIndex, and reset2 drops the cache so the next build re-reads the entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DexScreen extends BaseMenuScreen {
    public static DexScreen instance;
    int selectedFilter;
    /**
     * An index into the filtered list, not the full species list; -1 means the grid is shown.
     */
    int detailIndex = -1;
    /**
     * Static, so it is shared by every instance and kept until reset2 clears it.
     */
    static Vector speciesCache;
    static final String[] filterNames = {"Tất cả", "Lửa", "Nước", "Cỏ", "Điện", "Khác"};
    /**
     * Parallel to filterNames. Index 0 (-1) is never looked up because getFilteredList returns the
     * whole list for it. -2 matches any species whose category is none of 1 to 4.
     */
    static final int[] filterTypes = {-1, 1, 2, 4, 3, -2};
    public static DexScreen getInstance() {
        if (instance == null) instance = new DexScreen();
        return instance;
    }
    public static void reset2() { speciesCache = null; getInstance().detailIndex = -1; getInstance().reset(); }
    protected String getTitle() { return "Pokédex"; }
    // Builds the known species as {speciesId, entryIndex}, unique and sorted by id.
    static Vector buildSpeciesList() {
        // Once built, the list is returned as it is, including one left short by the caught
        // exception below.
        if (speciesCache != null) return speciesCache;
        Vector list = new Vector();
        try {
            SpriteEntry2[] entries = Assets.spriteEntries;
            // The loop is bounded by both arrays, because the id for entry i is read from
            // SpriteEntry2.values[i].
            for (int i = 0; entries != null && i < entries.length && i < SpriteEntry2.values.length; i++) {
                int id = SpriteEntry2.values[i];
                // Empty entry slots and ids of 0 or below are skipped.
                if (entries[i] == null || id <= 0) continue;
                boolean seen = false;
                // Insertion sort: pos starts at the end and takes the first position holding a
                // larger id. With ids [3, 7] and id 5, pos becomes 1, giving [3, 5, 7]. For a
                // duplicate id, the pair that is already stored wins.
                int pos = list.size();
                for (int j = 0; j < list.size(); j++) {
                    int sid = ((int[]) list.elementAt(j))[0];
                    if (sid == id) { seen = true; break; }
                    if (sid > id && pos == list.size()) pos = j;
                }
                if (!seen) list.insertElementAt(new int[] {id, i}, pos);
            }
        } catch (Throwable ignored) {}
        speciesCache = list;
        return list;
    }
    Vector getFilteredList() {
        Vector all = buildSpeciesList();
        // Filter 0 hands back the cached Vector itself rather than a copy.
        if (selectedFilter == 0) return all;
        Vector out = new Vector();
        int filter = filterTypes[selectedFilter];
        for (int i = 0; i < all.size(); i++) {
            int id = ((int[]) all.elementAt(i))[0];
            int cat = LookupTables.getCategory(id);
            int sub = LookupTables.getSubcategory(id);
            // For filter 2, a species with category 4 and subcategory 2 matches through its
            // subcategory.
            boolean match = filter == -2 ? (cat != 1 && cat != 2 && cat != 4 && cat != 3) : (cat == filter || sub == filter);
            if (match) out.addElement(all.elementAt(i));
        }
        return out;
    }
    static String formatDexNumber(int id) {
        // Pads to three digits: 7 gives "#007", 42 gives "#042", 151 gives "#151". Ids of 1000 and
        // above print in full.
        return id < 10 ? "#00" + id : id < 100 ? "#0" + id : "#" + id;
    }
    /**
     * Back first closes an open detail pane and only leaves the screen from the grid.
     */
    protected void goBack() { if (detailIndex >= 0) detailIndex = -1; else exitToMenu(); }
    protected int getContentHeight(int width) {
        // The detail pane reports no scrollable height.
        if (detailIndex >= 0) return 0;
        int gap = WidgetDraw.gapSize();
        int tile = WidgetDraw.minBigTileSize() + 12;
        // At least three columns. With width 300, gap 4 and tile 60, (300 + 4) / 64 gives 4.
        int cols = Math.max(3, (width + gap) / (tile + gap));
        // At least two rows, and an empty list is sized as one item. Each row adds the tile, a
        // 14-pixel label band and a gap, matching the row height passed to drawScrollList.
        int rows = Math.max(2, (Math.max(1, getFilteredList().size()) + cols - 1) / cols);
        return WidgetDraw.widthAtLeast(22) + gap * 2 + rows * (tile + 14 + gap) + 4;
    }
    protected void drawContent(Graphics gc, int x, int y, int w, int h) {
        int gap = WidgetDraw.gapSize();
        Vector filtered = getFilteredList();
        if (detailIndex >= 0) { paintDetail(gc, x, y, w, h); return; }
        // A fresh action is made for each chip on every draw, bound to that chip's index.
        Object[] filterActions = new Object[filterNames.length];
        for (int i = 0; i < filterNames.length; i++) filterActions[i] = new FilterSelectAction(this, i);
        int cur = y + 2;
        cur += WidgetDraw.drawChipRow(gc, x, cur, w, filterNames, selectedFilter, filterActions) + gap;
        if (filtered.size() == 0) { WidgetDraw.drawEmptyState(gc, x, cur, w, y + h - cur, "Chưa biết loài nào", "Đi khám phá bản đồ: Pokémon hoang dã sẽ hiện trong Pokédex."); return; }
        int tile = WidgetDraw.minBigTileSize() + 12;
        int cols = Math.max(3, (w + gap) / (tile + gap));
        // Ceiling division: 10 species in 4 columns need 3 rows.
        int rows = (filtered.size() + cols - 1) / cols;
        WidgetDraw.drawScrollList(gc, scroller, x, cur, w, y + h - 2 - cur, rows, tile + 14, new SpeciesPageRenderer(this, cols, filtered));
    }
    private void paintDetail(Graphics gc, int x, int y, int w, int h) {
        Vector filtered = getFilteredList();
        // A detailIndex past the end of the current filtered list falls back to the grid and draws
        // nothing this frame.
        if (detailIndex >= filtered.size()) { detailIndex = -1; return; }
        int[] sp = (int[]) filtered.elementAt(detailIndex);
        int gap = WidgetDraw.gapSize();
        // The sprite column takes 45% of the width, capped at 260 pixels. The info panel gets the
        // rest after a gap.
        int infoW = Math.min(w * 45 / 100, 260);
        int tc = ColorUtil.typeColor(LookupTables.getCategory(sp[0]));
        // Sprite scale, clamped to 1.5–3.2. With infoW 224 and h 200, 224/56 = 4 and 200/44 ≈ 4.5,
        // so the smaller value 4 is clamped to 3.2.
        float demo = Math.max(1.5f, Math.min(3.2f, Math.min(infoW / 56.0f, h / 44.0f)));
        int mx = x + infoW / 2;
        // The sprite is anchored 14 scaled pixels above the bottom, centred in the sprite column.
        int my = y + h - (int) (14 * demo);
        int gr = Math.min(infoW, h) / 2 - 4;
        UiDrawing.fillGradientRoundRect(gc, mx - gr, y + h / 2 - gr, gr * 2, gr * 2, gr, UiDrawing.lerpColor(tc, 0xFFFFFF, 5, 6), UiDrawing.lerpColor(tc, 0xFFFFFF, 2, 4));
        MenuPanel.drawGlow(gc, mx, my, demo);
        if (Painter.hasCurrent()) {
            // The translation is read before the scaled painter is applied, so the sprite position
            // can be turned into scaled coordinates: (screen position + translation) / demo.
            int tx = gc.getTranslateX(), ty = gc.getTranslateY();
            Painter.current.paintWithAlpha(gc, demo);
            SpriteCache.drawSpriteSimple(gc, sp[0], false, (int) ((mx + tx) / demo), (int) ((my + ty) / demo), ItemRenderer.getDefaultOffset(Game.tick), 0, Game.tick, 100);
            Painter.current.paint(gc);
            gc.translate(tx, ty);
        } else {
            // Without a current Painter, the scale is passed as a percentage instead, for example
            // 320 for demo 3.2.
            SpriteCache.drawSpriteSimple(gc, sp[0], false, mx, my, 0, 0, Game.tick, (int) (100 * demo));
        }
        int ix = x + infoW + gap;
        int iw = w - infoW - gap;
        WidgetDraw.drawPastelLabel(gc, ix, y, iw, h);
        int backSz = WidgetDraw.widthAtLeast(26);
        WidgetDraw.drawArrowButton(gc, ix + 4, y + 4, backSz, new ClearDetailAction(this));
        // The name is the label of the sprite entry at sp[1], truncated to leave room for the back
        // button and the dex number.
        UiHelper.drawTextCentered(gc, UiHelper.truncateText(Assets.spriteEntries[sp[1]].label, 0, iw - backSz - 60), ix + backSz + 10, y + 4, backSz, 0, 0x24323F, 0);
        UiHelper.drawTextCentered(gc, formatDexNumber(sp[0]), ix + iw - 10, y + 4, backSz, 4, 0x687887, 1);
        int cy = y + 8 + backSz;
        int rx = ix + 10;
        int cat = LookupTables.getCategory(sp[0]);
        int sub = LookupTables.getSubcategory(sp[0]);
        rx += ColorUtil.drawTypeBadge(gc, rx, cy, cat) + 6;
        // A second badge appears only when the subcategory exists and differs from the category.
        if (sub >= 0 && sub != cat) ColorUtil.drawTypeBadge(gc, rx, cy, sub);
        cy += 22;
        // The entry's timeOffset is shown as base HP, and only when it is positive.
        int maxHp = Assets.spriteEntries[sp[1]].timeOffset;
        if (maxHp > 0) {
            Fonts.regular.drawString(gc, "HP gốc: " + maxHp, ix + 10, cy, 0);
            cy += Fonts.regular.getHeight() + 4;
        }
        WidgetDraw.drawWrappedFontText(gc, Fonts.regular, "Gặp ngoài bản đồ hoang dã. Chạm Pokémon hoang dã để chọn làm mục tiêu.", ix + 10, cy, iw - 20, false);
    }
}
