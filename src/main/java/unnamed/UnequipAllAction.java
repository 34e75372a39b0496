/*
 * Release button for the equipped title: sends a close request and calls fireFx(1).
 */
package unnamed;

class UnequipAllAction implements Action {
    final TitleScreen screen;

    UnequipAllAction(TitleScreen screen) {
        this.screen = screen;
    }

    public void run() {
        InventoryCache.sendClose();
        EnvironmentController.fireFx(1);
    }
}
