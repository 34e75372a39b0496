package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Paints one party row. The items vector may hold Member or Friend entries; any other type fails
 * the casts.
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
        Object o = this.items.elementAt(i);
        String name = o instanceof Member ? ((Member)o).name : ((Friend)o).name;
        int level = o instanceof Member ? ((Member)o).level : (int)((Friend)o).level;
        int tier = o instanceof Member ? ((Member)o).tier : (int)((Friend)o).tier;
        int id = o instanceof Member ? ((Member)o).id : (int)((Friend)o).id;
        boolean leader = id == FriendsScreen.getPlayer().leaderId;
        // Kick is offered only when the local player leads the party and this row is not the
        // player's own.
        UiKit.drawSelectableRow(g, x, y, w, h, i, false, FriendsScreen.getPlayer().playerId == FriendsScreen.getPlayer().leaderId && id != FriendsScreen.getPlayer().playerId ? new KickMemberAction(this, id) : null, new StringBuffer().append("doi-").append(i).toString());
        int size = h - 6;
        // Tier is clamped to 0..4 before the lookup, so tier 7 draws as 4 and -1 draws as 0.
        PickupItem.drawPokemonIcon(g, PokemonEvolutions.getStarterId(Math.max(0, Math.min(4, tier))), false, x + 3 + size / 2, y + 3 + size / 2, size);
        ItemBagScreen.drawRowText(g, x, y, w, h, size, name, new StringBuffer().append("Lv.").append(level).toString(), leader ? "\u0110\u1ed9i tr\u01b0\u1edfng" : "Th\u00e0nh vi\u00ean");
    }
}
