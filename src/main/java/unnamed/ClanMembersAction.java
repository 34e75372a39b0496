/*
 * Closes the menu and requests the member list for the clan of the ClanScreen behind the menu that
 * created it.
 */
package unnamed;

class ClanMembersAction implements Action {
    final ClanMenuAction menu;

    ClanMembersAction(ClanMenuAction menu) {
        this.menu = menu;
    }

    public void run() {
        Game.closeMenu();
        GameClient.getInstance().requestClanMembers(ClanScreen.getClanId(this.menu.owner), (byte)0);
    }
}
