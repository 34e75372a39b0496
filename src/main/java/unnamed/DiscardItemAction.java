/*
 * Clears an equipment slot for the player and removes its row from the list once that slot's count
 * reaches zero.
 */
package unnamed;

class DiscardItemAction implements Action {

    final int slot;
    final DialogManager screen;

    DiscardItemAction(DialogManager paramDialog, int idx) {
        this.screen = paramDialog;
        this.slot = idx;
    }

    public void run() {
        // Khăn (ô 14-18) không đeo được khi đang phạm tội
        if (Game.state.player.inCrime && (this.slot >= 14 && this.slot <= 18)) {
        	Game.showMessage("Không thể đeo khăn khi đang phạm tội.");
            return; 
        }
        
        Game.state.clearSlot(this.slot);
        if (Game.state.player.itemCounts[this.slot] == 0) {
            this.screen.itemList.removeElementAt(this.screen.selectedIndex);
        }
        // For slots 14 to 18 it also records the time and slot of this change; during a crime
        // these slots were already refused before anything was cleared.
        if (this.slot >= 14 && this.slot <= 18) {
            Game.state.player.lastEquipTime = System.currentTimeMillis();
            Game.state.player.equipSlot = (byte) this.slot;
        }
    }
}
