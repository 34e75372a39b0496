/*
 * Switches the shop screen to mode 1; SetModeBuyAction selects mode 0.
 */
package unnamed;

class SetModeSellAction implements Action {
    final ShopScreen screen;

    SetModeSellAction(ShopScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.setMode(1);
    }
}
