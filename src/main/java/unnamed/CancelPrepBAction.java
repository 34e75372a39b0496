/*
 * When run, shuts the owner screen's popup content first, then the game menu.
 */
package unnamed;

class CancelPrepBAction implements Action {

    final PrepScreen owner;

    CancelPrepBAction(PrepScreen owner) {
        this.owner = owner;
    }

    public void run() {
        owner.screen.popup.content.close();
        Game.closeMenu();
    }
}
