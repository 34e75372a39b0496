/*
 * In hard mode sets the owner's maxLevel to 5, then always shows the training details.
 */
package unnamed;

class ShowInfoAction implements Action {

    final OpenMenuAction menu;

    ShowInfoAction(OpenMenuAction menu) {
        this.menu = menu;
    }

    public void run() {
        if (Game.hardMode) {
            menu.owner.maxLevel = 5;
        }
        menu.owner.showDetails();
    }
}
