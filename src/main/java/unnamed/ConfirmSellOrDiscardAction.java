/*
 * Action that clears the panel's pending action, then confirms either a sell or a discard of the
 * stored index, as the sell flag chooses.
 */
package unnamed;

class ConfirmSellOrDiscardAction implements Action {
    final ItemActionPanel panel;
    final boolean sell;
    final int index;
    final ItemActionPanel outer;

    ConfirmSellOrDiscardAction(ItemActionPanel outer, ItemActionPanel panel, boolean sell, int index) {
        this.outer = outer;
        this.panel = panel;
        this.sell = sell;
        this.index = index;
    }

    public void run() {
        panel.pendingAction = 0;
        if (sell)
            panel.confirmSell(index);
        else
            panel.confirmDiscard(index);
    }
}
