package unnamed;

/**
 * Tap on a material row of the menu's bag list: opens the card of the stack.
 */
class MaterialRowHandler implements Action {
    final GemSlot stack;
    MaterialRowHandler(GemSlot stack) { this.stack = stack; }
    public void run() { ItemActionPanel.open(this.stack, 0, false, null); }
}
