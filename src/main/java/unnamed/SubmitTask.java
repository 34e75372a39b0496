/*
 * Deferred action that sends command 3 with the item's type id, count and three target values, the
 * first coded 2 and the rest 1. With extra given, its first three entries are the targets;
 * otherwise the owner's current slot, read at run time, is sent followed by two zeros.
 */
package unnamed;

class SubmitTask implements Action {

    final GemInlayScreen owner;
    final int[] extra;
    final ItemInfo2 item;
    final int count;

    SubmitTask(GemInlayScreen owner, int[] extra, ItemInfo2 item, int count) {
        this.owner = owner;
        this.extra = extra;
        this.item = item;
        this.count = count;
    }

    public void run() {
        if (this.extra != null) {
            GemInlayScreen.sendAction(3, new int[] {
                    this.item.typeId, this.count, this.extra[0], this.extra[1], this.extra[2]
            }, new int[] {
                    2, 1, 1, 1, 1
            });
        } else {
            // No explicit target: use the currently selected slot.
            GemInlayScreen.sendAction(3, new int[] {
                    this.item.typeId, this.count, this.owner.selectedSlot, 0, 0
            }, new int[] {
                    2, 1, 1, 1, 1
            });
        }
    }
}
