/*
 * Leaves the clan screen: it shows the screen stored as its menu, then clears that reference,
 * empties the clan list and drops the shared ClanScreen instance.
 */
package unnamed;

class ResetClanAction implements Action {
    final ClanScreen owner;

    ResetClanAction(ClanScreen owner) {
        this.owner = owner;
    }

    public void run() {
        // The stored screen is shown before the reference is cleared, because clearing first would
        // leave nothing to show.
        ClanScreen.getMenu(this.owner).show();
        ClanScreen.setMenu(this.owner, (GameScreen)null);
        ClanScreen.getList(this.owner).removeAllElements();
        ClanScreen.setInstance((ClanScreen)null);
    }
}
