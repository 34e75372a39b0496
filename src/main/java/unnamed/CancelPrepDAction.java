/*
 * On run, closes the owner screen's popup content, then closes the game menu.
 */
package unnamed;

class CancelPrepDAction implements Action {

    final PrepScreen owner;

    CancelPrepDAction(PrepScreen owner) {
        this.owner = owner;
    }

    public void run() {
        owner.screen.popup.content.close();
        Game.closeMenu();
    }
}
