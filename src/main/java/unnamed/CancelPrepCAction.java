/*
 * Closes the popup content of the owner's screen and afterwards the game menu.
 */
package unnamed;

class CancelPrepCAction implements Action {

    final PrepScreen owner;

    CancelPrepCAction(PrepScreen owner) {
        this.owner = owner;
    }

    public void run() {
        owner.screen.popup.content.close();
        Game.closeMenu();
    }
}
