/*
 * Builds and shows the clan options menu. Entries are added only when the screen is in mode 0:
 * slogan editing for a player whose clan rank is 0, and the member list for every player. In any
 * other mode an empty menu is shown.
 */
package unnamed;

import java.util.Vector;

class ClanMenuAction implements Action {
    final ClanScreen owner;

    ClanMenuAction(ClanScreen owner) {
        this.owner = owner;
    }

    public void run() {
        Vector actions = new Vector();
        if (ClanScreen.getMode(this.owner) == 0) {
            if (Game.world.player.clanRank == 0) {
                actions.addElement(new MenuItem("Đặt slogan", new SloganEditAction(this.owner, this)));
            }
            actions.addElement(new MenuItem("Danh sách thành viên", new ClanMembersAction(this)));
        }
        Game.menu.show(actions, 0);
    }
}
