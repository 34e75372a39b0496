package unnamed;

/**
 * Enters the selected character slot.
 */
class SlotEnterAction implements Action {
    final SlotSelectScreen owner;
    SlotEnterAction(SlotSelectScreen owner) { this.owner = owner; }
    public void run() { owner.enterSlot(owner.selected); }
}
