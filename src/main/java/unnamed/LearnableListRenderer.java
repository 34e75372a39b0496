/*
 * Draws one row per Skill in the items vector: a toggle button wired to LearnMoveAction, the skill
 * icon, a right-hand tag or price, the name and a subtitle after a type badge. The owned flag
 * comes from MenuPanel.getSkillCost, and the same flag and note are handed to LearnMoveAction, so
 * the row's look and its tap behaviour agree.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class LearnableListRenderer implements ItemListRenderer {
    @Override
	public void drawCell(Graphics g, int idx, int x, int y, int w, int h) {
        Skill action = (Skill)this.items.elementAt(idx);
        // In learned mode a skill counts as owned only at cost 1 or more; otherwise cost 0 already
        // counts, so a cost of 0 flips between the two modes.
        boolean all = this.learned ? MenuPanel.getSkillCost(action.skillIndex) >= 1 : MenuPanel.getSkillCost(action.skillIndex) >= 0;
        String kind = this.learned ? SkillData.describe(this.species, action.skillIndex) : action.name;
        // Only learned-mode rows that are not yet owned get a level note, built from the player's
        // current level.
        String note = (this.learned && !all) ? SkillData.levelText(action.skillIndex, this.data.level) : null;
        UiWidgets.drawToggleButton(g, x, y, w, h, idx, false, new LearnMoveAction(this, all, kind, note, action, idx), "hoc-" + idx);
        int icon = h - 6; int kindId = SkillData.kindOf(this.species, action.skillIndex);
        ColorUtil.drawSkillIcon(g, x + 3, y + 3, icon, icon, this.species, action.skillIndex, all || note != null);
        // The point marker appears only on rows that are neither owned nor noted, and only when
        // showLevel is set.
        if (this.showLevel && !all && note == null) { GraphicsText.drawPointMarker(g, x + 3 + icon - 2, y + 5); }
        String send;
        int tagWidth;
        // Owned or noted rows get a text tag; the rest show the price, and either width limits the
        // name drawn at the left.
        if (all || note != null) {
            send = all ? "Đã học" : (this.learned && SkillData.requiredLevel(action.skillIndex) > 0 ? "Cần cấp " + SkillData.requiredLevel(action.skillIndex) : "Chưa học được");
            // The tag is at least 14 px tall and 14 px wider than its text.
            int tagHeight = Math.max(14, Fonts.light.getHeight() + 2); tagWidth = Fonts.light.stringWidth(send) + 14;
            PanelRenderer.drawButtonWithLabel(g, x + w - 8 - tagWidth, y + 3, tagWidth, tagHeight, 8750478, send);
        } else {
            tagWidth = CurrencyHelper.measureAmount(0, action.cost, Fonts.regular, true);
            CurrencyHelper.drawAmountLabel(g, 0, action.cost, x + w - 8 - tagWidth, y + 2, Fonts.regular, true);
        }
        // Space for the name is w minus icon, 24 px and the tag; for w 200, h 30 and a 40 px tag
        // that gives 200-24-24-40 = 112 px.
        Fonts.regular.draw(g, PanelRenderer.ellipsize(Fonts.regular, kind, w - icon - 24 - tagWidth), x + icon + 9, y + 2, 0);
        int rowy = y + 3 + Fonts.regular.getHeight();
        int kindWidth = ColorUtil.drawTypeBadge(g, x + icon + 9, rowy, kindId) + 5;
        // Subtitle precedence is owned text, then note, then the learned-mode hint, then the
        // description, then a tap prompt when the description is empty.
        String content = all ? "Đã học - cộng điểm ở tab Chiêu" : (note != null ? note : (this.learned ? "Học ngay ở NPC Blaziken" : (action.description.length() > 0 ? action.description : "Chạm để học")));
        int levelX = x + icon + 9 + kindWidth;
        Fonts.small.draw(g, PanelRenderer.ellipsize(Fonts.small, content, w - icon - 14 - kindWidth), levelX, rowy, 0);
    }
    final Vector items;
    /**
     * Learned mode changes the owned threshold, uses SkillData.describe for the name and enables
     * notes and the learned-mode hint.
     */
    final boolean learned;
    final int species;
    final PlayerState data;
    final boolean showLevel;
    final MenuPanel owner;
    LearnableListRenderer(MenuPanel owner, Vector vector, boolean levelsShared, int id, PlayerState state, boolean costs) {
        this.owner = owner; this.items = vector; this.learned = levelsShared; this.species = id; this.data = state; this.showLevel = costs;
    }
}
