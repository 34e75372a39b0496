/*
 * Switches the shop screen to mode 0; SetModeSellAction selects mode 1.
 */
package unnamed;

class SetModeBuyAction implements Action {
    final ShopScreen screen;

    SetModeBuyAction(ShopScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.setMode(0);
    }
}
