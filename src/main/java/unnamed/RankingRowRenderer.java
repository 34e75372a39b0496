/*
 * Paints one leaderboard row for RankingScreen's scroll list. The row's button is highlighted when
 * its name equals the player's name. A medal disc shows the 1-based rank. An icon is chosen from
 * the entry's rank field, and the value on the right depends on the tab mode: mode 1 shows price
 * as a currency amount, mode 2 shows count, and any other mode shows "Lv." with the level. The
 * name is truncated to the space left between the icon and that value.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class RankingRowRenderer implements SkillPainter {
    final Vector rows;
    final int mode;
    final RankingScreen owner;

    RankingRowRenderer(RankingScreen screen, Vector data, int tab) {
        owner = screen;
        rows = data;
        mode = tab;
    }

    public void paintCell(Graphics gc, int index, int x, int y, int w, int h) {
        Friend friend = (Friend) rows.elementAt(index);
        // The button id "hang-" plus the row index keeps each row's control distinct.
        UiWidgets.drawToggleButton(gc, x, y, w, h, index, friend.name != null && friend.name.equals(Game.world.player.name), null, new StringBuffer().append("hang-").append(index).toString());
        int sr = h / 2 - 4;
        // Rows 0, 1 and 2 get gold, silver and bronze tones. Later rows share one pale grey, and
        // their number text uses a fixed grey instead of a darkened medal colour.
        int medal = index == 0 ? 0xFFC93C : (index == 1 ? 0xC9D2DA : (index == 2 ? 0xE0A15E : 0xE2E9EE));
        UiDrawing.fillGradientRoundRect(gc, x + 5, y + 4, sr * 2, sr * 2, sr, UiDrawing.lerpColor(medal, 0xFFFFFF, 1, 3), medal);
        UiHelper.drawTextCentered(gc, String.valueOf(index + 1), x + 5 + sr, y + 4, sr * 2, 4, index < 3 ? UiDrawing.lerpColor(medal, 0, 3, 5) : 0x687887, 2);
        int ix = x + sr * 2 + 12;
        int is = h - 6;
        // rank is clamped to 0–4 before choosing a starter icon, so out-of-range values show the
        // first or last starter.
        SpriteCache.drawIcon(gc, PokemonEvolutions.getStarterId(Math.max(0, Math.min(4, friend.rank))), false, ix + is / 2, y + 3 + is / 2, is);
        String name = friend.name == null ? "" : friend.name;
        if (mode == 1) {
            int valW = CurrencyHelper.measureAmount(0, friend.price, Fonts.regular, true);
            // The name gets the width from 6 pixels past the icon to 16 pixels before the measured
            // currency width.
            Fonts.regular.drawString(gc, UiDrawing.truncateText(Fonts.regular, name, x + w - 16 - valW - (ix + is + 6)), ix + is + 6, y + (h - Fonts.regular.getHeight()) / 2, 0);
            CurrencyHelper.drawAmountLabel(gc, 0, friend.price, x + w - 8 - valW, y + (h - Fonts.regular.getHeight()) / 2, Fonts.regular, true);
        } else {
            String val = mode == 2 ? String.valueOf(friend.count) : "Lv." + friend.level;
            int valW = Fonts.regular.stringWidth(val);
            Fonts.regular.drawString(gc, UiDrawing.truncateText(Fonts.regular, name, x + w - 20 - valW - (ix + is + 6)), ix + is + 6, y + (h - Fonts.regular.getHeight()) / 2, 0);
            Fonts.regular.drawString(gc, val, x + w - 8, y + (h - Fonts.regular.getHeight()) / 2, 1);
        }
    }

}
