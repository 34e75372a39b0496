package unnamed;

/** Increases the quantity, up to the panel's maximum (at least 1). */
class StepRankUpAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    StepRankUpAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    /**
     * The cap is raised to at least 1, so a maximum of 0 still sets the quantity to 1.
     */
    public void run() {
        this.panel.quantity = Math.min(Math.max(1, this.panel.getMaxQuantity()), this.panel.quantity + 1);
    }
}
