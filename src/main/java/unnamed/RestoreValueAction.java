package unnamed;

/** Sets the panel's item and runs the transaction for the given index. */
class RestoreValueAction implements Action {
    final ItemActionPanel panel;
    final Object value;
    final int index;
    final ItemActionPanel outer;

    RestoreValueAction(ItemActionPanel outer, ItemActionPanel panel, Object value, int index) {
        this.outer = outer;
        this.panel = panel;
        this.value = value;
        this.index = index;
    }

    /**
     * The item must be set before transact runs, so the transaction acts on value for this index.
     */
    public void run() {
        panel.item = value;
        panel.transact(index);
    }
}
