/*
 * Dismisses the popup on the parent's screen and then closes the game menu when run.
 */
package unnamed;

class CancelSelectAction implements Action {

    final SelectItemAction parent;

    CancelSelectAction(SelectItemAction parent) {
        this.parent = parent;
    }

    public void run() {
        parent.screen.popup.content.close();
        Game.closeMenu();
    }
}
