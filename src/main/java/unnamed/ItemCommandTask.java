/*
 * Deferred action that sends command 6 through GemInlayScreen.sendAction with the item's type id
 * and stored count, coded {2, 1} as for commands 4 and 5.
 */
package unnamed;

class ItemCommandTask implements Action {

    final GemInlayScreen owner;
    final ItemInfo2 item;
    final int count;

    ItemCommandTask(GemInlayScreen owner, ItemInfo2 item, int count) {
        this.owner = owner;
        this.item = item;
        this.count = count;
    }

    public void run() {
        GemInlayScreen.sendAction(6, new int[] {
                this.item.typeId, this.count
        }, new int[] {
                2, 1
        });
    }
}
