/*
 * Closes the parent's popup content and then the game menu, dismissing both layers at once.
 */
package unnamed;

class CancelAutoTrainAction implements Action {

    final SelectItemAction parent;

    CancelAutoTrainAction(SelectItemAction parent) {
        this.parent = parent;
    }

    public void run() {
        parent.screen.popup.content.close();
        Game.closeMenu();
    }
}
