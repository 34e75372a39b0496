package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Paints one learnable skill per row, with a learned tag or a cost on the right and a detail line
 * below.
 */
class LearnableListRenderer implements ItemListRenderer {
    @Override
	public void paintRow(Graphics g, int idx, int x, int y, int w, int h) {
        Skill action = (Skill)this.items.elementAt(idx);
        // In learned mode a cost of 1 or more counts as learned. Otherwise a cost of 0 or more
        // does.
        boolean all = this.learned ? PokemonMenu.getSkillCost(action.id) >= 1 : PokemonMenu.getSkillCost(action.id) >= 0;
        String kind = this.learned ? SkillData.describe(this.species, action.id) : action.name;
        // A level note exists only in learned mode, and only for skills not yet learned.
        String note = (this.learned && !all) ? SkillData.levelText(action.id, this.data.playerLevel) : null;
        UiWidgets.drawToggleButton(g, x, y, w, h, idx, false, new LearnMoveAction(this, all, kind, note, action, idx), "hoc-" + idx);
        int icon = h - 6; int kindId = SkillData.kindOf(this.species, action.id);
        ColorUtil.drawSkillIcon(g, x + 3, y + 3, icon, icon, this.species, action.id, all || note != null);
        // The marker shows only when showLevel is set and the row has neither a learned tag nor a
        // note.
        if (this.showLevel && !all && note == null) { MarkerIcon.drawPointMarker(g, x + 3 + icon - 2, y + 5); }
        String send;
        int tagWidth;
        if (all || note != null) {
            send = all ? "Đã học" : (this.learned && SkillData.requiredLevel(action.id) > 0 ? "Cần cấp " + SkillData.requiredLevel(action.id) : "Chưa học được");
            // The tag is at least 14 px tall and 14 px wider than its text, e.g. a text width of
            // 40 gives 54.
            int tagHeight = Math.max(14, FontInfo.badgeFont.getHeight() + 2); tagWidth = FontInfo.badgeFont.stringWidth(send) + 14;
            PanelRenderer.drawButtonWithLabel(g, x + w - 8 - tagWidth, y + 3, tagWidth, tagHeight, 8750478, send);
        } else {
            tagWidth = NumberFormat.measureNumber(0, action.cost, FontInfo.nameFont, true);
            NumberFormat.drawNumber(g, 0, action.cost, x + w - 8 - tagWidth, y + 2, FontInfo.nameFont, true);
        }
        // The name width leaves room for the icon, padding and right tag, so a wider tag shortens
        // the name.
        FontInfo.nameFont.draw(g, PanelRenderer.ellipsize(FontInfo.nameFont, kind, w - icon - 24 - tagWidth), x + icon + 9, y + 2, 0);
        int rowy = y + 3 + FontInfo.nameFont.getHeight();
        int kindWidth = ColorUtil.drawKindTag(g, x + icon + 9, rowy, kindId) + 5;
        // Detail text precedence: learned, then note, then the learned-mode hint, then the
        // description, then a tap prompt.
        String content = all ? "Đã học - cộng điểm ở tab Chiêu" : (note != null ? note : (this.learned ? "Học ngay ở NPC Blaziken" : (action.description.length() > 0 ? action.description : "Chạm để học")));
        int levelX = x + icon + 9 + kindWidth;
        FontInfo.detailFont.draw(g, PanelRenderer.ellipsize(FontInfo.detailFont, content, w - icon - 14 - kindWidth), levelX, rowy, 0);
    }
    final Vector items;
    final boolean learned;
    final int species;
    final PlayerState data;
    final boolean showLevel;
    final PokemonMenu owner;
    LearnableListRenderer(PokemonMenu owner, Vector vector, boolean levelsShared, int id, PlayerState state, boolean costs) {
        this.owner = owner; this.items = vector; this.learned = levelsShared; this.species = id; this.data = state; this.showLevel = costs;
    }
}
