/*
 * On run, closes the owner screen's popup content and then the game menu.
 */
package unnamed;

class CancelPrepAction implements Action {

    final PrepScreen owner;

    CancelPrepAction(PrepScreen owner) {
        this.owner = owner;
    }

    public void run() {
        owner.screen.popup.content.close();
        Game.closeMenu();
    }
}
