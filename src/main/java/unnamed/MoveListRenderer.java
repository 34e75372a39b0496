/*
 * Draws a list row of move cells for a species, columns cells per row and count moves in total.
 * Each move's level from MenuPanel.getSkillCost picks the status tag, its colour, the point marker
 * and the subtitle. showCost switches to SkillData's status and learn texts, and showHint changes
 * when the marker appears. Tapping a cell stores its move index in the owner's selectedMove.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class MoveListRenderer implements ItemListRenderer {
    final int columns;
    final int count;
    @Override
	public void drawCell(Graphics g, int index, int x, int y, int w, int h) {
        // Cell width is (w - (columns-1)*gap)/columns; for w 300, gap 4 and 2 columns that is 148,
        // and list row 3 holds moves 6 and 7.
        int gap = UiWidgets.spacing(); int cell = (w - (this.columns - 1) * gap) / this.columns; int l = index * this.columns; int i = 0;
        while (i < this.columns) { int j = l + i; if (j >= this.count) { break; } int x0 = x + i * (cell + gap); UiWidgets.drawToggleButton(g, x0, y, cell, h, j, false, new SelectIndexAction(this, j), "chieu-" + j); int level = MenuPanel.getSkillCost(j); int icon = h - 6; int kindId = SkillData.kindOf(this.species, j);
            // The icon is drawn with its flag set for moves whose level is zero or below.
            ColorUtil.drawSkillIcon(g, x0 + 3, y + 3, icon, icon, this.species, j, level <= 0); String status;
            int fg;
            // In cost mode the text comes from SkillData; unlearned moves share the learned colour
            // only if they are special and have a required level above 0.
            if (this.showCost) {
                status = SkillData.statusText(j, level, this.data.level); fg = level > 0 ? 15238686 : (SkillData.isSpecial(this.species, j) && SkillData.requiredLevel(j) > 0 ? 15238686 : 8750478);
            } else if (level > 0) {
                status = level >= 9 ? "Tối đa" : ("Cấp " + level); fg = 15238686;
            } else if (level == 0) {
                int requiredLevel = MenuPanel.getRequiredLevel(this.species, j, 0); boolean canLearn = this.data.level >= requiredLevel; status = canLearn ? "Học: 1 điểm" : ("Cần cấp " + requiredLevel); fg = (canLearn && this.data.skillPoints > 0) ? 3577390 : 8750478;
            } else {
                status = "Học ở NPC"; fg = 15238686;
            }
            // The tag is at least 14 px tall; the marker needs spare points and, with showHint, a
            // learnable level-0 move, otherwise a level from 1 to 8.
            int setHeight = Math.max(14, Fonts.light.getHeight() + 2); int px = Fonts.light.stringWidth(status) + 14; PanelRenderer.drawButtonWithLabel(g, x0 + cell - 8 - px, y + 3, px, setHeight, fg, status); if (this.data.skillPoints > 0 && (this.showHint ? (level == 0 && this.data.level >= MenuPanel.getRequiredLevel(this.species, j, 0)) : (level > 0 && level < 9))) {
                GraphicsText.drawPointMarker(g, x0 + cell - 8, y + 4);
            }
            // The name width also subtracts the status tag; the subtitle source depends on
            // showCost and on whether the level is positive, zero or negative.
            int kx = x0 + icon + 9; Fonts.regular.draw(g, PanelRenderer.ellipsize(Fonts.regular, SkillData.describe(this.species, j), cell - icon - 22 - px), kx, y + 2, 0); int ky = y + 3 + Fonts.regular.getHeight(); int kindWidth = ColorUtil.drawTypeBadge(g, kx, ky, kindId) + 5; int mx = kx + kindWidth; String tip = this.showCost ? (level > 0 ? FallbackLookup.descriptionOf(this.species, j) : SkillData.learnText(j, level, this.data.level)) : (level < 0 ? MenuPanel.describeSkill(this.species, j) : FallbackLookup.descriptionOf(this.species, j));
            // Width here subtracts the badge and the status tag, so the subtitle never runs under
            // the tag.
            Fonts.small.draw(g, PanelRenderer.ellipsize(Fonts.small, tip, cell - icon - 20 - kindWidth - px), mx, ky, 0); ++i; } }
    final int species;
    final boolean showCost;
    final PlayerState data;
    final boolean showHint;
    final MenuPanel owner;
    MoveListRenderer(MenuPanel owner, int columns, int count, int species, boolean costs, PlayerState state, boolean hints) { this.owner = owner; this.columns = columns; this.count = count; this.species = species; this.showCost = costs; this.data = state; this.showHint = hints; }
}
