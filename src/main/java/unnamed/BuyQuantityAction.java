/*
 * Starts the quantity prompt for the selected inventory entry. It refreshes the screen, stops if
 * nothing is listed, and opens the input box with a StockPicker that receives the answer.
 */
package unnamed;

class BuyQuantityAction implements Action {

    final DialogManager screen;

    BuyQuantityAction(DialogManager paramDialog) {
        this.screen = paramDialog;
    }

    public void run() {
        this.screen.refresh();
        if (this.screen.isEmpty()) return;
        
        boolean isStallSlot = false;
        int stackAmount = 0;
        
        Item invItem = (Item) Game.state.inventory.elementAt(this.screen.selectedIndex);
        
        // An item found by Slot.find stacks into an existing slot, so a full bag does not block
        // it; that slot's amount is passed on to the picker.
        Slot slot2 = Slot.find(invItem.itemId);
        if (slot2 != null) {
            isStallSlot = true;
            stackAmount = slot2.amount;
        }
        
        if (!isStallSlot && Game.state.player.isBagFull()) {
            this.screen.showTip("Hành trang đã đầy", this.screen.selectedIndex % this.screen.columns * 18, this.screen.selectedIndex / this.screen.columns * 18);
            return;
        }

        Item template = Assets.findItem(invItem.itemId);
        
        Game.inputBox.ask("Số lượng: ", new StockPicker(this.screen, this, template, invItem, stackAmount), 1, 4, true);
        Game.inputBox.show();
    }
}
