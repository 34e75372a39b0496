/*
 * Closes the popup content on the owner's screen, then the game menu.
 */
package unnamed;

class CancelPrepAltAction implements Action {

    final PrepScreen owner;

    CancelPrepAltAction(PrepScreen owner) {
        this.owner = owner;
    }

    public void run() {
        owner.screen.popup.content.close();
        Game.closeMenu();
    }
}
