/*
 * Lowers the shop quantity by one, never below 1.
 */
package unnamed;

class DecreaseCountAction implements Action {
    final ShopScreen panel;

    DecreaseCountAction(ShopScreen panel) {
        this.panel = panel;
    }

    public void run() {
        // For example, a quantity of 1 stays at 1.
        panel.quantity = Math.max(1, panel.quantity - 1);
    }
}
