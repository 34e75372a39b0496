/*
 * In hard mode sets detailLevel to 5, then shows details when the equip list is non-empty and
 * either the tab is 6 or category is 1; category 2 on tab 3 shows nothing.
 */
package unnamed;

class ShowEquipInfoAction implements Action {

    final OpenEquipMenuAction menu;

    ShowEquipInfoAction(OpenEquipMenuAction menu) {
        this.menu = menu;
    }

    public void run() {
        if (Game.hardMode) {
            menu.owner.detailLevel = 5;
        }
        if (EquipScreen.equipList.size() > 0 && menu.owner.category == 1 && menu.owner.tab != 6) {
            menu.owner.showDetails();
        } else if (EquipScreen.equipList.size() > 0 && menu.owner.tab == 6) {
            menu.owner.showDetails();
        }
    }
}
