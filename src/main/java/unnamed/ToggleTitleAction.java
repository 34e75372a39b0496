/*
 * Detail-view button that unequips the title if it is equipped and equips it otherwise.
 */
package unnamed;

class ToggleTitleAction implements Action {
    final Title title;
    final TitleScreen screen;

    ToggleTitleAction(TitleScreen screen, Title title) {
        this.screen = screen;
        this.title = title;
    }

    public void run() {
        if (title.isEquipped()) {
            // Equipped titles are released with a close request rather than a per-title request.
            InventoryCache.sendClose();
        } else {
            InventoryCache.sendSelect(title.id);
        }
        EnvironmentController.fireFx(1);
    }
}
