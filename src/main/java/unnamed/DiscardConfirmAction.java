/*
 * Asks the player to confirm dropping an item; on yes, it runs a DiscardAction that carries the
 * same slot.
 */
package unnamed;

class DiscardConfirmAction implements Action {

    private final int slot;
    final DialogManager screen;

    DiscardConfirmAction(DialogManager paramDialog, int idx) {
        this.screen = paramDialog;
        this.slot = idx;
    }

    public void run() {
        int slotIndex = this.slot;
        Game.confirm("Bạn muốn bỏ vật phẩm này không ?", new DiscardAction(this, slotIndex));
    }
}
