/*
 * Deferred action that sends command 4 through GemInlayScreen.sendAction with the item's type id
 * and the stored count, each paired with a code from the parallel array.
 */
package unnamed;

class ApplyItemTask implements Action {

    final GemInlayScreen owner;
    final ItemInfo2 item;
    final int count;

    ApplyItemTask(GemInlayScreen owner, ItemInfo2 item, int count) {
        this.owner = owner;
        this.item = item;
        this.count = count;
    }

    public void run() {
        GemInlayScreen.sendAction(4, new int[] {
                this.item.typeId, this.count
        }, new int[] {
                2, 1
        });
    }
}
