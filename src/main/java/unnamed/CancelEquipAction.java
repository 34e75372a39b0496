/*
 * Dismisses the popup shown on the parent's screen, then closes the game menu.
 */
package unnamed;

class CancelEquipAction implements Action {

    final EquipItemMenu parent;

    CancelEquipAction(EquipItemMenu parent) {
        this.parent = parent;
    }

    public void run() {
        parent.screen.popup.content.close();
        Game.closeMenu();
    }
}
