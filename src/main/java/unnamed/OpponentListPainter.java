/*
 * Draws one row of the opponent list from the Vector passed in, whose elements must be Soldier
 * objects. A row holds three team sprites, the name, a points and power line, and a fight button.
 * The button's style follows MatchState.phase, and it sends a ChallengeAction for that Soldier.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class OpponentListPainter implements ItemListRenderer {

    final Vector items;
    final ArenaScreen arena;

    OpponentListPainter(ArenaScreen arena, Vector items) {
        this.arena = arena;
        this.items = items;
    }

    public void drawCell(Graphics g, int index, int x, int y, int w, int h) {
        unnamed.Soldier soldier = (unnamed.Soldier) items.elementAt(index);
        unnamed.UiWidgets.drawToggleButton(g, x, y, w, h, index, false, null, null);
        // 3 sprite đội đối thủ ở đầu dòng.
        int spriteSize = h - 8;
        for (int k = 0; k < 3; k++) {
            // slotA and slotFlags are read at indexes 0–2, so each Soldier needs at least three
            // entries in both.
            unnamed.SpriteCache.drawIcon(g, soldier.slotA[k], soldier.slotFlags[k], x + 6 + spriteSize / 2 + k * (spriteSize + 2), y + h / 2, spriteSize);
        }
        // Text starts after the three sprites plus a 10 px margin.
        int textX = x + 10 + 3 * (spriteSize + 2);
        int fightWidth = Math.max(
                unnamed.UiWidgets.clampToMinWidth(64),
                GraphicsText.getTextWidth("Đấu", 4) + 24);
        int fightHeight = Math.min(h - 8, unnamed.UiWidgets.clampToMinWidth(30));
        // Space between the sprites and the fight button, leaving 6 px before the button's margin.
        int textWidth = x + w - fightWidth - 8 - textX - 6;
        GraphicsText.drawText(
                g,
                GraphicsText.truncateText(soldier.name, 1, textWidth),
                textX,
                y + 4,
                1,
                0x3A2412,
                0);
        GraphicsText.drawText(
                g,
                GraphicsText.truncateText(
                        "Điểm " + soldier.hp + " · Sức mạnh " + soldier.cost
                                + (soldier.range > 0 ? " · đã gặp " + soldier.range : ""),
                        3,
                        textWidth),
                textX,
                y + 6 + GraphicsText.getLineHeight(1),
                3,
                0x7A5634,
                0);
        unnamed.UiWidgets.drawStatusItem(
                g,
                x + w - fightWidth - 6,
                y + (h - fightHeight) / 2,
                fightWidth,
                fightHeight,
                "Đấu",
                unnamed.MatchState.phase > 0 ? 2 : 3,
                new unnamed.ChallengeAction(this, soldier),
                "dt-dau-" + index);
    }
}
