/*
 * Sets the shop's purchase quantity from a preset value.
 */
package unnamed;

class QuantitySetAction implements Action {
    final ShopScreen screen;
    final int quantity;

    QuantitySetAction(ShopScreen screen, int quantity) {
        this.screen = screen;
        this.quantity = quantity;
    }

    public void run() {
        // Clamped to at least 1, so 0 or -3 both become 1.
        screen.quantity = Math.max(1, quantity);
    }
}
