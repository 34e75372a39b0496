/*
 * Tap action for a storage cell that has the screen transfer the item, depositing when the
 * renderer shows the bag.
 */
package unnamed;

class TransferItemTask implements Action {

    final BagItemRenderer renderer;
    final BagItem item;

    TransferItemTask(BagItemRenderer renderer, BagItem item) {
        this.renderer = renderer;
        this.item = item;
    }

    public void run() {
        this.renderer.screen.transferItem(this.item, this.renderer.inBag);
    }
}
