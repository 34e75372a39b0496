/*
 * Runs after confirmation: tells the server to drop the slot, removes the selected row, zeroes the
 * player's count for that slot and clears the current dialog.
 */
package unnamed;

class DiscardAction implements Action {
    final int slot;
    final DiscardConfirmAction parent;

    DiscardAction(DiscardConfirmAction parent, int slot) {
        this.parent = parent;
        this.slot = slot;
    }

    public void run() {
        Game.clearDialog();
        GameClient.getInstance().discard(this.slot);
        parent.screen.itemList.removeElementAt(parent.screen.selectedIndex);
        Game.state.player.itemCounts[this.slot] = 0;
        Game.currentDialog = null;
    }
}
