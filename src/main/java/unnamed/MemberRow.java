/*
 * Paints one party-member cell: a button that lets the leader kick other members, an icon from the
 * member's tier, and name, level and role text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Paints one party row. The items vector holds Friend entries; any other type fails the cast.
 */
class MemberRow implements SkillPainter {
    final FriendsScreen party;
    final Vector items;

    MemberRow(FriendsScreen party, Vector items) {
        this.party = party;
        this.items = items;
    }

    @Override
    public void paintCell(Graphics g, int i, int x, int y, int w, int h) {
        Friend o = (Friend)this.items.elementAt(i);
        String name = o.name;
        int level = o.level;
        int tier = o.tier;
        int id = o.id;
        // The role label comes from comparing this row's id with the party's leaderId.
        boolean leader = id == FriendsScreen.getPlayer().leaderId;
        // A kick action is attached only when the viewing player is the leader and the row is
        // someone else; otherwise the button gets null.
        UiWidgets.drawToggleButton(g, x, y, w, h, i, false, FriendsScreen.getPlayer().id == FriendsScreen.getPlayer().leaderId && id != FriendsScreen.getPlayer().id ? new KickMemberAction(this, id) : null, new StringBuffer().append("doi-").append(i).toString());
        int size = h - 6;
        // Same sizing and 0..4 tier clamp as the friend rows, e.g. h=30 gives a 24-pixel icon.
        SpriteCache.drawIcon(g, PokemonEvolutions.getStarterId(Math.max(0, Math.min(4, tier))), false, x + 3 + size / 2, y + 3 + size / 2, size);
        FriendsScreen.drawRowText(g, x, y, w, h, size, name, new StringBuffer().append("Lv.").append(level).toString(), leader ? "\u0110\u1ed9i tr\u01b0\u1edfng" : "Th\u00e0nh vi\u00ean");
    }
}
