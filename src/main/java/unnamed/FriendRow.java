/*
 * Paints one friend-list cell: a button that opens the friend menu, an icon picked from the
 * friend's tier, and name, level and hint text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class FriendRow implements SkillPainter {
    final FriendsScreen party;
    final Vector friends;

    FriendRow(FriendsScreen party, Vector friends) {
        this.party = party;
        this.friends = friends;
    }

    @Override
    public void paintCell(Graphics g, int i, int x, int y, int w, int h) {
        Friend f = (Friend)this.friends.elementAt(i);
        // Each row gets its own key string, e.g. ban-3 for row 3.
        UiWidgets.drawToggleButton(g, x, y, w, h, i, false, new FriendTapAction(this, f), new StringBuffer().append("ban-").append(i).toString());
        // The icon side is the row height minus a 3-pixel margin on each side, e.g. h=40 gives 34,
        // centred at x+20, y+20.
        int size = h - 6;
        // tier is clamped to 0..4 before the starter lookup, so tier 7 uses 4 and -1 uses 0.
        SpriteCache.drawIcon(g, PokemonEvolutions.getStarterId(Math.max(0, Math.min(4, f.tier))), false, x + 3 + size / 2, y + 3 + size / 2, size);
        FriendsScreen.drawRowText(g, x, y, w, h, size, f.name, new StringBuffer().append("Lv.").append(f.level).toString(), "Ch\u1ea1m: nh\u1eafn tin / xo\u00e1 b\u1ea1n");
    }
}
