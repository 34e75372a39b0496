/*
 * Deferred action that sends command 5 with the item's type id and count; it differs from
 * ApplyItemTask and ItemCommandTask only in the command number.
 */
package unnamed;

class DropItemTask implements Action {

    final GemInlayScreen owner;
    final ItemInfo2 item;
    final int count;

    DropItemTask(GemInlayScreen owner, ItemInfo2 item, int count) {
        this.owner = owner;
        this.item = item;
        this.count = count;
    }

    public void run() {
        GemInlayScreen.sendAction(5, new int[] {
                this.item.typeId, this.count
        }, new int[] {
                2, 1
        });
    }
}
