package unnamed;

class ResetAndStartAction implements Action {
    final MenuPanel menu;
    ResetAndStartAction(MenuPanel menu) { this.menu = menu; }
    /**
     * The slot advances before it is saved and sent to the server, so both see the new slot.
     */
    @Override
	public void run() { SlotLoadout.advanceSlot(); SaveStorage.saveQuickSlots(); SlotLoadout.sendSeeds(); }
}
