/*
 * Deferred action that sends command 7 with the first three entries of a list row, as
 * ItemRowRenderer passes for its button.
 */
package unnamed;

class DecomposeTask implements Action {

    final ItemRowRenderer owner;
    final int[] values;

    DecomposeTask(ItemRowRenderer owner, int[] values) {
        this.owner = owner;
        this.values = values;
    }

    public void run() {
        GemInlayScreen.sendAction(7, new int[] {
                this.values[0], this.values[1], this.values[2]
        }, new int[] {
                1, 1, 1
        });
    }
}
