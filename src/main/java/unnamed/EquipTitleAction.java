/*
 * Equips a title from its row button by sending a select request for its id.
 */
package unnamed;

class EquipTitleAction implements Action {
    final Title title;
    final TitleScreen screen;

    EquipTitleAction(TitleScreen screen, Title title) {
        this.screen = screen;
        this.title = title;
    }

    public void run() {
        InventoryCache.sendSelect(title.id);
        EnvironmentController.fireFx(1);
    }
}
