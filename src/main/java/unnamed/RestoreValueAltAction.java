/*
 * Action that stores its captured value as the panel's item, then sells the captured index; the
 * item is set first so sellItem sees it.
 */
package unnamed;

/** Sets the panel's item and sells the given index. */
class RestoreValueAltAction implements Action {
    final ItemActionPanel panel;
    final Object value;
    final int index;
    final ItemActionPanel outer;

    RestoreValueAltAction(ItemActionPanel outer, ItemActionPanel panel, Object value, int index) {
        this.outer = outer;
        this.panel = panel;
        this.value = value;
        this.index = index;
    }

    public void run() {
        panel.item = value;
        panel.sellItem(index);
    }
}
