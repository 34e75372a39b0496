package unnamed;

class IncreaseCountAction implements Action {
    /**
     * Upper bound for the quantity; values below 1 are treated as 1.
     */
    final int maxCount;
    final ShopScreen panel;

    IncreaseCountAction(ShopScreen panel, int maxCount) {
        this.panel = panel;
        this.maxCount = maxCount;
    }

    public void run() {
        // For example, with maxCount 5 a quantity of 5 stays 5, and with maxCount 0 the cap
        // becomes 1.
        panel.quantity = Math.min(Math.max(1, maxCount), panel.quantity + 1);
    }
}
